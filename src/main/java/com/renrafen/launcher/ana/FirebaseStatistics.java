/*
 * Keeps one lazily created instance that holds a static FirebaseAnalytics handle and sets launcher
 * settings as Firebase user properties, mirroring the Facebook report. Creating the instance gets
 * the analytics handle, records the default locale's country as country_code and sends a full
 * report. Each reportUserProperties call first forwards the same names to FacebookStatistics,
 * which stays silent until its own initialize has finished, then sets the matching Firebase
 * properties one by one. Events go through the shared statistical manager with Firebase's flags,
 * using the application context rather than the caller's.
 */
package com.renrafen.launcher.ana;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.feature.LauncherFeature;
import com.renrafen.launcher.effects.EffectTransformer;
import com.renrafen.launcher.guide.DefaultGuideManager;
import com.renrafen.launcher.hideapp.prefs.HideAppPrefs;
import com.renrafen.launcher.prefs.AbTestPrefs;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.widget.ClockWeatherView;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseStatistics {

    /**
     * Static, so the setup in the constructor runs at most once per process even if a second
     * instance were built.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    private static FirebaseStatistics instance;

    public static FirebaseStatistics getInstance(Context context) {
        if (instance == null) {
        // Only the application context reaches the constructor, whatever context the caller
        // passed.
        instance = new FirebaseStatistics(context.getApplicationContext());
    }
        // Logs the instance on every call, not just when it is created.
        Log.d("mInstance", instance.toString() );
        return instance;
    }

    private FirebaseStatistics(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // The country comes from the default locale at creation time, and later reports do not
            // refresh it.
            firebaseAnalytics.setUserProperty("country_code", Locale.getDefault().getCountry());
            reportUserProperties(context);
        }
    }

    /**
     * Synchronized on the instance, so two threads cannot interleave their property writes. Null
     * or empty names set every property plus pkg_individual; otherwise only the listed ones are
     * set. Unlike the Facebook version nothing is batched: each property is set as soon as its
     * value is read, and report_switch is not sent here.
     */
    synchronized public void reportUserProperties(Context context, String... paramNames) {
        // Passes the same names on, so one call updates both backends; until
        // FacebookStatistics.initialize completes, the Facebook side does nothing.
        FacebookStatistics.reportUserProperties(context,paramNames);
        List<String> paramsList = null;
        boolean all = paramNames == null || paramNames.length == 0;
        if(!all) {
            paramsList = Arrays.asList(paramNames);
        }
        if(all) {
            firebaseAnalytics.setUserProperty("pkg_individual", context.getPackageName());
        }

        //first open time
        if(all || paramsList.contains("first_open_time")) {
            String firstOpenTime = String.valueOf(LauncherPrefs.getFirstOpenTime(context));
            firebaseAnalytics.setUserProperty("first_open_time", firstOpenTime);
        }

        //default launcher
        if(all || paramsList.contains("is_default")) {
            boolean isDefault = DefaultGuideManager.isDefaultLauncher(context);
            firebaseAnalytics.setUserProperty("is_default", String.valueOf(isDefault));
        }

        //usingDefaultWidget
        if(all || paramsList.contains("using_default_widget")) {
            DeviceProfileHolder dph = DeviceProfileHolder.peekInstance();
            if(dph == null) {
                DeviceProfileHolder.init(context.getApplicationContext());
                dph = DeviceProfileHolder.getInstance();
            }
            String usingDefaultWidget ;
            if (dph.getDeviceProfile().hasDefaultWidget()) {
                int defaultWidget = ClockWeatherView.getDefaultWidgetType(context);
                // Same mapping as the Facebook report: type 0 is "A", any other type is "B", and
                // "false" when the profile has no default widget.
                usingDefaultWidget = (defaultWidget == 0) ? "A" : "B";
            } else {
                usingDefaultWidget = String.valueOf(false);
            }
            firebaseAnalytics.setUserProperty("using_default_widget", usingDefaultWidget);
        }

        //current skin
        if(all || paramsList.contains("current_skin")) {
            String skinPkgName = LauncherPrefs.getSkinPkgName(context);
            // An empty skin name, or the launcher's own package, becomes "default".
            if (TextUtils.isEmpty(skinPkgName) || skinPkgName.equals(context.getPackageName())) {
                skinPkgName = "default";
            }
            firebaseAnalytics.setUserProperty("current_skin", String.valueOf(skinPkgName));
        }

        //drawer type
        if(all || paramsList.contains("drawer_type")) {
            String drawerType = "";
            int drawerOrientation = LauncherPrefs.getDrawerOrientation(context);
            if (drawerOrientation == 0) {
                drawerType += "vertical";
            } else {
                drawerType += "horizontal";
            }
            int drawerSortType = LauncherPrefs.getAllAppSortType(context);
            // Produces values such as "vertical_label" or "horizontal_installtime".
            if (drawerSortType == 0) {
                drawerType = drawerType + "_" + "label";
            } else {
                drawerType = drawerType + "_" + "installtime";
            }
            firebaseAnalytics.setUserProperty("drawer_type", String.valueOf(drawerType));
        }

        //workspace effect
        if(all || paramsList.contains("current_effect")) {
            int currentEffect = LauncherPrefs.getWorkspaceEffect(context);
            // If no effect matches the stored id, current_effect is not set in this call.
            for (EffectTransformer.EffectItem effectItem : EffectTransformer.effects) {
                if (effectItem.effectId == currentEffect) {
                    firebaseAnalytics.setUserProperty("current_effect", String.valueOf(effectItem.label));
                    break;
                }
            }
        }

        //hiboard default config
        if(all || paramsList.contains("hiboard_default_config")) {
            boolean isHiboardAvailable = AbTestPrefs.getOrSaveBucket(context,"hiboard", 2, 1) == 1;
            firebaseAnalytics.setUserProperty("hiboard_default_config", String.valueOf(isHiboardAvailable));
        }

        //hiboard user config
        if(all || paramsList.contains("hiboard_user_config")) {
            boolean isHiboardOpen = LauncherPrefs.isUseHiboard(context);
            firebaseAnalytics.setUserProperty("hiboard_user_config", String.valueOf(isHiboardOpen));
        }

        //ltv user
        if(all || paramsList.contains("is_ltv_user")) {
            Boolean isLTVUser = LauncherPrefs.getLtvUser(context);
            firebaseAnalytics.setUserProperty("is_ltv_user", String.valueOf(isLTVUser));
        }

        //default launcher guide path
        if(all || paramsList.contains("default_guide_path")) {
            String defaultGuidePath = LauncherPrefs.getDefaultGuidePath(context);
            firebaseAnalytics.setUserProperty("default_guide_path", defaultGuidePath);
        }

        //ABTest
        if(all || paramsList.contains("ab_test_type2")) {
            // The property is set to the string "null" first, then overwritten with the chosen
            // variant a few lines below.
            firebaseAnalytics.setUserProperty("ab_test_type2", "null");
            String abTest = "210_perm_guide_none";
            // Bucket 1 gives the a variant, 2 gives the b variant, and anything else keeps the
            // none value; the choice is also written to the PERSUADE debug log.
            int bucket = AbTestPrefs.pickBucket(context, "perm_guide_dialog",  2);
            if (bucket == 1) {
                abTest = "210_perm_guide_a";
            } else if (bucket == 2) {
                abTest = "210_perm_guide_b";
            }
            LauncherFeature.PERSUADE.logDebug("PERSUADE", "ABTest", abTest);
            firebaseAnalytics.setUserProperty("ab_test_type2", abTest);
        }

        //是否开启Hide-App的锁
        if(all || paramsList.contains("hide_app_lock")) {
            // The stored flag is unboxed and sent as "on" or "off"; hide_app_super below reads
            // IS_HIDE_ENTER the same way.
            boolean open = (Boolean) HideAppPrefs.getInstance().get( HideAppPrefs.PrefKey.PASSWORD_ENABLE);
            if(open) {
                firebaseAnalytics.setUserProperty("hide_app_lock", "on");
            } else {
                firebaseAnalytics.setUserProperty("hide_app_lock", "off");
            }
        }

        if(all || paramsList.contains("hide_app_super")) {
            boolean open = (Boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.IS_HIDE_ENTER);
            if(open) {
                firebaseAnalytics.setUserProperty("hide_app_super", "on");
            } else {
                firebaseAnalytics.setUserProperty("hide_app_super", "off");
            }
        }
    }

    public void logEventWithParams(String eventName,Map<String,String> params) {
        // A null or empty map uses the send overload without params, so no empty parameter set is
        // passed.
        if(params != null && !params.isEmpty()) {
            StatisticalManager.getInstance().send(LauncherApplication.getContext(), FirebaseEvent.getInstance(LauncherApplication.getContext()).getFlags(),eventName,params);
        } else {
            StatisticalManager.getInstance().send(LauncherApplication.getContext(), FirebaseEvent.getInstance(LauncherApplication.getContext()).getFlags(),eventName);
        }
    }


    public void logEvent(String eventName) {
        // Delegates with null params, which takes the no-params branch above.
        logEventWithParams(eventName,null);
    }


}
