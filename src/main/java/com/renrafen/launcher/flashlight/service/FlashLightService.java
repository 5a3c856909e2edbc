/*
 * Runs flashlight commands on a background handler thread and picks a controller by device support
 * and API level. The legacy camera controller is used below Lollipop or when no back camera with
 * flash is found, the capture-session controller on Lollipop, and the torch-mode controller from
 * Marshmallow on. sendCommand starts the service with an on or off code. onStartCommand posts each
 * intent to the thread, where handleCommand calls the controller, then updates the static running
 * flag and the notification. onDestroy releases the controller and stops the thread.
 */
package com.renrafen.launcher.flashlight.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.renrafen.NotificationActionReceiver;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.util.ToastUtils;

public class FlashLightService extends Service {

    /**
     * Static, so isRunning can be read without a service instance; CameraTorchController reads it
     * to skip repeated requests.
     */
    private static volatile boolean running = false;

    private volatile ServiceHandler handler;
    private volatile Looper looper;

    private FlashController flashController;

    public static boolean isRunning() {
        return running;
    }

    public static void sendCommand(Context context, boolean on) {
        Intent intent = new Intent(context, FlashLightService.class);
        // 1 = turn on, 2 = turn off
        intent.putExtra("key_command", on ? 1 : 2);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, FlashLightService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without the flash feature the service shows the toast and stops before any handler
        // exists, so onStartCommand drops every intent.
        if (!getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
            // No flash
            showNotSupported();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null) {
                showNotSupported();
                return;
            }
            String cameraId = null;
            try {
                cameraId = findFlashCameraId(cameraManager);
            } catch (Throwable ignore) {}
            // Started before the controller is built, because the Camera2 controllers take this
            // handler.
            startHandlerThread();
            if (TextUtils.isEmpty(cameraId)) {
                // No Flash Camera, API >= Lollipop
                flashController = new LegacyFlashController();
            } else {
                // Has Flash Camera
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // API Lollipop
                    flashController = new Camera2FlashController(cameraManager, cameraId, handler);
                } else {
                    // API >= Marshmallow
                    flashController = new CameraTorchController(cameraManager, cameraId, handler);
                }
            }
        } else {
            // API < Lollipop
            startHandlerThread();
            flashController = new LegacyFlashController();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The handler is null only when onCreate returned early.
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.arg1 = startId;
            message.obj = intent;
            handler.sendMessage(message);
        }
        // If the process is killed, the system does not restart the service to redeliver these
        // intents.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The controller is released before the looper is quit.
        releaseFlash();
        if (looper != null) {
            looper.quit();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void handleCommand(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra reads as 0 and is ignored.
        int commands = intent.getIntExtra("key_command", 0);
        if (commands == 1) {
            turnOn();
        } else if (commands == 2) {
            turnOff();
        }
    }

    private void showNotSupported() {
        ToastUtils.showTextRes(R.string.not_support);
        stopSelf();
    }

    private String findFlashCameraId(CameraManager cameraManager) throws Throwable {
        // Returns the first back-facing camera that reports its flash as available, in the order
        // the manager lists ids, or null when none matches.
        final String[] ids = cameraManager.getCameraIdList();
        for (String id : ids) {
            CameraCharacteristics c = cameraManager.getCameraCharacteristics(id);
            Boolean flashAvailable = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            Integer lensDirection = c.get(CameraCharacteristics.LENS_FACING);
            if (flashAvailable != null && flashAvailable &&
                    lensDirection != null && lensDirection == CameraCharacteristics.LENS_FACING_BACK) {
                return id;
            }
        }
        return null;
    }

    private void releaseFlash() {
        try {
            flashController.release();
        } catch (Throwable ignore) {}
        // Exceptions from release are swallowed, so running is cleared either way.
        running = false;
    }

    private void turnOff() {
        try {
            flashController.turnOff();
        } catch (Throwable ignore) {}
        running = false;
        NotificationActionReceiver.requestUpdate(this);
    }

    private void turnOn() {
        try {
            flashController.turnOn();
        } catch (Throwable ignore) {}
        // The flag and the notification are updated even when the controller threw.
        running = true;
        NotificationActionReceiver.requestUpdate(this);
    }

    private void startHandlerThread() {
        // One thread handles every command in arrival order, so commands from this service never
        // run at the same time.
        HandlerThread thread = new HandlerThread("IntentService[FlashLight]");
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    private final class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            handleCommand(intent);
        }

    }
}
