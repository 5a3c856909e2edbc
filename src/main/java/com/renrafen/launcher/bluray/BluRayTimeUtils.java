/*
 * Time helpers that read BluRayPrefs: one checks whether the current minute of the day lies inside
 * the saved on and off schedule, the other formats the time since the filter was last started.
 */
package com.renrafen.launcher.bluray;

import android.content.Context;

import java.util.Calendar;

public class BluRayTimeUtils {

    /**
     * The on-to-off window may wrap past midnight. With the defaults 20:00 to 06:00, 21:15 and
     * 05:59 are inside and 06:00 is outside; with 08:00 to 18:00, 12:00 is inside and 20:00 is not.
     */
    public static boolean isInTimerWindow(Context context) {
        int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int curMinute = Calendar.getInstance().get(Calendar.MINUTE);
        int onHour = BluRayPrefs.getTimerOnHour(context);
        int onMinute = BluRayPrefs.getTimerOnMinute(context);
        int offHour = BluRayPrefs.getTimerOffHour(context);
        int offMinute = BluRayPrefs.getTimerOffMinute(context);
        // Times become minutes since midnight, e.g. 21:15 is 1275 and 06:00 is 360. When on equals
        // off, the wrap branch is taken and every minute counts as inside.
        int current = curHour * 60 + curMinute;
        int on = onHour * 60 + onMinute;
        int off = offHour * 60 + offMinute;
        if (on < off) {
            return current >= on && current < off;
        }
        return current >= on || current < off;
    }

    public static String formatElapsedTime(Context context) {
        long lastStartTime = BluRayPrefs.getLastStartTime(context);
        long duration = (System.currentTimeMillis() - lastStartTime) / 1000;
        int hours = 0, minutes = 0, seconds = 0;
        // Example: 3725 seconds is 1h, 2min and 5sec and prints "1h 2min". Seconds are printed
        // only under a minute, as in "45sec", and 3600 prints "1h 0min".
        if (duration < 60) {
            seconds = (int) duration;
        } else if (duration < 3600) {
            minutes = (int) duration / 60;
            seconds = (int) duration % 60;
        } else {
            hours = (int) duration / 3600;
            minutes = (int) (duration - hours * 3600) / 60;
            seconds = (int) (duration - hours * 3600 - minutes * 60);
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (hours > 0) {
            stringBuilder.append(hours).append("h").append(" ");
        }
        if (minutes > 0 || hours > 0) {
            stringBuilder.append(minutes).append("min");
        }
        if (minutes <= 0 && hours <= 0) {
            stringBuilder.append(seconds).append("sec");
        }
        return stringBuilder.toString();
    }
}
