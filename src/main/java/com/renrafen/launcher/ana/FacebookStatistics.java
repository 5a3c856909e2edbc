/*
 * Collects launcher settings as string user properties and hands them to the Facebook event
 * wrapper. It also forwards plain events to the shared statistical manager with Facebook's flags.
 * initialize must run before any properties go out: reportUserProperties returns at once until the
 * worker thread has set the device id as the logger's user id and raised the static initialized
 * flag. That thread then posts a full report back to the main thread, so the first real report
 * comes after the user id is set. FirebaseStatistics also calls reportUserProperties, so later
 * reports reach this class through that path as well.
 */
package com.renrafen.launcher.ana;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.effects.EffectTransformer;
import com.renrafen.launcher.guide.DefaultGuideManager;
import com.renrafen.launcher.hideapp.prefs.HideAppPrefs;
import com.renrafen.launcher.prefs.AbTestPrefs;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.widget.ClockWeatherView;
import com.renrafen.lib.device.DeviceId;
import com.renrafen.lib.report.ReportManger;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.facebook.FacebookEvent;
import com.facebook.appevents.AppEventsLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookStatistics {

    /**
     * Gate for reportUserProperties; it is set only on the worker thread in initialize, after the
     * user id call, whether or not that call threw.
     */
    private static boolean initialized = false;
    public static void initialize(final Context context) {
        // On a first start this call runs while initialized is still false, so it returns without
        // reporting; the call posted below does the real work.
        reportUserProperties(context);
        new Thread(() -> {
            try {
                AppEventsLogger.setUserID(DeviceId.getDeviceId(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
            initialized = true;
            // Posting to the main looper runs the full report on the main thread once the flag is
            // up, and the catch keeps a failing property read from crashing it.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    reportUserProperties(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }).start();
    }


    /**
     * With no names, or null, every property is built, including pkg_individual, which is sent
     * only in that case; otherwise only the named keys are filled, so ("is_default") gives a
     * one-entry map. Names that match no key are ignored, and if none match, the map stays empty
     * and nothing is sent.
     */
    public static void reportUserProperties(Context context, String... paramNames) {
        if(!initialized) {
            return;
        }
        List<String> paramsList = null;
        boolean all = paramNames == null || paramNames.length == 0;
        if(!all) {
            paramsList = Arrays.asList(paramNames);
        }
        Map<String, String> properties = new HashMap<>();
        if(all) {
            properties.put("pkg_individual", context.getPackageName());
        }

        //first open time
        if(all || paramsList.contains("first_open_time")) {
            String firstOpenTime = String.valueOf(LauncherPrefs.getFirstOpenTime(context));
            properties.put("first_open_time", firstOpenTime);
        }

        //default launcher
        if(all || paramsList.contains("is_default")) {
            boolean isDefault = DefaultGuideManager.isDefaultLauncher(context);
            properties.put( "is_default", String.valueOf(isDefault));
        }

        //user type
        if(all || paramsList.contains("is_ltv_user")) {
            Boolean isLTVUser = LauncherPrefs.getLtvUser(context);
            properties.put("is_ltv_user", String.valueOf(isLTVUser));
        }

        //using default widget
        if(all || paramsList.contains("using_default_widget")) {
            // If no holder exists yet, one is created from the application context so that
            // its device profile can be read.
            DeviceProfileHolder dph = DeviceProfileHolder.peekInstance();
            if(dph == null) {
                DeviceProfileHolder.init(context.getApplicationContext());
                dph = DeviceProfileHolder.getInstance();
            }
            String usingDefaultWidget;
            if (dph.getDeviceProfile().hasDefaultWidget()) {
                int defaultWidget = ClockWeatherView.getDefaultWidgetType(context);
                // Widget type 0 maps to "A" and any other type to "B"; devices whose profile has
                // no default widget report "false".
                usingDefaultWidget = (defaultWidget == 0) ? "A" : "B";
            } else {
                usingDefaultWidget = String.valueOf(false);
            }
            properties.put("using_default_widget", usingDefaultWidget);
        }

        //current skin
        if(all || paramsList.contains("current_skin")) {
            String pkgName = LauncherPrefs.getSkinPkgName(context);
            // An unset skin, or one equal to the launcher's own package, is reported as "default".
            if (TextUtils.isEmpty(pkgName) || pkgName.equals(context.getPackageName())) {
                pkgName = "default";
            }
            properties.put("current_skin", String.valueOf(pkgName));
        }

        //drawer type
        if(all || paramsList.contains("drawer_type")) {
            // Built from two settings: orientation 0 with sort type 1 gives
            // "vertical_installtime", and any nonzero orientation with sort type 0 gives
            // "horizontal_label".
            String drawerType = "";
            int drawerOrientation = LauncherPrefs.getDrawerOrientation(context);
            if (drawerOrientation == 0) {
                drawerType += "vertical";
            } else {
                drawerType += "horizontal";
            }
            int drawerSortType = LauncherPrefs.getAllAppSortType(context);
            if (drawerSortType == 0) {
                drawerType = drawerType + "_" + "label";
            } else {
                drawerType = drawerType + "_" + "installtime";
            }
            properties.put("drawer_type", String.valueOf(drawerType));
        }

        //workspace effect
        if(all || paramsList.contains("current_effect")) {
            int currentEffect = LauncherPrefs.getWorkspaceEffect(context);
            // The stored effect id is looked up in EffectTransformer.effects and its label is
            // sent; if no entry matches, current_effect is left out of the map.
            for (EffectTransformer.EffectItem effectItem : EffectTransformer.effects) {
                if (effectItem.effectId == currentEffect) {
                    properties.put("current_effect", String.valueOf(effectItem.label));
                    break;
                }
            }
        }

        //hiboard default config
        if(all || paramsList.contains("hiboard_default_config")) {
            // True only when the "hiboard" bucket that AbTestPrefs reads or stores equals 1.
            boolean isHiboardAvailable = AbTestPrefs.getOrSaveBucket(context,"hiboard", 2, 1) == 1;
            properties.put("hiboard_default_config", String.valueOf(isHiboardAvailable));
        }

        //hiboard user config
        if(all || paramsList.contains("hiboard_user_config")) {
            boolean isHiboardOpen = LauncherPrefs.isUseHiboard(context);
            properties.put("hiboard_user_config", String.valueOf(isHiboardOpen));
        }

        //default launcher guide path
        if(all || paramsList.contains("default_guide_path")) {
            String path = LauncherPrefs.getDefaultGuidePath(context);
            properties.put("default_guide_path", path);
        }

        //ABTest
        if(all || paramsList.contains("ab_test_type2")) {
            String abTest = "210_perm_guide_none";
            // Buckets 1 and 2 select the a and b variants; any other returned value keeps
            // "210_perm_guide_none".
            int bucket = AbTestPrefs.pickBucket(context, "perm_guide_dialog",  2);
            if (bucket == 1) {
                abTest = "210_perm_guide_a";
            } else if (bucket == 2) {
                abTest = "210_perm_guide_b";
            }
            properties.put("ab_test_type2", abTest);
        }

        //是否开启Hide-App的锁
        if(all || paramsList.contains("hide_app_lock")) {
            // The stored value is unboxed to a boolean and sent as "on" or "off"; hide_app_super
            // below follows the same pattern with IS_HIDE_ENTER.
            boolean open = (Boolean) HideAppPrefs.getInstance().get( HideAppPrefs.PrefKey.PASSWORD_ENABLE);
            if(open) {
                properties.put("hide_app_lock", "on");
            } else {
                properties.put("hide_app_lock", "off");
            }
        }


        if(all || paramsList.contains("hide_app_super")) {
            boolean open = (Boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.IS_HIDE_ENTER);
            if(open) {
                properties.put("hide_app_super", "on");
            } else {
                properties.put("hide_app_super", "off");
            }
        }

        if(all || paramsList.contains("report_switch")) {
            // Two flags joined by a pipe, morning first: morning on and night off gives
            // "true|false". Only the Facebook report has this key.
            String s = String.valueOf(ReportManger.isMorningReportEnabled(context)) + "|"+ String.valueOf(ReportManger.isNightReportEnabled(context));
            properties.put("report_switch", s);
        }
        if(properties != null && !properties.isEmpty()) {
            FacebookEvent.getInstance().updateUserProperties(context,properties);
        }
    }


    /**
     * Events go through StatisticalManager tagged with FacebookEvent's flags; the params variant
     * below passes the map exactly as given.
     */
    public static void logEvent(Context context,String event) {
        StatisticalManager.getInstance().send(context, FacebookEvent.getInstance().getFlags(),event);
    }
    public static void logEventWithParams(Context context,String event, Map<String,String> params) {
        StatisticalManager.getInstance().send(context, FacebookEvent.getInstance().getFlags(),event,params);
    }
}
