/*
 * Holds static helpers for unit conversion and for a per-package wallpaper image cache kept as PNG
 * files in a wallpaper folder under the app's internal files directory. saveWallpaperToFile writes
 * <packageName>.png there, readWallpaperFromFile and readAllWallpaperFromFile turn those files
 * back into StoreItem entries with storeType 104, and deleteWallpaperFromFile removes one by path.
 * The four file methods are static synchronized, so within one process they lock on the same class
 * and never run at the same time.
 */
package com.renrafen.launcher.lib.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.renrafen.launcher.lib.store.model.entity.StoreItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Utils {
    private static final String DIR_WALLPAPER = "wallpaper";

    /**
     * 把像素值转换为dp值
     *
     * @param px 像素值
     * @param metrics 显示尺寸
     * @return 处理后的dp值
     */
    public static float dpFromPx(final int px, DisplayMetrics metrics) {
        // Divides by the density factor densityDpi/160, so at 480 dpi 90 px gives 90 / 3 = 30 dp;
        // the result is not rounded.
        return px / (metrics.densityDpi / 160f);
    }
    /**
     * 把dp值转换为像素单位
     * @param dp dp值
     * @param metrics 显示尺寸
     * @return 像素值
     */

    public static int pxFromDp(final float dp, DisplayMetrics metrics) {
        // applyDimension multiplies by metrics.density, and the rounding gives the nearest pixel,
        // so 10.3 dp at density 2.0 is 20.6 and becomes 21.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, metrics));
    }

    /**
     * 把sp单位转换为像素单位
     * @param sp sp值
     * @param metrics 显示尺寸
     * @return 像素值
     */
    public static int pxFromSp(final float sp, DisplayMetrics metrics) {
        // Unlike pxFromDp, sp values follow the user's font size setting, so the same number can
        // give a larger pixel count.
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, metrics));
    }

    public static synchronized String saveWallpaperToFile(Context context, Bitmap bitmap, String packageName) {
        String path = null;
        File root = context.getFilesDir();
        File parent = new File(root, DIR_WALLPAPER);
        if (parent.exists() || parent.mkdir()) {
            String filename = packageName + ".png";
            File file = new File(parent, filename);
            // An existing file is never overwritten; the method then returns null, the same result
            // as a failed write or a folder that could not be created.
            if (!file.exists()) {
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    path = file.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    public static synchronized boolean deleteWallpaperFromFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    public static synchronized StoreItem readWallpaperFromFile(Context context, String packageName) {
        StoreItem item = null;
        File root = context.getFilesDir();
        File parent = new File(root, DIR_WALLPAPER);
        if (parent.exists()) {
            String filename = packageName + ".png";
            File child = new File(parent, filename);
            if (child.exists()) {
                item = new StoreItem();
                item.storeType = 104;
                item.imgUrl = child.getAbsolutePath();
                item.pkgName = packageName;
            }
        }
        return item;
    }

    public static synchronized List<StoreItem> readAllWallpaperFromFile(Context context) {
        List<StoreItem> items = null;
        if (context != null) {
            File root = context.getFilesDir();
            File parent = new File(root, DIR_WALLPAPER);
            if (parent.exists()) {
                File[] files = parent.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".png");
                    }
                });
                // An empty folder, or one with no .png files, yields null rather than an empty
                // list, the same as a missing folder or a null context.
                if (files == null || files.length == 0) return items;
                List<File> list = Arrays.asList(files);
                // oldest first
                Collections.sort(list, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(a.lastModified(), b.lastModified());
                    }
                });
                items = new ArrayList<>();
                for (File file : list) {
                    StoreItem item = new StoreItem();
                    item.storeType = 104;
                    item.imgUrl = file.getAbsolutePath();
                    String filename = file.getName();
                    // The filter guarantees a .png suffix, so the last dot is always found;
                    // com.example.theme.png becomes com.example.theme.
                    item.pkgName = filename.substring(0, filename.lastIndexOf("."));
                    items.add(item);
                }
            }
        }
        return items;
    }
}
