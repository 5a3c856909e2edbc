/*
 * Decides whether the rating dialog may be shown for a given trigger. It combines the guide-rating
 * preference, the time since first open, how often the dialog has been shown and trigger-specific
 * usage counts.
 */
package com.renrafen.launcher.rating;

import android.content.Context;

import com.renrafen.launcher.feature.LauncherFeature;
import com.renrafen.launcher.feature.FeatureFlag;
import com.renrafen.launcher.prefs.LauncherPrefs;

public class RatingDialogChecker {

    public static boolean shouldShowRating(Context context, String from){
        if(LauncherPrefs.isShouldShowGuideRating(context)){
            // 30 minutes
            if (System.currentTimeMillis() - LauncherPrefs.getFirstOpenTime(context) < 1800000L) {
                LauncherFeature.RatingWeatherDetail.logDebug("rating", "should not show within 30 min");
                return false;
            }

            // A count of 0 or less leaves the threshold at 0, so only the trigger condition
            // applies. A count of 5, for example, falls to the default branch and waits three days
            // since the last showing.
            int shownCount = FeatureFlag.FUNCTION_RATING_DIALOG.getCount(context);
            // wait one, two or three days depending on the count
            long timeThreshold = 0;
            switch (shownCount){
                case 1:
                    timeThreshold = 86400000L;
                    break;
                case 2:
                    timeThreshold = 172800000L;
                    break;
                default:
                    if(shownCount>=3)
                        timeThreshold = 259200000L;
                    break;
            }


            boolean shouldShow = false;
            // from must not be null, since a switch on a null String throws. An unrecognized
            // trigger leaves shouldShow false.
            switch (from) {
                case "LAUNCHER_ON_RESUME":
                    // 6 hours
                    shouldShow = System.currentTimeMillis() - LauncherPrefs.getFirstOpenTime(context) >= 21600000L;
                    break;
                case "AFTER_HIBOARD_MODEL":
                    // The usage count must reach 2 before this trigger qualifies.
                    shouldShow = FeatureFlag.FUNCTION_HIBOARD_MODEL.getCount(context) >= 2;
                    break;
                case "AFTER_ONE_KEY_BOOST":
                    shouldShow = FeatureFlag.FUNCTION_ONE_KEY_BOOST.getCount(context) >= 2;
                    break;
            }
            shouldShow = shouldShow && (System.currentTimeMillis() - LauncherPrefs.getGuideRatingLastShowTime(context) >= timeThreshold);

            LauncherFeature.RatingWeatherDetail.logDebug("rating", from + " should show: " + String.valueOf(shouldShow));

            return shouldShow;
        }

        return false;
    }
}
