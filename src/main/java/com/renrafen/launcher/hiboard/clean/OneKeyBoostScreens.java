package com.renrafen.launcher.hiboard.clean;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.feature.FeatureFlag;
import com.renrafen.launcher.guide.DefaultGuideManager;
import com.renrafen.launcher.guide.PromoteRecordFactory;
import com.renrafen.launcher.view.OneKeyBoostView;

/**
 * The screens around a tap on the one-key boost card: the result screen's ad loads while the boost
 * runs; after it, a launcher that is not the default home shows the freed memory in the toast
 * with the guide to make it so, else the result screen.
 */
public class OneKeyBoostScreens implements OneKeyBoostView.BoostListener {

    private static boolean guideReceiverRegistered;

    private final Context context;

    public OneKeyBoostScreens(Context context) {
        this.context = context;
    }

    @Override
    public void onBoostStart() {
        OneKeyBoostResultAdActivity.loadAd(context);
    }

    @Override
    public void onBoostDone(String boostSummary) {
        FeatureFlag.FUNCTION_ONE_KEY_BOOST.addCount(context);
        if (context instanceof Activity && !DefaultGuideManager.isDefaultLauncher(context)) {
            registerGuideReceiver(context);
            OneKeyBoostToastGuideActivity.start((Activity) context, boostSummary, true);
        } else {
            OneKeyBoostResultAdActivity.start(context, boostSummary);
        }
    }

    /**
     * The guide's OK button asks, through TYPE_ONE_KEY_BOOST, for the set-as-default guide.
     */
    private static void registerGuideReceiver(Context context) {
        if (guideReceiverRegistered) {
            return;
        }
        guideReceiverRegistered = true;
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DefaultGuideManager.getInstance().startGuide(Launcher.getInstance(),
                        PromoteRecordFactory.create("TYPE_ONE_KEY_BOOST"), true);
            }
        }, new IntentFilter("TYPE_ONE_KEY_BOOST"));
    }
}
