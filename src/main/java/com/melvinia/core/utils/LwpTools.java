/*
 * Opens the system live-wallpaper picker for a given wallpaper service. When a device cannot
 * resolve the preferred intent, it falls back to less specific ones, and it shows a localized
 * toast when none resolves. isIntentAvailable guards each step by asking the PackageManager for a
 * default-category activity.
 */
package com.melvinia.core.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class LwpTools {

    public static boolean setMyWallpaper(Activity activity, String packageName, String serviceName) {
        boolean result = false;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = new Intent();
        // SDK_INT > 15 means API 16 and later, where the CHANGE_LIVE_WALLPAPER action with a
        // component extra is tried first.
        if (Build.VERSION.SDK_INT > 15) {
            intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            if (serviceName != null) {
                intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(packageName, serviceName));
            }
            // Fallback order: the action with the component, then the action alone, then the
            // generic chooser; the last choice is checked only at the common test below.
            if (!isIntentAvailable(activity, intent)) {
                intent = new Intent();
                intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                
                if (!isIntentAvailable(activity, intent)) {
                    intent = new Intent();
                    intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                }
            }
        }else{
            intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
        }
        if (isIntentAvailable(activity, intent)) {
            // Request code 1; true means only that the picker was launched, not that a wallpaper
            // was set.
            activity.startActivityForResult(intent, 1);
            result = true;
        } else {
            Locale locale = Locale.getDefault();
            String message = "Sorry! Your Phone looks like NOT support Live Wallpaper from The App.";
            // Locale.equals needs an exact language and country match, so zh_CN and zh_TW get the
            // Chinese message while zh_HK gets the English one.
            if ((Locale.SIMPLIFIED_CHINESE.equals(locale)) || (Locale.PRC.equals(locale)) || (Locale.TRADITIONAL_CHINESE.equals(locale)) || (Locale.TAIWAN.equals(locale)))
                message = "你的手机貌似不支持程序设置壁纸,去系统设置壁纸";
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            return false;
        }
        return result;
        
    }
    
    /**
     * Same resolution test as Common.isIntentAvailable: null inputs or no matching default
     * activity give false.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if ((context == null) || (intent == null))
            return false;
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (resolveInfos != null) && (resolveInfos.size() > 0);
    }
    
}
