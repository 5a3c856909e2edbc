/*
 * Supports skins shipped as APK files inside the launcher's assets under "skin".
 * copyAssetsApkToFiles copies each matching APK to the app's files directory. An ApkContext over
 * the copied file serves as the skin context, and the skin object is created by reflection from
 * the class "<package>.Skin" inside it. Saved names carry the "inner:" prefix, which isThisTheme
 * detects and the constructor strips.
 */
package com.renrafen.launcher.skin.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.skin.Skin;
import com.renrafen.launcher.skin.impl.inner.ApkContext;
import com.renrafen.launcher.util.AssetCopyUtils;
import com.renrafen.launcher.util.ReflectUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class InnerApkSkin extends Skin {

    /**
     * Marks a saved skin name as an assets APK, e.g. "inner:com.renrafen.launcher.skin.foo".
     */
    private static final String THEME_START = "inner:";
    private static final String ASSETS_DIR = "skin";

    public static boolean isThisTheme(Context context, String savePkgName) {
        return !TextUtils.isEmpty(savePkgName) && savePkgName.startsWith(THEME_START);
    }

    /**
     * Reads the package name from an APK file without installing it; returns null when the archive
     * cannot be parsed.
     */
    public static String getApkPkgName(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        String pkgName = null;
        if (pi != null) {
            pkgName = pi.applicationInfo.packageName;
        }
        return pkgName;
    }

    public static String getAssetsPath(String pkgName) {
        // For example, "com.renrafen.launcher.skin.foo" gives "skin/com.renrafen.launcher.skin.foo.apk".
        return ASSETS_DIR + File.separator + pkgName + ".apk";
    }

    public static String getApkDirPath(Context context) {
        return context.getFilesDir().getPath() + File.separator + ASSETS_DIR;
    }

    /**
     * For "com.x" this gives "<filesDir>/skin/com.x.apk", the path copyAssetsApkToFiles writes and
     * createSkinContext reads.
     */
    public static String getApkPath(Context context, String pkgName) {
        return getApkDirPath(context) + File.separator + pkgName + ".apk";
    }

    /**
     * Copies every asset named com.renrafen.launcher.skin.*.apk and returns the package names copied.
     * If listing the assets fails it returns null; a failed copy skips only that file.
     */
    public static List<String> copyAssetsApkToFiles(Context context) {
        List<String> apks = null;
        try {
            String[] list = context.getAssets().list(ASSETS_DIR);
            apks = new ArrayList<>();
            for (String apk: list) {
                if (!TextUtils.isEmpty(apk) && apk.startsWith("com.renrafen.launcher.skin.") && apk.endsWith(".apk")) {
                    // replace removes every ".apk" occurrence, turning
                    // "com.renrafen.launcher.skin.foo.apk" into the package name
                    // "com.renrafen.launcher.skin.foo".
                    String apkPkg = apk.replace(".apk", "");
                    String out = getApkPath(context, apkPkg);
                    try {
                        // The target directory is checked for each file. If a plain file sits at
                        // that path, it is deleted and replaced by a directory so the copy can
                        // land inside it.
                        File dir = new File(getApkDirPath(context));
                        if (dir.exists()) {
                            if (dir.isFile()) {
                                boolean b = dir.delete();
                                b &= dir.mkdir();
                            }
                        } else {
                            dir.mkdir();
                        }
                        AssetCopyUtils.copy(context, getAssetsPath(apkPkg), out);
                        apks.add(apkPkg);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return apks;
    }

    public InnerApkSkin(Context mainContext, String pkgName) {
        // Accepts the saved name with or without the prefix: "inner:com.x" and "com.x" both give
        // "com.x".
        super(mainContext, pkgName.replace(THEME_START, ""));
    }

    @Override
    protected Context createSkinContext() {
        // Relies on the APK having been copied first; the path is rebuilt from the package name
        // with getApkPath.
        String apkPath = getApkPath(getMainContext(), getPkgName(getSkinContext()));
        return new ApkContext(getMainContext(), apkPath);
    }

    @Override
    protected Object createSkinInstance() {
        return ReflectUtils.createInstance(getMainContext(), getSkinContext(), getPkgName(getSkinContext()) + ".Skin");
    }

    @Override
    public String getPkgName(Context context) {
        return super.getPkgName(context);
    }

    @Override
    public String getSavePkgName(Context context) {
        // Re-adds the prefix so the saved value is recognised by isThisTheme on the next load.
        return THEME_START + getPkgName(context);
    }

    @Override
    public int getResourceId(ResourceType resourceType, String name) {
        int id = 0;
        try {
            // Loads the nested R class for the resource type, e.g. "com.x.R$drawable", from the
            // APK's class loader and reads the static int field named name. The argument to getInt
            // is ignored for a static field. Any failure returns 0.
            Class<?> classLoaded = getSkinContext().getClassLoader().loadClass(getPkgName(getSkinContext()) + ".R$" + resourceType.getName());
            Field field = classLoaded.getDeclaredField(name);
            id = field.getInt(R.id.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    protected Object getSkinElementByReflect(Context mainContext, Context skinContext, Object skinInstance, String methodName, Object... args) {
        return ReflectUtils.invokeMethod(mainContext, skinInstance, getPkgName(getSkinContext()) + ".Skin", methodName, args);
    }

    @Override
    public String getShowName(Context context) {
        // The display name is the application label of the given context.
        return context.getResources().getString(context.getApplicationInfo().labelRes);
    }

    @Override
    public float[] getRedDotOffset(Context context, Integer screenWidth, Integer screenHeight) {
        return null;
    }
}
