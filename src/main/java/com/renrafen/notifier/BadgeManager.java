package com.renrafen.notifier;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.renrafen.launcher.LauncherApplication;

/**
 * The apps whose badges come from the phone's own records rather than from notifications: the
 * default dialer (missed calls) and the default SMS app (unread messages).
 */
public class BadgeManager {

    public static String phonePackage = defaultHandler(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
    public static String smsPackage = defaultHandler(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));

    /**
     * The package that opens the intent by default, or "" when none does.
     */
    private static String defaultHandler(Intent intent) {
        ResolveInfo info = LauncherApplication.getContext().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null ? info.activityInfo.packageName : "";
    }
}
