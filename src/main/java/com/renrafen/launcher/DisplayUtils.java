/*
 * Static helpers for unit conversion, layout direction, device and app checks, and icon drawing;
 * apart from the mutable notificationEnabled flag they share no state. createIconBitmap is the one
 * helper that depends on other launcher parts: it reads the icon size from the process-wide
 * DeviceProfileHolder and passes the drawn icon through the SkinLoader.
 */
package com.renrafen.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import com.renrafen.launcher.skin.SkinLoader;

import java.util.List;

/**
 * Static helpers of the launcher: unit conversion, layout direction and device and app checks.
 */
public final class DisplayUtils {

    public static final boolean ATLEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    public static final boolean USE_REAL_DISPLAY_SIZE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    public static final boolean SKIP_VIEW_INVALIDATE = false;

    public static boolean notificationEnabled = true;

    /**
     * One day is 86,400,000 milliseconds; daysBetween divides by it.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private DisplayUtils() {
    }

    /**
     * Readies a page of store items for the grid: the launcher's own package and the packages the
     * app's configuration blocks are not offered.
     */
    public static void prepareItems(Context context, List<com.renrafen.launcher.lib.store.model.entity.StoreItem> items) {
        // A null context or list leaves everything untouched.
        if (context == null || items == null) {
            return;
        }
        // Removing through the iterator drops entries during the walk without a
        // ConcurrentModificationException, so the list must support remove.
        java.util.Iterator<com.renrafen.launcher.lib.store.model.entity.StoreItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            String pkgName = iterator.next().pkgName;
            // The launcher's own name is the receiver of equals, so a null pkgName compares as
            // false here instead of throwing.
            if (context.getPackageName().equals(pkgName) || LauncherApplication.getConfig().isBlocked(pkgName)) {
                iterator.remove();
            }
        }
    }

    public static int dpToPx(float dp, DisplayMetrics metrics) {
        // Math.round rounds halves up: 3 dp at density 1.5 gives 4.5 and becomes 5, while 1.5 dp
        // at density 1.5 gives 2.25 and becomes 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static int spToPx(float sp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics));
    }

    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        // The framework's boolean resource is looked up by name in the "android" package; an id of
        // 0 means the device does not define it.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        // Without that resource, a device with no hardware menu key is taken to have an on-screen
        // bar.
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; from Android O on the system lists
        // only the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Only the class name is compared, so a same-named class in another package also
                // counts as a match.
                if (serviceClassName.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getSdkVersion(Context context) {
        // The context is not used; the value comes from the platform build.
        return Build.VERSION.SDK_INT;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Yields an empty string when the launcher's own package cannot be found.
            return "";
        }
    }

    public static boolean isVoiceSearchAvailable(Context context) {
        Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit start could reach.
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static boolean isSpeechRecognitionAvailable(Context context) {
        return SpeechRecognizer.isRecognitionAvailable(context);
    }

    /**
     * A dialog needs a live activity window.
     */
    public static boolean canShowDialog(Context context) {
        // An application or service context yields false, and so does an activity that is
        // finishing.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    /**
     * Whole days from the later time back to the earlier one, e.g. 0 within the first 24 hours.
     */
    public static int daysBetween(long time1, long time2) {
        // Order of the arguments does not matter; for example, 0 and 90,000,000 (25 hours) give
        // 90,000,000 / 86,400,000 = 1.
        return (int) (Math.abs(time1 - time2) / DAY_MILLIS);
    }

    public static boolean pointInView(View v, float localX, float localY, float slop) {
        // Slop widens the bounds on every side: for a width of 100 and slop 10, x is accepted from
        // -10 up to, but not including, 110.
        return localX >= -slop && localY >= -slop && localX < (v.getWidth() + slop)
                && localY < (v.getHeight() + slop);
    }

    /**
     * The icon drawn at the launcher's icon size, as the skin shows the icons of the package.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context, String packageName) {
        // DeviceProfileHolder.init must have run first, since getInstance builds the holder from
        // the context init stored.
        DeviceProfile profile = DeviceProfileHolder.getInstance().getDeviceProfile();
        // The bitmap is square; 48 dp at density 2 gives 96 by 96 pixels.
        int size = dpToPx(profile.iconSizeDp, context.getResources().getDisplayMetrics());
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        // Detaches the bitmap from the canvas once drawing is done.
        canvas.setBitmap(null);
        Bitmap skinned = SkinLoader.getInstance(context).getIconBitmapFromSkin(packageName, bitmap);
        return skinned != null ? skinned : bitmap;
    }
}
