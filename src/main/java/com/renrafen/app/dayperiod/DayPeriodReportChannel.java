/*
 * Splits the day into periods by the current hour. On screen-off statistics it shows the morning
 * or evening brief report, or pushes news, depending on how many times the current period has been
 * counted. Screen-on statistics are ignored.
 */
package com.renrafen.app.dayperiod;

import android.content.Context;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.lib.report.ReportManger;
import com.renrafen.newslib.push.NewsPushManager;
import com.renrafen.settings.ScreenTimeTracker;

import java.util.Calendar;

public class DayPeriodReportChannel extends ScreenTimeTracker {
    @Override
    public DayPeriod getCurrentPeriod() {
        // Uses the default time zone's local hour, e.g. 10:30 gives hour 10 and MORNING, while
        // 11:00 gives NORMAL.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 6) { // 00:00 - 5:59
            return DayPeriod.MORNING_BEFORE;
        } else if (hour <= 10) { // 6:00 - 10:59
            return DayPeriod.MORNING;
        } else if (hour < 19) { // 11:00 - 18:59
            return DayPeriod.NORMAL;
        } else if (hour <= 23) { // 19:00 - 23:59
            return DayPeriod.NIGHT;
        } else {
            return DayPeriod.NIGHT_AFTER;
        }
    }

    /**
     * Only the MORNING and NIGHT periods act. The report type passed, 0 or 1, matches the
     * reportType in WeatherReportCallback.
     */
    @Override
    public void onScreenOffStats(Context context, DayPeriod period, long periodCount, long dayCount, int randomNumber) {
        // report type: 0 = morning, 1 = evening
        if (period == DayPeriod.MORNING) {
            // The report fires on the second count and the news push at randomNumber + 2. For
            // example, randomNumber 3 gives the report at count 2 and news at count 5; with
            // randomNumber 0 both match 2 and only the report branch runs.
            if (periodCount == 2) {
                if (ReportManger.isMorningReportEnabled(context))
                    ReportManger.showBriefReport(context, 0);
            } else if (periodCount == randomNumber + 2) {
                // The application context is used here rather than the context passed in.
                NewsPushManager.putNewsMessageNow(LauncherApplication.getContext());
            }
        } else if (period == DayPeriod.NIGHT) {
            if (periodCount == 2) {
                if (ReportManger.isNightReportEnabled(context))
                    ReportManger.showBriefReport(context, 1);
            } else if (periodCount == randomNumber + 2) {
                NewsPushManager.putNewsMessageNow(LauncherApplication.getContext());
            }
        }
    }

    @Override
    public void onScreenOnStats(Context context, DayPeriod period, long periodCount, long dayCount, int randomNumber) {
    }
}
