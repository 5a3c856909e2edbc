/*
 * Public entry point of the report library. init returns an Initializer whose setters collect
 * settings, and start copies them into static fields shared across the package. When screen
 * reports are on, start also registers a screen-off listener that runs BriefReportManager's daily
 * check. The static enable and disable methods write the morning and night switches that this
 * check reads, and showBriefReport opens the report screen at once.
 */
package com.renrafen.lib.report;

import android.content.Context;

import com.renrafen.lib.screen.OnScreenStatusListener;
import com.renrafen.lib.screen.ScreenStatusManager;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;

public class ReportManger {

    /**
     * Marker annotation with no members and no retention shown. The report type values used in
     * this package are 0 for morning and 1 for night.
     */
    public @interface BRIEF_REPORT_TYPE {
    }

    /**
     * Package-wide settings written only by Initializer.start. Before start they hold null or 0,
     * and a later start overwrites all of them, including with null for anything not set.
     */
    static AdConfig adConfig;
    static ReportEventCallback reportListener;
    static AdLoadListener nativeAdListener;
    static ViewIds adViewIds;
    static int timeout;
    static int reportType;
    static String channel;
    static String appName;
    static int appIconRes;

    public static Initializer init(Context context) {
        return new Initializer(context);
    }

    public static void enableMorningReport(Context context) {
        BriefReportPreference.setMorningSwitchOn(context, true);
    }

    public static void disableMorningReport(Context context) {
        BriefReportPreference.setMorningSwitchOn(context, false);
    }

    public static void enableNightReport(Context context) {
        BriefReportPreference.setNightSwitchOn(context, true);
    }

    public static void disableNightReport(Context context) {
        BriefReportPreference.setNightSwitchOn(context, false);
    }

    public static boolean isMorningReportEnabled(Context context) {
        return BriefReportPreference.isMorningSwitchOn(context);
    }

    public static boolean isNightReportEnabled(Context context) {
        return BriefReportPreference.isNightSwitchOn(context);
    }

    /**
     * Skips the switches, time slots and counters, and ignores whether the activity started.
     */
    public static void showBriefReport(Context context, @BRIEF_REPORT_TYPE int type) {
        BriefReportManager.startReportActivity(context, type);
    }

    public static class Initializer {
        private Context context;
        private AdConfig adConfig;
        private ReportEventCallback eventCallback;
        private AdLoadListener adLoadListener;
        private ViewIds adViewIds;
        /**
         * No setter here changes timeout, so start always publishes 500.
         */
        private int timeout = 500;
        /**
         * On by default. Turn it off to stop start from registering the screen-off listener.
         */
        private boolean screenReportEnabled = true;
        private int reportType;
        private String channel;
        private String appName;
        private int appIconRes;

        private Initializer(Context context) {
            this.context = context;
        }

        public Initializer setAdConfig(AdConfig config) {
            this.adConfig = config;
            return this;
        }

        public Initializer setEventCallback(ReportEventCallback callback) {
            this.eventCallback = callback;
            return this;
        }

        public Initializer setScreenReportEnabled(boolean isEnabled) {
            this.screenReportEnabled = isEnabled;
            return this;
        }

        public Initializer setAdViewIds(ViewIds viewIds) {
            this.adViewIds = viewIds;
            return this;
        }

        public Initializer setAdLoadListener(AdLoadListener adLoadListener) {
            this.adLoadListener = adLoadListener;
            return this;
        }

        public Initializer setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Initializer setReportType(int type) {
            this.reportType = type;
            return this;
        }

        /**
         * The app's name and icon shown under the report card; an empty name hides that row.
         */
        public Initializer setAppInfo(String appName, int appIconRes) {
            this.appName = appName;
            this.appIconRes = appIconRes;
            return this;
        }

        /**
         * Must be called after the setters, since the values are only read here. Each call with
         * screen reports on passes a new listener object to ScreenStatusManager.
         */
        public void start() {
            ReportManger.adConfig = this.adConfig;
            ReportManger.reportListener = this.eventCallback;
            ReportManger.nativeAdListener = this.adLoadListener;
            ReportManger.adViewIds = this.adViewIds;
            ReportManger.timeout = this.timeout;
            ReportManger.reportType = this.reportType;
            ReportManger.channel = this.channel;
            ReportManger.appName = this.appName;
            ReportManger.appIconRes = this.appIconRes;
            if (screenReportEnabled) {
                ScreenStatusManager.getInstance(context).addListener(new OnScreenStatusListener() {
                    @Override
                    public void onScreenOn(Context context) {
                    }

                    @Override
                    public void onScreenOff(Context context) {
                        // A fresh BriefReportManager per screen-off event is enough because all of
                        // its state lives in BriefReportPreference. The listener's context is used
                        // here, not the one given to init.
                        new BriefReportManager(context).showReportIfNeeded(context);
                    }
                });
            }
        }
    }
}
