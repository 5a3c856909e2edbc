package com.renrafen.lib.flow.impl.channel.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.renrafen.lib.gpmanager.DownloadAppManager;
import com.renrafen.lib.net.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the flow channels: where a message link leads, what the user's device reports with an
 * action, and the look of message images.
 */
public class PushLibUtils {

    private static final Pattern STORE_LINK = Pattern.compile("^(market://|https?://play\\.google\\.com/).*[?&]id=([a-zA-Z0-9._]+).*");

    /**
     * A store link opens the app's store page with the campaign as referrer; any other link is
     * opened as it is.
     */
    public static Intent getJumpIntent(Context context, String link, String campaign) {
        Matcher matcher = STORE_LINK.matcher(link == null ? "" : link);
        if (matcher.matches()) {
            return DownloadAppManager.getInstance().createMarketIntent(matcher.group(2), campaign);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The other installed apps of this app's maker: packages sharing the first two parts of this
     * package name.
     */
    public static List<String> getMediationList(Context context) {
        String[] parts = context.getPackageName().split("\\.");
        String prefix = parts.length > 1 ? parts[0] + "." + parts[1] + "." : context.getPackageName();
        List<String> result = new ArrayList<String>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (info.packageName.startsWith(prefix) && !info.packageName.equals(context.getPackageName())) {
                result.add(info.packageName);
            }
        }
        return result;
    }

    public static boolean isIntersect(Context context, List<String> mediationList) {
        return mediationList != null && !mediationList.isEmpty();
    }

    public static String[] getPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return info.requestedPermissions;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The requested permissions that are not granted, comma separated; empty when all are.
     */
    public static String getPermissionState(Context context) {
        List<String> denied = new ArrayList<String>();
        for (String permission : getPermissions(context)) {
            if (!hasPermissions(context, new String[]{permission})) {
                denied.add(permission);
            }
        }
        return TextUtils.join(",", denied);
    }

    public static String getStatusInfo(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn = powerManager != null && powerManager.isScreenOn();
        return "network=" + NetUtil.getNetworkTypeName(context) + ",screen_on=" + screenOn;
    }

    /**
     * A copy of the bitmap with its corners rounded by the radius in pixels.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
