package com.renrafen.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class SettingsHubTest {

    @Test
    public void menuKeyOpensTheHub() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LauncherSettingsActivity.class.getName(), intent.getComponent().getClassName());
        LauncherSettingsActivity hub = Robolectric.buildActivity(LauncherSettingsActivity.class, intent).setup().get();
        hub.findViewById(R.id.siv_display).findViewById(R.id.ll_setting_item_click).performClick();
        assertEquals(DisplaySettingsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
