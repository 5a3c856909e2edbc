package com.renrafen.launcher.guide.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Brings up the system's choice of home app: DefaultGuideManager enables FakeHome around this
 * call, so the home intent no longer goes straight to the current default.
 */
public class HomeSwitchHelper {

    public void start(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
