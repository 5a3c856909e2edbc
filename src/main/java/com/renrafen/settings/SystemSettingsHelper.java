/*
 * Static helpers that read and change device settings: mobile-data state, SIM presence, screen
 * brightness and its auto mode, plus opening the data settings screen and collapsing the status
 * bar. Where a public API is missing on older releases, the code calls hidden methods by
 * reflection and falls back step by step, treating failures as off or ignoring them. Brightness is
 * read and written through Settings.System, and changes can be watched with
 * registerBrightnessObserver, balanced by unregisterBrightnessObserver with the same observer.
 */
package com.renrafen.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class SystemSettingsHelper {

    /**
     * Opens the same screen as openDataRoamingSettings, with its fallbacks and the status-bar
     * collapse.
     */
    public static void openMobileDataSettings(Context context) {
        openDataRoamingSettings(context);
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * On Android O and later the public isDataEnabled answers directly. Earlier releases try the
     * hidden getDataEnabled method, and only when that method does not exist fall back to the
     * connectivity route. A missing TelephonyManager gives false.
     */
    public static boolean isMobileDataEnabled(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        boolean state = false;
        if (tm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                state = tm.isDataEnabled();
            } else {
                try {
                    state = isDataEnabledByTelephony(context);
                } catch (NoSuchMethodException ex) {
                    state = isMobileDataEnabledByConnectivity(context);
                }
            }
        }
        return state;
    }

    /**
     * NoSuchMethodException is rethrown so isMobileDataEnabled can switch routes, while any other
     * reflection failure is swallowed and reported as false. getDeclaredMethod searches only the
     * runtime class itself, not its superclasses.
     */
    private static boolean isDataEnabledByTelephony(Context context) throws NoSuchMethodException {
        TelephonyManager tm = getTelephonyManager(context);
        boolean state = false;

        if (tm != null) {
            state = false;
            try {
                state = (boolean) tm.getClass().getDeclaredMethod("getDataEnabled").invoke(tm);
            } catch (NoSuchMethodException ex) {
                throw ex;
            } catch (Exception ex) {
                //ignore
            }
        }
        return state;
    }

    /**
     * Last fallback: any failure, including a missing method, yields false.
     */
    private static boolean isMobileDataEnabledByConnectivity(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);
        boolean state = false;
        if (cm != null) {
            try {
                state = (boolean) cm.getClass().getDeclaredMethod("getMobileDataEnabled").invoke(cm);
            } catch (Exception e) {
                //ignore
            }
        }
        return state;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK clears an
     * existing task of the target before it starts.
     */
    private static Intent buildSettingsIntent(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private static void startSettingsAction(Context context, String action) {
        context.startActivity(buildSettingsIntent(action));
    }

    /**
     * Three attempts in order: the explicit data-usage activity of the com.android.settings
     * package, then the plain roaming-settings action, then the top-level Settings screen. Each
     * later attempt runs only if the one before threw. The status bar is collapsed in every case,
     * and an exception from the last attempt is not caught here.
     */
    public static void openDataRoamingSettings(Context context) {
        try {
            try {
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$DataUsageSummaryActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                startSettingsAction(context, Settings.ACTION_DATA_ROAMING_SETTINGS);
            }
        } catch (Throwable t) {
            startSettingsAction(context, Settings.ACTION_SETTINGS);
        } finally {
            collapseStatusBar(context);
        }
    }

    /**
     * Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as no SIM, so states such as a PIN-locked
     * or not-ready card report true; with no TelephonyManager the answer is false.
     */
    public static boolean hasSim(Context context) {
        boolean hasSim = false;
        TelephonyManager tm = getTelephonyManager(context);
        if (tm != null) {
            switch (tm.getSimState()) {
                case TelephonyManager.SIM_STATE_ABSENT:
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    break;
                default:
                    hasSim = true;
                    break;
            }
        }
        return hasSim;
    }

    /**
     * Values use the 0–255 scale of SCREEN_BRIGHTNESS; if the setting is missing the trace is
     * printed and 0 is returned.
     */
    public static int getScreenBrightness(Context context) {
        int currentLevel = 0;
        try {
            currentLevel = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return currentLevel;
    }

    /**
     * Writing Settings.System requires the WRITE_SETTINGS grant, which BrightnessShortcut checks
     * before calling.
     */
    public static void setScreenBrightness(Context context, int brightnessLevel) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessLevel);
    }

    /**
     * Scales a 0.0–1.0 fraction to 0–255 and truncates: 1.0 gives 255, and 0.5 gives 127.5, which
     * becomes 127. Out-of-range fractions are not clamped.
     */
    public static void setScreenBrightnessFraction(Context context, float brightnessLevel) {
        setScreenBrightness(context, (int) (255.0f * brightnessLevel));
    }

    /**
     * A missing mode setting counts as manual.
     */
    public static boolean isAutoBrightnessEnabled(Context context) {
        boolean enabled = false;
        try {
            enabled = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * Reads the current mode and writes the opposite. Since a missing setting reads as manual, the
     * toggle then turns auto mode on.
     */
    public static void toggleAutoBrightness(Context context) {
        boolean enabled = isAutoBrightnessEnabled(context);
        Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                enabled ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                        : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * Looks up the status bar service by its plain name and calls it reflectively: collapse up to
     * API 16, collapsePanels after that. A missing service or method, or a failing call, is
     * ignored.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            if (statusBarService != null) {
                Method collapse;
                if (Build.VERSION.SDK_INT <= 16)
                    collapse = statusBarService.getClass().getMethod("collapse");
                else
                    collapse = statusBarService.getClass().getMethod("collapsePanels");
                collapse.invoke(statusBarService);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * notifyForDescendants is true, so changes under the brightness URI also reach the observer.
     */
    public static void registerBrightnessObserver(Context context, ContentObserver observer) {
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true,
                observer);
    }

    /**
     * Pass the same observer instance that was registered.
     */
    public static void unregisterBrightnessObserver(Context context, ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

}
