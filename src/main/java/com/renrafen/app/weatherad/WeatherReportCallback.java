/*
 * Reacts to lifecycle and button callbacks from the brief weather report by tracking page
 * visibility and logging analytics events. The event names depend on whether the report is the
 * morning or the evening one. Each handler picks its name from reportType and passes it to one
 * private helper. The details click is the only handler that does more: it opens WeatherActivity
 * with a source tag before logging.
 */
package com.renrafen.app.weatherad;

import android.app.Activity;

import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.weather.activity.WeatherActivity;
import com.renrafen.lib.report.ReportEventCallbackAdapter;
import com.stats.tracker.PageTracker;

/**
 * reportType 0 is the morning report and 1 is the evening one. Any other value logs an empty
 * event name, and the forecastType argument is never read.
 */
public class WeatherReportCallback extends ReportEventCallbackAdapter {

    /**
     * Resume and pause are a pair, so each shown page is also reported hidden.
     */
    @Override
    public void onReportResume(Activity activity, int reportType, int forecastType) {
        PageTracker.onResume(activity);
    }

    @Override
    public void onReportPause(Activity activity, int reportType, int forecastType) {
        PageTracker.onPause(activity);
    }

    // reportType: 0 = morning report, 1 = evening report
    @Override
    public void onReportCreate(Activity activity, int reportType, int forecastType) {
        String action = "";
        if (reportType == 0) {
            action = "report_new_morning_create";
        } else if (reportType == 1) {
            action = "report_new_evening_create";
        }

        reportEvent(action);
    }

    @Override
    public void onReportShow(Activity activity, int reportType, int forecastType) {
        String action = "";
        if (reportType == 0) {
            action = "report_new_morning_show";
        } else if (reportType == 1) {
            action = "report_new_evening_show";
        }

        reportEvent(action);
    }

    @Override
    public void onMoreDetailClick(Activity activity, int reportType, int forecastType) {
        String eventName = "";
        // The source defaults to report_unknown, so types other than 0 or 1 still open
        // WeatherActivity with that tag.
        String from = "report_unknown";
        if (reportType == 0) {
            eventName = "report_new_morning_click_details";
            from = "report_morning";
        } else if (reportType == 1) {
            eventName = "report_new_evening_click_details";
            from = "report_evening";
        }

        // The activity is launched before the event is logged, e.g. reportType 1 opens it with
        // report_evening and then logs report_new_evening_click_details.
        WeatherActivity.launch(activity, from);

        reportEvent(eventName);
    }

    @Override
    public void onGotItClick(Activity activity, int reportType, int forecastType) {
        // The got-it, close and home handlers follow the same pattern: reportType 0 gives a
        // report_new_morning_ name and 1 gives a report_new_evening_ name.
        String eventName = "";
        if (reportType == 0) {
            eventName = "report_new_morning_click_got_it";
        } else if (reportType == 1) {
            eventName = "report_new_evening_click_got_it";
        }
        reportEvent(eventName);
    }

    @Override
    public void onCloseClick(Activity activity, int reportType, int forecastType) {
        String eventName = "";
        if (reportType == 0) {
            eventName = "report_new_morning_click_close";
        } else if (reportType == 1) {
            eventName = "report_new_evening_click_close";
        }
        reportEvent(eventName);
    }

    @Override
    public void onHomeKeyPressed(Activity activity, int reportType, int forecastType) {
        String eventName = "";
        if (reportType == 0) {
            eventName = "report_new_morning_click_home";
        } else if (reportType == 1) {
            eventName = "report_new_evening_click_home";
        }
        reportEvent(eventName);
    }

    /**
     * Every handler's event passes through here, so changing how events are sent needs only this
     * method.
     */
    private void reportEvent(String event) {
        AnalyticsEvents.logEvent(event);
    }
}
