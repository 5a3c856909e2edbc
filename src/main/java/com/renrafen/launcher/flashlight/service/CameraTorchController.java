/*
 * Turns the flash on and off with the camera manager's torch mode, and hands the request to an
 * embedded capture-session controller when setting torch mode throws. A torch callback, registered
 * on start, tracks whether this camera's torch is available; turnOn and turnOff return early while
 * it is not. The first turnOn starts the controller. release switches off a torch this class lit,
 * releases the fallback controller and unregisters the callback. State changes are guarded by a
 * lock on the class object.
 */
package com.renrafen.launcher.flashlight.service;

import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.text.TextUtils;

/**
 * API >= Marshmallow
 *
 * Use Camera2 torch mode, falling back to a capture session
 *
 */
public class CameraTorchController implements FlashController {

    /**
     * turnOn calls start while this is set, but turnOff returns instead, so turning off before any
     * turnOn does nothing.
     */
    private boolean paused = true;
    private volatile boolean torchAvailable = true;
    private volatile boolean torchEnabled = true;
    /**
     * Set only inside setTorch when setTorchMode throws, and cleared once the fallback has handled
     * that one request.
     */
    private boolean fallbackActive;
    /**
     * True after this class switched torch mode on, so release knows it must switch it off.
     */
    private boolean torchLit;

    private final Handler handler;
    private final CameraManager cameraManager;
    private final String cameraId;
    private final Camera2FlashController camera2Flash;

    public CameraTorchController(CameraManager cameraManager, String cameraId, Handler handler) {
        this.cameraManager = cameraManager;
        this.cameraId = cameraId;
        this.handler = handler;

        camera2Flash = new Camera2FlashController(cameraManager, cameraId, handler);
    }

    public void start() {
        paused = false;
        // Unregistering first keeps a repeated start from registering the same callback twice.
        cameraManager.unregisterTorchCallback(torchCallback);
        cameraManager.registerTorchCallback(torchCallback, handler);
        camera2Flash.resume();
    }

    @Override
    public void release() throws Throwable {
        paused = true;
        handler.removeCallbacksAndMessages(null);
        synchronized (CameraTorchController.class) {
            if (torchLit) {
                try {
                    cameraManager.setTorchMode(cameraId, false);
                } catch (Throwable ignored) {
                }
                torchLit = false;
            }
        }
        camera2Flash.release();
        cameraManager.unregisterTorchCallback(torchCallback);
        fallbackActive = false;
        // Availability is reset because the callback that updates it is no longer registered.
        torchAvailable = true;
    }

    @Override
    public void turnOn() throws Throwable {
        if (paused) {
            start();
        }
        synchronized (CameraTorchController.class) {
            if (!torchAvailable || !torchEnabled) {
                return;
            }
        }
        setTorch(true);
    }

    @Override
    public void turnOff() throws Throwable {
        if (paused) {
            return;
        }
        synchronized (CameraTorchController.class) {
            if (!torchAvailable || !torchEnabled) {
                return;
            }
        }
        setTorch(false);
    }

    private void setTorch(boolean enabled) throws Throwable {
        synchronized (CameraTorchController.class) {
            try {
                // The service sets its running flag only after the controller returns, so the flag
                // still holds the previous state here, and a request that matches it is skipped.
                // For example, turning on from off has enabled true and running false, so the call
                // goes ahead.
                if (enabled == FlashLightService.isRunning()) {
                    return;
                }
                cameraManager.setTorchMode(cameraId, enabled);
                torchLit = enabled;
            } catch (Throwable e) {
                // Torch mode failed, use the capture session instead
                fallbackActive = true;
            }
        }
        // The fallback runs outside the lock and only for this request; the next call tries torch
        // mode again.
        if (fallbackActive) {
            if (enabled) {
                camera2Flash.turnOn();
            } else {
                camera2Flash.turnOff();
            }
            fallbackActive = false;
        }
    }

    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {

        @Override
        public void onTorchModeUnavailable(String cameraId) {
            // The callback fires for every camera, so events for other ids are ignored.
            if (TextUtils.equals(cameraId, CameraTorchController.this.cameraId)) {
                setTorchAvailable(false);
            }
        }

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            if (TextUtils.equals(cameraId, CameraTorchController.this.cameraId)) {
                setTorchAvailable(true);
                markTorchEnabled(enabled);
            }
        }

        private void setTorchAvailable(boolean available) {
            synchronized (CameraTorchController.class) {
                torchAvailable = available;
            }
        }

        private void markTorchEnabled(boolean enabled) {
            synchronized (CameraTorchController.class) {
                // Only ever raises the flag; a callback reporting the torch as off leaves it
                // unchanged.
                if (!torchEnabled && enabled) {
                    torchEnabled = true;
                }
            }
        }
    };
}
