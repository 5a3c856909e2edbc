package com.renrafen.launcher.flashlight.activity;

import android.app.Activity;
import android.os.Bundle;

import com.renrafen.launcher.flashlight.service.FlashLightService;

/**
 * The flashlight's icon (on the workspace and in the notification toolbar): each start turns the
 * torch on when it is off and off when it is on, then closes. FlashLightService says "not
 * supported" on a device without a flash.
 */
public class FlashlightActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlashLightService.sendCommand(this, !FlashLightService.isRunning());
        finish();
    }
}
