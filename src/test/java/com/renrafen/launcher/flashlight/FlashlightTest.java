/*
 * Checks the flashlight path from the notification toolbar. tapFlashlight clicks the toolbar
 * button, builds the FlashlightActivity it starts, and returns the service intent that activity
 * sends. The test then feeds that intent to a FlashLightService it controls. waitForTorch polls
 * the service's running flag and checks the shadow camera's torch mode. A second test removes the
 * flash feature and expects a not-supported toast.
 */
package com.renrafen.launcher.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.renrafen.NotificationToolbarTest;
import com.renrafen.NotificationUiService;
import com.renrafen.launcher.flashlight.activity.FlashlightActivity;
import com.renrafen.launcher.flashlight.service.FlashLightService;
import com.renrafen.launcher.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A tap on the toolbar's flashlight button: the screen it opens sends the service its command.
     */
    private Intent tapFlashlight() {
        // The toolbar must already have been built by runToolbarCommands; each test does that
        // before tapping.
        NotificationToolbarTest.toolbar(app).findViewById(R.id.ll_action_flashlight).performClick();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(FlashlightActivity.class.getName(), screen.getComponent().getClassName());
        Robolectric.buildActivity(FlashlightActivity.class, screen).setup();
        // Robolectric only records startService, so the intent is returned for the caller to feed
        // to a service it builds.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(FlashLightService.class.getName(), command.getComponent().getClassName());
        return command;
    }

    /**
     * The service works the command off on its own thread; it marks the state after the camera
     * call.
     */
    private static void waitForTorch(CameraManager camera, boolean on) throws InterruptedException {
        // Polls up to 200 times, every 10 ms, about 2 s in all, because the service works on its
        // own thread.
        for (int i = 0; i < 200 && FlashLightService.isRunning() != on; i++) {
            Thread.sleep(10);
        }
        assertEquals(on, FlashLightService.isRunning());
        // "0" is the camera id the test registers with addCamera.
        assertEquals(on, shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void theToolbarsFlashlightButtonTurnsTheTorchOnAndOff() throws Exception {
        // Gives the service a device with the flash feature and a back camera "0" that reports a
        // flash unit.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics backCamera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(backCamera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(backCamera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", backCamera);
        // The first toolbar run passes null and keeps the returned controller; later runs pass it
        // back, so the toolbar's pending commands go to the same service.
        ServiceController<NotificationUiService> toolbar = NotificationToolbarTest.runToolbarCommands(app, null);

        // Start ids 1, 2 and 3 follow one another, as for repeated starts of one running service.
        ServiceController<FlashLightService> service = Robolectric.buildService(FlashLightService.class, tapFlashlight())
                .create().startCommand(0, 1);
        waitForTorch(camera, true);

        // the service asks the toolbar to show the torch's state
        NotificationToolbarTest.runToolbarCommands(app, toolbar);
        // A second tap on the same service turns the torch off.
        service.withIntent(tapFlashlight()).startCommand(0, 2);
        waitForTorch(camera, false);

        // the torch goes out with the service
        NotificationToolbarTest.runToolbarCommands(app, toolbar);
        service.withIntent(tapFlashlight()).startCommand(0, 3);
        waitForTorch(camera, true);
        // Destroying the service while the torch is on must leave the torch off.
        service.destroy();
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void withoutAFlashTheServiceSaysItIsNotSupported() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        NotificationToolbarTest.runToolbarCommands(app, null);

        Robolectric.buildService(FlashLightService.class, tapFlashlight()).create().startCommand(0, 1);
        // Toasts are shown through the main looper, so it is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
        // Without a flash, the running flag stays false.
        assertFalse(FlashLightService.isRunning());
    }
}
