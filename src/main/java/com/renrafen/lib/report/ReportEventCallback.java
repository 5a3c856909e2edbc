package com.renrafen.lib.report;

import android.app.Activity;

/**
 * Events from the report screen, each with the report slot (BRIEF_REPORT_TYPE) and the forecast
 * layout shown (1, 2 or 7 days). A method added here must also be added to
 * ReportEventCallbackAdapter, which is concrete and would otherwise fail to compile.
 */
public interface ReportEventCallback {
    void onHomeKeyPressed(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);

    void onReportCreate(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);

    void onWindowFocusChanged(Activity activity, boolean hasFocus, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);

    void onReportShow(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);

    void onReportDestroy(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);

    void onReportResume(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);

    void onReportPause(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);

    void onReportStart(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);

    void onReportStop(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);

    void onCloseClick(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);

    void onGotItClick(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);

    void onMoreDetailClick(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);

    void onBackPressed(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);

    void onReportTimeout(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int reportType, int forecastType);
}
