/*
 * Base for the result screens. It counts one use of a feature on create and reports resume and
 * pause to PageTracker. On finish, it may show a rating dialog on the running Launcher; if there
 * is no Launcher instance, it sends an error event.
 */
package com.renrafen.launcher.hiboard;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.dialog.RatingDialog;
import com.renrafen.launcher.feature.FeatureFlag;
import com.renrafen.launcher.rating.RatingDialogChecker;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.umeng.UmengEvent;
import com.stats.tracker.PageTracker;

import java.util.HashMap;
import java.util.Map;

public class HiboardResultBaseActivity extends AppCompatActivity {

    /**
     * Subclasses pass this to the SDK, ad and tracking calls.
     */
    protected Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FeatureFlag.FUNCTION_HIBOARD_MODEL.addCount(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(context);
    }

    @Override
    public void finish() {
        super.finish();
        // The dialog is shown on the Launcher instance, not on this activity, which is already
        // finishing; without a Launcher, only the "dev_error_show_rating_dialog" event is sent.
        if (RatingDialogChecker.shouldShowRating(
                context, "AFTER_HIBOARD_MODEL")) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                RatingDialog.show(launcher, "guide");
            } else {
                Map<String, String> errorDetail = new HashMap<>();
                errorDetail.put("from", "hiboard");
                StatisticalManager.getInstance().send(LauncherApplication.getContext(),
                        UmengEvent.getInstance().getFlags(),
                        "dev_error_show_rating_dialog", errorDetail);
            }
        }
    }
}
