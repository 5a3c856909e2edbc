package com.renrafen.lib.report;

import android.app.Activity;

/**
 * Events from the report screen. BRIEF_REPORT_TYPE marks the slot int. A method added here must
 * also be added to ReportEventCallbackAdapter, which is concrete and would otherwise fail to
 * compile.
 */
public interface ReportEventCallback {
    void onReportSwiped(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);

    void onReportShared(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);

    void onReportRefreshed(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);

    void onReportError(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);

    void onReportLoaded(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);

    void onReportCardClicked(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);

    void onReportDisplayed(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);

    void onReportCardShown(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);

    void onReportOpened(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);

    void onReportOpenedWithState(Activity activity, boolean isAnimating, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);

    void onReportDismissed(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);

    void onReportClosed(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);

    void onReportPaused(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);

    void onReportResumed(Activity activity, @ReportManger.BRIEF_REPORT_TYPE int state, int reportType);
}
