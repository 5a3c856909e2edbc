package com.renrafen.lib.report;

import android.app.Activity;

/**
 * No-op implementation of all fourteen callbacks, so a listener overrides only the events it
 * needs. Dropping the BRIEF_REPORT_TYPE annotation on parameters does not affect overriding, since
 * annotations are not part of the signature.
 */
public class ReportEventCallbackAdapter implements ReportEventCallback {
    @Override
    public void onReportSwiped(Activity activity, int state, int reportType) {

    }

    @Override
    public void onReportShared(Activity activity, int state, int reportType) {

    }

    @Override
    public void onReportRefreshed(Activity activity, int state, int reportType) {

    }

    @Override
    public void onReportError(Activity activity, int state, int reportType) {

    }

    @Override
    public void onReportLoaded(Activity activity, int state, int reportType) {

    }

    @Override
    public void onReportCardClicked(Activity activity, int state, int reportType) {

    }

    @Override
    public void onReportDisplayed(Activity activity, int state, int reportType) {

    }

    @Override
    public void onReportCardShown(Activity activity, int state, int reportType) {

    }

    @Override
    public void onReportOpened(Activity activity, int state, int reportType) {

    }

    @Override
    public void onReportClosed(Activity activity, int state, int reportType) {

    }

    @Override
    public void onReportPaused(Activity activity, int state, int reportType) {

    }

    @Override
    public void onReportResumed(Activity activity, int state, int reportType) {

    }

    @Override
    public void onReportOpenedWithState(Activity activity, boolean isAnimating, int state, int reportType) {

    }

    @Override
    public void onReportDismissed(Activity activity, int state, int reportType) {

    }
}
