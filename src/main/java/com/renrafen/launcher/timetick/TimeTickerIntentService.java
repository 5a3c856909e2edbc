/*
 * Runs periodic upkeep for each intent it gets. It shows a one-time set-as-default notification,
 * pushes a game reminder in daytime, runs the flow, store-update and remote-config checks, and
 * shows or hides the BluRay overlay by its timer window. It also reports install-age analytics.
 * onHandleIntent runs these steps in a fixed order on the IntentService worker thread. The static
 * lastPromptTime and promptShown last for the life of the process and are shared by all intents.
 * Milestone events go through reportActiveDays and reportEvent, which store each sent event name
 * in a private preferences table so that each one is sent once.
 */
package com.renrafen.launcher.timetick;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import arch.talent.permissions.PermissionManager;

import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.ana.FacebookStatistics;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.ana.UmengStatistics;
import com.renrafen.launcher.bluray.BluRayOverlayManager;
import com.renrafen.launcher.bluray.BluRayTimeUtils;
import com.renrafen.launcher.config.RemoteConfig;
import com.renrafen.launcher.effects.EffectTransformer;
import com.renrafen.launcher.guide.DefaultGuideManager;
import com.renrafen.launcher.guide.GuideCallback;
import com.renrafen.launcher.guide.PromoteRecord;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.AbTestPrefs;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.widget.ClockWeatherView;
import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;
import com.renrafen.lib.store.base.StoreManager;
import com.renrafen.module.h5game.H5GameManager;
import com.renrafen.module.search.core.SearchManager;
import com.renrafen.module.search.core.app.AppSearchProvider;
import com.renrafen.module.search.contact.ContactSearchProvider;
import com.renrafen.module.search.engine.SearchEngineManager;
import com.renrafen.module.search.sms.SmsSearchEngine;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TimeTickerIntentService extends IntentService {
    /**
     * Loaded from preferences on first use. A stored 0 keeps it 0, so the load is tried again on
     * every intent until a nonzero value exists.
     */
    private static long lastPromptTime = 0;
    /**
     * Once true, showSetAsDefaultNotification returns at once for the rest of the process; it goes
     * back to false only in a new process.
     */
    private static boolean promptShown = false;
    /**
     * Wait time before the next game push, indexed by the number of pushes so far. After 0 pushes
     * the wait is 1 hour, after 1 it is 2 days, and after 2 or more it is 3 days.
     */
    static final long[] ACTIVE_INTERVALS = {
            TimeUnit.HOURS.toMillis(1),
            TimeUnit.DAYS.toMillis(2),
            TimeUnit.DAYS.toMillis(3),
    };

    public TimeTickerIntentService() {
        super("TimeTicker");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 0 doubles as "not loaded yet".
        if (lastPromptTime == 0) {
            lastPromptTime = LauncherPrefs.getNotifySetDefaultVersionUpdateTime(getBaseContext());
        }
        showSetAsDefaultNotification(this);
        checkGameReminder();
        FlowManager.getInstance().tryCheck(this);

        // The steps below use the application-wide context, or this service's application context
        // when that is null. The steps above use the service itself.
        Context context = LauncherApplication.getContext();
        if (context == null) {
            context = this.getApplicationContext();
        }

        handleBlurayState(context);

        reportInstallActivity(context);

        StoreManager.getInstance(context).checkUpdate(context, null);

        RemoteConfig.fetchIfExpired();
    }

    /**
     * Inside the timer window, the overlay is shown only if draw-over-apps permission is granted
     * and the timer is on. Outside the window it is hidden whenever the timer is on, whatever the
     * permission. With the timer off, neither branch does anything.
     */
    private void handleBlurayState(Context context) {
        if (BluRayTimeUtils.isInTimerWindow(context)) {
            if (PermissionManager.isGranted(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                if (BluRayOverlayManager.isTimerOn(context)) {
                    BluRayOverlayManager.getInstance(context).showOverlay();
                }
            }
        } else {
            if (BluRayOverlayManager.isTimerOn(context)) {
                BluRayOverlayManager.getInstance(context).hideOverlay();
            }
        }
    }

    private void checkGameReminder() {
        // Uses device local time. hour > 8 and hour < 22 admit 9:00 through 21:59, so 8:45 is
        // skipped and 21:59 is not.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour > 8 && hour < 22) {
            int activeNum = H5GameManager.getPushCount(this);
            // Clamps the index to the last interval, so a count of 2, 5 or 40 all wait 3 days.
            if (activeNum > ACTIVE_INTERVALS.length - 1) {
                activeNum = ACTIVE_INTERVALS.length - 1;
            }
            long lastTime = H5GameManager.getPushTime(this);
            // Before any push, the wait is measured from first open, so the first reminder needs
            // more than an hour since first open.
            if (lastTime == 0) {
                lastTime = LauncherPrefs.getFirstOpenTime(this);
            }

            // Example: one earlier push made 50 hours ago. Index 1 is 48 hours, and 50 > 48, so a
            // game is pushed.
            if (System.currentTimeMillis() - lastTime > ACTIVE_INTERVALS[activeNum]) {
                H5GameManager.pushRandomGame(this);
            }
        }
    }

    private void showSetAsDefaultNotification(Context context) {
        // A stored flag found true is copied into promptShown, so later intents skip the
        // preference read.
        if (promptShown || LauncherPrefs.isDefaultGuideNotifyShown(context)) {
            promptShown = true;
            return;
        }
        DefaultGuideManager.getInstance().showGuide(context, new GuideCallback() {
            @Override
            public boolean shouldShow(Context context, long lastTime, long globalLastTime) {
                // Requires more than 10 minutes since any guide was last shown and more than 3
                // hours since lastPromptTime. When lastPromptTime is 0, the second test holds at
                // any current time.
                return System.currentTimeMillis() - globalLastTime > TimeUnit.MINUTES.toMillis(10) &&
                        System.currentTimeMillis() - lastPromptTime > TimeUnit.HOURS.toMillis(3);
            }

            @Override
            public void show(final Context context) {
                // The tv_setasdefault view and the notification body both open Launcher with the
                // SET_AS_DEFAULT action and extra type TYPE_NOTIFY.
                RemoteViews rv = new RemoteViews(TimeTickerIntentService.this.getPackageName(), R.layout.layout_setasdefault_notification);
                Intent notificationIntent = new Intent(context, Launcher.class);
                notificationIntent.setAction("com.renrafen.launcher.action.SET_AS_DEFAULT");
                notificationIntent.putExtra("type", "TYPE_NOTIFY");

                // With request code 0 and an equal intent, FLAG_UPDATE_CURRENT reuses any existing
                // PendingIntent and replaces its extras with these.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                final PendingIntent pend = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setOnClickPendingIntent(R.id.tv_setasdefault, pend);

                final Notification notification;
                // Notification.Builder needs API 16 or later. Older releases fill the public
                // Notification fields with the same view, click intent, time and auto-cancel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Notification.Builder builder = new Notification.Builder(context);
                    builder.setSmallIcon(R.drawable.ic_app);
                    builder.setContent(rv);
                    builder.setWhen(System.currentTimeMillis());
                    builder.setContentIntent(pendingIntent);
                    builder.setAutoCancel(true);

                    notification = builder.build();
                } else {
                    notification = new Notification();
                    notification.when = System.currentTimeMillis();
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.contentView = rv;
                    notification.contentIntent = pendingIntent;
                }

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The shown flags and analytics are recorded only when the manager exists. If it
                // is null, nothing is marked and the guide can be tried again on a later intent.
                if (mNotificationManager != null) {
                    // The fixed id means a repeat post replaces the earlier notification instead
                    // of adding a second one.
                    mNotificationManager.notify(10201, notification);
                    // The stored flag and the static flag together stop this notification from
                    // being shown again, both in this process and after a restart.
                    LauncherPrefs.markDefaultGuideNotifyShown(context);
                    promptShown = true;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("PROMOTE_" + PromoteRecord.updateCount("TYPE_NOTIFY", true), "retime_0");
                    AnalyticsEvents.logEvent("dg_notification_promote", map);

                    // Appends "C" to the stored guide path, then reports default_guide_path as a
                    // Firebase user property.
                    LauncherPrefs.appendDefaultGuidePath(LauncherApplication.getContext(), "C");
                    FirebaseStatistics.getInstance(LauncherApplication.getContext()).reportUserProperties(LauncherApplication.getContext(), "default_guide_path");

                }
            }

            @Override
            public String getKey() {
                // Identifies this guide to DefaultGuideManager and matches the type extra put on
                // the click intent.
                return "TYPE_NOTIFY";
            }

            @Override
            public void onStatus(boolean hasRecord, boolean isDefault) {

            }
        });
    }

    /**
     * Fires "Im_alive" when the current hour and minute equal the install hour and minute, and
     * "Im_alive_at_0" when preferences report a new day. It then checks the install-age
     * milestones. Both catch blocks print and swallow every exception, so a failure here skips the
     * rest of this report but not the store and config steps that follow.
     */
    private void reportInstallActivity(Context context) {
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(packInfo.firstInstallTime);
            int installHour = cal.get(Calendar.HOUR_OF_DAY);
            int installMinute = cal.get(Calendar.MINUTE);

            cal.setTimeInMillis(System.currentTimeMillis());
            int nowHour = cal.get(Calendar.HOUR_OF_DAY);
            int nowMinute = cal.get(Calendar.MINUTE);

            // Both times use the default time zone. Example: installed at 14:07, so any day's call
            // at 14:07 matches and one at 14:08 does not.
            boolean isInstallTimeNow = (installHour == nowHour && nowMinute == installMinute);

            boolean isNewDay = LauncherPrefs.checkNewDay(context);
            // params stays null when neither event fires. reportEvent then builds the map only if
            // a milestone is due, so most calls skip building it.
            Map<String, String> params = null;
            if (isInstallTimeNow || isNewDay) {
                params = buildStatsParams(context);
                if (isInstallTimeNow) {
                    AnalyticsEvents.logEvent("Im_alive");
                }
                if (isNewDay) {
                    AnalyticsEvents.logEvent("Im_alive_at_0");
                }
            }
            reportActiveDays(context, packInfo.firstInstallTime, params);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the user's launcher and search settings as string values for analytics events.
     */
    private Map<String, String> buildStatsParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("is_default", String.valueOf(DefaultGuideManager.isDefaultLauncher(context)));
        boolean usingDefaultWidget = false;
        // When the device profile has a default widget, "A" means widget type 0 and "B" any other
        // type. Without one, the value is the string "false".
        if (DeviceProfileHolder.getInstance().getDeviceProfile().hasDefaultWidget()) {
            int type = ClockWeatherView.getDefaultWidgetType(context);
            usingDefaultWidget = type == 0;
            params.put("using_default_widget", usingDefaultWidget ? "A" : "B");
        } else {
            params.put("using_default_widget", String.valueOf(usingDefaultWidget));
        }

        String skin = LauncherPrefs.getSkinPkgName(context);
        // An empty skin name and this app's own package name both report "default".
        params.put("current_skin", TextUtils.isEmpty(skin) || skin.equals(context.getPackageName()) ? "default" : skin);
        // Example: orientation 0 and sort type 1 give "vertical_installtime". Any nonzero value
        // maps to the second word.
        params.put("drawer_type",
                (LauncherPrefs.getDrawerOrientation(context) == 0 ? "vertical" : "horizontal")
                        + "_" +
                        (LauncherPrefs.getAllAppSortType(context) == 0 ? "label" : "installtime")
        );

        int effect = LauncherPrefs.getWorkspaceEffect(context);
        // The first effect with a matching id wins. If none matches, current_effect is left out of
        // the map.
        for (EffectTransformer.EffectItem item : EffectTransformer.effects) {
            if (item.effectId == effect) {
                params.put("current_effect", item.label);
                break;
            }
        }
        params.put("tomorrow_weather", LauncherPrefs.isClockWeatherTomorrow(context) ? "on" : "off");
        params.put("search_engine", String.valueOf(SearchEngineManager.getInstance(context).getCurrentEngine(context).getName()));
        params.put("search_show_suggest", String.valueOf(SearchManager.getInstance(context).isProviderEnabled(SearchEngineManager.class)));
        params.put("search_show_history", String.valueOf(LauncherPrefs.isShowSearchHistory(context)));
        params.put("search_show_apps", String.valueOf(SearchManager.getInstance(context).isProviderEnabled(AppSearchProvider.class)));
        params.put("search_show_contacts", String.valueOf(SearchManager.getInstance(context).isProviderEnabled(ContactSearchProvider.class)));
        params.put("search_show_messages", String.valueOf(SearchManager.getInstance(context).isProviderEnabled(SmsSearchEngine.class)));

        int hiboardBucket = AbTestPrefs.pickBucket(context, "hiboard", 2);
        params.put("hiboard_default_config", String.valueOf(hiboardBucket == 1));
        params.put("hiboard_user_config", String.valueOf(LauncherPrefs.isUseHiboard(context)));
        params.put("ab_test_type", "null");
        params.put("ab_test_type2", "null");

        return params;
    }

    /**
     * Boolean flags in the "launcher_live_config" preferences table, opened in MODE_PRIVATE, one
     * per milestone event name. A missing key reads as false, meaning not yet reported.
     */
    private static class LauncherConfigPreference extends AbsConfigSharedPreference {

        private static volatile LauncherConfigPreference instance;

        public static LauncherConfigPreference getInstance(Context context) {
            // Double-checked locking: the volatile field publishes the finished instance to other
            // threads, and the lock lets only one construction happen. Only the first caller's
            // context reaches the constructor.
            if (instance == null) {
                synchronized (LauncherConfigPreference.class) {
                    if (instance == null) {
                        instance = new LauncherConfigPreference(context);
                    }
                }
            }
            return instance;
        }

        private LauncherConfigPreference(Context context) {
            super(context);
        }

        @Override
        protected String getTabName(Context context) {
            return "launcher_live_config";
        }

        @Override
        protected int getTabMode(Context context) {
            return Context.MODE_PRIVATE;
        }

        void markReported(Context context, String key) {
            setConfig(context, key, true);
        }

        boolean isReported(Context context, String key) {
            return getConfig(context, key, false);
        }
    }

    // Reports the first not yet reported milestone whose three-minute window around the install age matches now
    private void reportActiveDays(Context context, long installTime, Map<String, String> params) {
        // Compares install age (now - installTime) with milestones from 30 days down to 10
        // minutes. Each window spans 180 s on either side of its mark, so active_1H matches from
        // 3,420,000 to 3,780,000 ms, that is 57 to 63 minutes. Already-reported milestones are
        // skipped, and at most one event is sent per call.
        long now = System.currentTimeMillis();
        LauncherConfigPreference preference = LauncherConfigPreference.getInstance(context);
        // The 1000L literal keeps the product in long. 30 * 86400 * 1000 is 2,592,000,000, which
        // is beyond the int limit of 2,147,483,647.
        if (!preference.isReported(context, "active_30D")
                && now - installTime >= 1000L * 30 * 86400 - 1000 * 180
                && now - installTime <= 1000L * 30 * 86400 + 1000 * 180) {
            reportEvent(context, "active_30D", params);
        } else if (!preference.isReported(context, "active_14D")
                && now - installTime >= 1000L * 14 * 86400 - 1000 * 180
                && now - installTime <= 1000L * 14 * 86400 + 1000 * 180) {
            reportEvent(context, "active_14D", params);
        } else if (!preference.isReported(context, "active_7D")
                && now - installTime >= 1000L * 7 * 86400 - 1000 * 180
                && now - installTime <= 1000L * 7 * 86400 + 1000 * 180) {
            reportEvent(context, "active_7D", params);
        } else if (!preference.isReported(context, "active_6D")
                && now - installTime >= 1000L * 6 * 86400 - 1000 * 180
                && now - installTime <= 1000L * 6 * 86400 + 1000 * 180) {
            reportEvent(context, "active_6D", params);
        } else if (!preference.isReported(context, "active_5D")
                && now - installTime >= 1000L * 5 * 86400 - 1000 * 180
                && now - installTime <= 1000L * 5 * 86400 + 1000 * 180) {
            reportEvent(context, "active_5D", params);
        } else if (!preference.isReported(context, "active_4D")
                && now - installTime >= 1000L * 4 * 86400 - 1000 * 180
                && now - installTime <= 1000L * 4 * 86400 + 1000 * 180) {
            reportEvent(context, "active_4D", params);
        } else if (!preference.isReported(context, "active_3D")
                && now - installTime >= 1000L * 3 * 86400 - 1000 * 180
                && now - installTime <= 1000L * 3 * 86400 + 1000 * 180) {
            reportEvent(context, "active_3D", params);
        } else if (!preference.isReported(context, "active_2D")
                && now - installTime >= 2 * 86400 * 1000L - 1000 * 180
                && now - installTime <= 2 * 86400 * 1000L + 1000 * 180) {
            reportEvent(context, "active_2D", params);
        } else if (!preference.isReported(context, "active_24H")
                && now - installTime >= 86400 * 1000L - 1000 * 180
                && now - installTime <= 86400 * 1000L + 1000 * 180) {
            reportEvent(context, "active_24H", params);
        } else if (!preference.isReported(context, "active_23H")
                && now - installTime >= 23 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 23 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_23H", params);
        } else if (!preference.isReported(context, "active_22H")
                && now - installTime >= 22 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 22 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_22H", params);
        } else if (!preference.isReported(context, "active_21H")
                && now - installTime >= 21 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 21 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_21H", params);
        } else if (!preference.isReported(context, "active_20H")
                && now - installTime >= 20 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 20 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_20H", params);
        } else if (!preference.isReported(context, "active_19H")
                && now - installTime >= 19 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 19 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_19H", params);
        } else if (!preference.isReported(context, "active_18H")
                && now - installTime >= 18 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 18 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_18H", params);
        } else if (!preference.isReported(context, "active_17H")
                && now - installTime >= 17 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 17 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_17H", params);
        } else if (!preference.isReported(context, "active_16H")
                && now - installTime >= 16 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 16 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_16H", params);
        } else if (!preference.isReported(context, "active_15H")
                && now - installTime >= 15 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 15 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_15H", params);
        } else if (!preference.isReported(context, "active_14H")
                && now - installTime >= 14 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 14 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_14H", params);
        } else if (!preference.isReported(context, "active_13H")
                && now - installTime >= 13 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 13 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_13H", params);
        } else if (!preference.isReported(context, "active_12H")
                && now - installTime >= 12 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 12 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_12H", params);
        } else if (!preference.isReported(context, "active_11H")
                && now - installTime >= 11 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 11 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_11H", params);
        } else if (!preference.isReported(context, "active_10H")
                && now - installTime >= 10 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 10 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_10H", params);
        } else if (!preference.isReported(context, "active_9H")
                && now - installTime >= 9 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 9 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_9H", params);
        } else if (!preference.isReported(context, "active_8H")
                && now - installTime >= 8 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 8 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_8H", params);
        } else if (!preference.isReported(context, "active_7H")
                && now - installTime >= 7 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 7 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_7H", params);
        } else if (!preference.isReported(context, "active_6H")
                && now - installTime >= 6 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 6 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_6H", params);
        } else if (!preference.isReported(context, "active_5H")
                && now - installTime >= 5 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 5 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_5H", params);
        } else if (!preference.isReported(context, "active_4H")
                && now - installTime >= 4 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 4 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_4H", params);
        } else if (!preference.isReported(context, "active_3H")
                && now - installTime >= 3 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 3 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_3H", params);
        } else if (!preference.isReported(context, "active_2H")
                && now - installTime >= 2 * 1000L * 3600 - 1000 * 180
                && now - installTime <= 2 * 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_2H", params);
        } else if (!preference.isReported(context, "active_1H")
                && now - installTime >= 1000L * 3600 - 1000 * 180
                && now - installTime <= 1000L * 3600 + 1000 * 180) {
            reportEvent(context, "active_1H", params);
        } else if (!preference.isReported(context, "active_10M")
                && now - installTime >= 1000 * 600
                && now - installTime <= 1000 * 780) {
            reportEvent(context, "active_10M", params);
        }
    }

    /**
     * Builds the params here when the caller had none. The same map goes to Firebase, Umeng and
     * Facebook. The event is marked reported only after all three calls return, so an exception
     * from any of them leaves it unmarked, and a later call inside the same window tries again.
     */
    private void reportEvent(Context context, String event, Map<String, String> params) {
        if (params == null) {
            params = buildStatsParams(context);
        }
        FirebaseStatistics.getInstance(context).logEventWithParams(event, params);
        UmengStatistics.logEventWithParams(context, event, params);
        FacebookStatistics.logEventWithParams(context, event, params);
        LauncherConfigPreference.getInstance(context).markReported(context, event);
    }
}
