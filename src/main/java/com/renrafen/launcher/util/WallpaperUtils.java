/*
 * Sets the system wallpaper from a bitmap or drawable and manages the size requested from
 * WallpaperManager. setWallpaperBitmap crops and scales the image to the screen, suggests the
 * screen dimensions and saves them to preferences. restoreWallpaperSize reads those values back,
 * using getDesiredSize when asked to clamp. It suggests them only if they differ from the current
 * minimum.
 */
package com.renrafen.launcher.util;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.lib.R;
import com.renrafen.lib.tools.ToolUtils;

import java.io.IOException;

public final class WallpaperUtils {

    /**
     * Filled on the first getDesiredSize call and never cleared, so later display changes in the
     * process are not reflected.
     */
    private static Point cachedSize;

    public static void setDefaultWallpaper(Context c) {
        setWallpaperResource(c, R.drawable.default_wallpaper);
    }

    public static void setWallpaperResource(Context c, int resId) {

        Resources resources = c.getResources();

        final Bitmap wallpaper = BitmapFactory.decodeResource(resources, resId);

        WallpaperUtils.setWallpaperBitmap(c, wallpaper);
    }

    public synchronized static void setWallpaperBitmap(Context context, Bitmap wallpaper) {
        // A null bitmap, as from a failed resource decode, is ignored.
        if (wallpaper == null) {
            return;
        }

        WallpaperManager wm = WallpaperManager.getInstance(context);

        try {
            int height = ToolUtils.getScreenHeight(context);
            int width = ToolUtils.getScreenWidth(context);

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    display.getRealSize(point);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    display.getRealMetrics(displayMetrics);
                } else {
                    display.getSize(point);
                }
                // With a WindowManager, the display size replaces the ToolUtils values; on API 17
                // and later it is the real size, including system bars.
                height = point.y;
                width = point.x;
            }

            int bHeight = wallpaper.getHeight();
            int bWidth = wallpaper.getWidth();

            int wallpaperWidth;
            // A landscape or square bitmap keeps its aspect at screen height. For example,
            // 2000x1000 on a 1080x1920 screen gives 1920*2000/1000 = 3840; a portrait one uses the
            // screen width.
            if (bWidth >= bHeight) {
                wallpaperWidth = height * bWidth / bHeight;
            } else {
                wallpaperWidth = width;
            }

            wm.suggestDesiredDimensions(width, height);
            saveWallpaperSize(context, width, height);

            // Crop the bitmap to the wallpaper aspect ratio and set it
            int scaledWidth = bHeight * wallpaperWidth / height;
            float scale = (float) height / bHeight;
            int scaledHeight = bHeight;
            // Too wide for the bitmap, so the crop keeps full width and cuts height instead. A
            // 1000x2000 image gives 1125 > 1000, then height 1000*1920/1080 = 1777 and scale 1.08.
            if (scaledWidth > bWidth) {
                scaledHeight = bWidth * height / wallpaperWidth;
                scale = (float) wallpaperWidth / bWidth;
                scaledWidth = bWidth;
            }

            // Centres the crop; the 1777-high window starts at (2000 - 1777) / 2 = 111.
            int x = (bWidth - scaledWidth) / 2;
            int y = (bHeight - scaledHeight) / 2;

            final Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            wm.setBitmap(Bitmap.createBitmap(wallpaper, x, y, scaledWidth, scaledHeight, matrix, true));
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public static void saveWallpaperSize(Context context, int width, int height) {
        SharedPreferences prefs = context.getSharedPreferences("WallpaperCropActivity", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("wallpaper.width", width);
        editor.putInt("wallpaper.height", height);
        // commit writes synchronously; restoreWallpaperSize reads these same two keys.
        editor.commit();
    }

    public static void restoreWallpaperSize(Resources res,
                                              SharedPreferences prefs,
                                              WindowManager windowManager,
                                              WallpaperManager wm,
                                              boolean clamp) {
        Point sizeHint = getDesiredSize(res, windowManager);

        int savedWidth = prefs.getInt("wallpaper.width", -1);
        int savedHeight = prefs.getInt("wallpaper.height", -1);

        // -1 marks a missing key. Without clamp, nothing is suggested; with clamp, the computed
        // desired size is used.
        if (savedWidth == -1 || savedHeight == -1) {
            if (!clamp) {
                return;
            }
            savedWidth = sizeHint.x;
            savedHeight = sizeHint.y;
        }

        int desiredWidth = savedWidth;
        int desiredHeight = savedHeight;

        // Skips the call when the manager already holds these dimensions.
        if (desiredWidth != wm.getDesiredMinimumWidth() || desiredHeight != wm.getDesiredMinimumHeight()) {
            wm.suggestDesiredDimensions(desiredWidth, desiredHeight);
        }
    }

    /*
     * scale factor for the wallpaper width, derived from the long edge to short edge ratio
     */
    public static float getScaleFactor(int longEdge, int shortEdge) {
        float widthScale = (float) longEdge / shortEdge;
        // Grows with the aspect ratio: 1920 by 1080 gives 1.778 * 0.3077 + 1.0077 ≈ 1.555.
        return widthScale * 0.30769226f + 1.0076923f;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Point getDesiredSize(Resources resources, WindowManager windowManager) {
        if (cachedSize == null) {

            int shortEdge;
            int longEdge;

            Point smallestSize = new Point();
            Point largestSize = new Point();

            Display display = windowManager.getDefaultDisplay();
            display.getCurrentSizeRange(smallestSize, largestSize);
            longEdge = Math.max(largestSize.x, largestSize.y);
            shortEdge = Math.max(smallestSize.x, smallestSize.y);

            if(DisplayUtils.USE_REAL_DISPLAY_SIZE) {
                Point realSize = new Point();
                display.getRealSize(realSize);
                longEdge = Math.max(realSize.x, realSize.y);
                shortEdge = Math.min(realSize.x, realSize.y);
            }

            int wallpaperWidth;
            if (resources.getConfiguration().smallestScreenWidthDp >= 720) {
                float scaleFactor = WallpaperUtils.getScaleFactor(longEdge, shortEdge);
                // With that factor, a 1920 long edge gives about 2985.
                wallpaperWidth = (int) (longEdge * scaleFactor);
            } else {
                // For example, 1080 and 1920 give max(2160, 1920) = 2160, never less than the long
                // edge.
                wallpaperWidth = Math.max((int) (shortEdge * 2f), longEdge);
            }

            // The height is the long edge, whatever the current orientation.
            cachedSize = new Point(wallpaperWidth, longEdge);
        }
        return cachedSize;
    }

}
