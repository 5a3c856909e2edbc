/*
 * Drives the flash through a Camera2 capture session, reached in steps by callbacks on the given
 * handler. The first turnOn opens the camera. onOpened calls turnOn again, which builds an
 * offscreen surface and a session. onConfigured calls turnOn a third time, which finally sets a
 * repeating preview request in torch flash mode. turnOff only sends an off request once both the
 * device and the session exist. Shared fields are guarded by a lock on the class object, so every
 * instance uses the same lock, and release tears everything down.
 */
package com.renrafen.launcher.flashlight.service;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/**
 * API Lollipop, and fallback when torch mode fails
 *
 * Use Camera2 Api
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2FlashController implements FlashController {

    /**
     * Cleared by onError for the held device, so later turnOn and turnOff calls return early;
     * resume sets it back.
     */
    private volatile boolean active = true;
    /**
     * Starts true and is set again by release; turnOn and turnOff call resume first while it is
     * set.
     */
    private boolean paused = true;

    /**
     * The last request sent to the session, used to avoid resending the same flash mode; release
     * clears it, so a new session starts with no remembered mode.
     */
    private CaptureRequest lastRequest = null;
    /**
     * Keeps repeated turnOn calls from opening the camera a second time while an open is still
     * pending.
     */
    private volatile boolean opening = false;
    private CameraDevice cameraDevice;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private CameraCaptureSession captureSession;

    private final Handler handler;
    private final CameraManager cameraManager;
    private final String cameraId;

    public Camera2FlashController(CameraManager cameraManager, String cameraId, Handler handler) {
        this.cameraManager = cameraManager;
        this.cameraId = cameraId;
        this.handler = handler;
    }

    public void resume() {
        paused = false;
        active = true;
    }

    @Override
    public void release() throws Throwable {
        // Drops every pending message and callback on the handler, including ones this class did
        // not post.
        handler.removeCallbacksAndMessages(null);
        paused = true;
        if (cameraDevice != null) {
            cameraDevice.close();
        }
        cameraDevice = null;
        captureSession = null;
        lastRequest = null;

        // The surface and its texture are created and released together, so checking the surface
        // alone covers both.
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
        }
        surface = null;
        surfaceTexture = null;
    }

    @Override
    public void turnOn() throws Throwable {
        if (paused) {
            resume();
        }
        // These checks share the class-wide lock with the device and session callbacks that fill
        // in the same fields.
        synchronized (Camera2FlashController.class) {
            if (!active) {
                return;
            }
            if (cameraDevice == null) {
                if (!opening) {
                    openCamera();
                    // Set after openCamera returns, so an exception from openCamera leaves it
                    // false and a later call can try again.
                    opening = true;
                }
                return;
            }
            // A non-null surface with no session means a session is already being configured, so
            // no second one is created; onConfigured re-enters turnOn.
            if (captureSession == null) {
                if (surface == null) {
                    createCaptureSession();
                }
                return;
            }
        }
        // If the current repeating request is already in torch mode, nothing is resent.
        if (lastRequest != null) {
            Integer current = lastRequest.get(CaptureRequest.FLASH_MODE);
            if (current != null && CaptureRequest.FLASH_MODE_TORCH == current) {
                return;
            }
        }
        // Uses the preview template with the offscreen surface as its only target, because a
        // capture request needs at least one target.
        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        builder.addTarget(surface);
        CaptureRequest request = builder.build();
        // A repeating request, with no capture callback.
        captureSession.setRepeatingRequest(request, null, null);
        lastRequest = request;
    }

    @Override
    public void turnOff() throws Throwable {
        if (paused) {
            resume();
        }
        synchronized (Camera2FlashController.class) {
            if (!active) {
                return;
            }
        }
        // Before any request lastRequest is null, so an off request is sent whenever a session
        // exists.
        if (lastRequest != null) {
            Integer current = lastRequest.get(CaptureRequest.FLASH_MODE);
            if (current != null && CaptureRequest.FLASH_MODE_OFF == current) {
                return;
            }
        }
        // Before the device and session exist, turning off does nothing, and the call is not kept
        // for later.
        if (cameraDevice != null && captureSession != null) {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            builder.addTarget(surface);
            CaptureRequest request = builder.build();
            captureSession.setRepeatingRequest(request, null, null);
            lastRequest = request;
        }
    }

    private void openCamera() throws CameraAccessException {
        // The device callbacks run on the handler's thread.
        cameraManager.openCamera(cameraId, deviceCallback, handler);
    }

    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (Camera2FlashController.class) {
                // Clears the pending flag and publishes the device under the lock, then re-enters
                // turnOn to build the session; any error from that call is ignored.
                opening = false;
                cameraDevice = camera;
            }
            try {
                turnOn();
            } catch (Throwable ignore) {}

        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Only a disconnect of the device this instance holds triggers release; events for any
            // other device are ignored.
            opening = false;
            if (cameraDevice == camera) {
                try {
                    release();
                } catch (Throwable ignore) {}
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // The failed device is always closed, but only an error on the held device marks the
            // controller inactive until resume.
            camera.close();
            opening = false;
            if (cameraDevice == camera) {
                synchronized (Camera2FlashController.class) {
                    active = false;
                }
            }
        }
    };

    private void createCaptureSession() throws CameraAccessException {
        // An offscreen texture gives the session an output surface that nothing displays.
        surfaceTexture = new SurfaceTexture(0, false);
        Size chosenSize = chooseOutputSize(cameraDevice.getId());
        surfaceTexture.setDefaultBufferSize(chosenSize.getWidth(), chosenSize.getHeight());
        surface = new Surface(surfaceTexture);
        List<Surface> surfaceList = new ArrayList<Surface>(1);
        surfaceList.add(surface);
        // The result arrives in sessionCallback on the handler.
        cameraDevice.createCaptureSession(surfaceList, sessionCallback, handler);
    }

    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {

        @Override
        public void onConfigured(CameraCaptureSession session) {
            synchronized (Camera2FlashController.class) {
                // Stores the session, then re-enters turnOn so the torch request is actually sent.
                captureSession = session;
            }
            try {
                turnOn();
            } catch (Throwable ignore) {}
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            // Frees the surface, so a later turnOn creates a new session.
            synchronized (Camera2FlashController.class) {
                surface.release();
                surfaceTexture.release();
                surface = null;
                surfaceTexture = null;
            }
        }
    };

    /**
     * Reads the SurfaceTexture output sizes for the camera and walks them once. For example,
     * 1920x1080, 1280x720, 640x480 ends at 640x480. With 640x480 followed by 800x400, 800x400 is
     * passed over because its width is larger, so 640x480 is kept. The result is therefore not
     * always the smallest size by area.
     */
    private Size chooseOutputSize(String cameraId) throws CameraAccessException {
        Size[] choices = cameraManager.getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                .getOutputSizes(SurfaceTexture.class);

        // This exception propagates out of createCaptureSession and turnOn to their callers.
        if (choices == null || choices.length == 0) {
            throw new IllegalStateException("Camera " + cameraId + "doesn't support any outputSize.");
        }

        // Take a size that is no larger than the current one in either dimension
        Size chosen = choices[0];
        for (Size s : choices) {
            if (!(chosen.getWidth() < s.getWidth() || chosen.getHeight() < s.getHeight())) {
                chosen = s;
            }
        }
        return chosen;
    }
}
