/*
 * Gives every ReportEventCallback method an empty body, so a caller can extend this class and
 * override only the report events it cares about.
 */
package com.renrafen.lib.report;

import android.app.Activity;

public class ReportEventCallbackAdapter implements ReportEventCallback {
    @Override
    public void onHomeKeyPressed(Activity activity, int reportType, int forecastType) {

    }

    @Override
    public void onReportCreate(Activity activity, int reportType, int forecastType) {

    }

    /**
     * hasFocus is the only argument besides the activity, report type and forecast type; like the
     * rest, it is ignored here.
     */
    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus, int reportType, int forecastType) {

    }

    @Override
    public void onReportShow(Activity activity, int reportType, int forecastType) {

    }

    @Override
    public void onReportDestroy(Activity activity, int reportType, int forecastType) {

    }

    @Override
    public void onReportResume(Activity activity, int reportType, int forecastType) {

    }

    @Override
    public void onReportPause(Activity activity, int reportType, int forecastType) {

    }

    @Override
    public void onReportStart(Activity activity, int reportType, int forecastType) {

    }

    @Override
    public void onReportStop(Activity activity, int reportType, int forecastType) {

    }

    @Override
    public void onCloseClick(Activity activity, int reportType, int forecastType) {

    }

    @Override
    public void onGotItClick(Activity activity, int reportType, int forecastType) {

    }

    @Override
    public void onMoreDetailClick(Activity activity, int reportType, int forecastType) {

    }

    @Override
    public void onBackPressed(Activity activity, int reportType, int forecastType) {

    }

    /**
     * Timeout events are also dropped unless a subclass overrides this.
     */
    @Override
    public void onReportTimeout(Activity activity, int reportType, int forecastType) {

    }
}
