/*
 * Wraps a base Context so that resources, assets, theme, package name, application info and
 * classes come from an APK file given by path instead of the host app. The constructor builds an
 * AssetManager and Resources for that APK first. The getters return those and fall back to the
 * base context when a field is null. Classes load through a DexClassLoader shared by every
 * instance opened on the same path, and layout inflation goes through an inflater cloned into this
 * wrapper, so inflated views resolve against the APK.
 */
package com.renrafen.launcher.skin.impl.inner;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.skin.impl.InnerApkSkin;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class ApkContext extends ContextWrapper {

    /**
     * One class loader per APK path, shared by all instances; the concurrent map allows the
     * unlocked first lookup in getClassLoader.
     */
    private static Map<String, DexClassLoader> sDexClsLoader = new ConcurrentHashMap<>();

    protected AssetManager mAssetManager;

    protected Resources mResources;

    protected Resources.Theme mTheme;

    private final String mApkPkgName;

    private final String mApkPath;

    private LayoutInflater mInflater;

    private ApplicationInfo mApplicationInfo;

    protected void loadResources(String apkPath) {
        try {
            // The AssetManager is created and given the APK path by reflection; reflection
            // failures are only printed, so construction continues afterwards.
            mAssetManager = AssetManager.class.newInstance();
            Method addAssetPath = mAssetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(mAssetManager, apkPath);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        Resources superRes = super.getResources();
        superRes.getDisplayMetrics();
        superRes.getConfiguration();

        // Takes the base display metrics and configuration so the APK's resources are picked for
        // the current screen and configuration.
        mResources = new Resources(mAssetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
        mTheme = mResources.newTheme();
    }


    public ApkContext(Context base, String apkPath) {
        super(base);
        loadResources(apkPath);
        mApkPkgName = InnerApkSkin.getApkPkgName(base, apkPath);
        mApkPath = apkPath;
    }

    @Override
    public String getPackageName() {
        return mApkPkgName;
    }

    @Override
    public AssetManager getAssets() {
        return mAssetManager == null ? super.getAssets() : mAssetManager;
    }

    @Override
    public Resources getResources() {
        return mResources == null ? super.getResources() : mResources;
    }

    @Override
    public Resources.Theme getTheme() {
        return mTheme == null ? super.getTheme() : mTheme;
    }

    @Override
    public ClassLoader getClassLoader() {
        DexClassLoader dexClassLoader = sDexClsLoader.get(mApkPath);
        // Checked again under the class lock, so two threads asking for the same path create only
        // one loader.
        if (dexClassLoader == null) {
            synchronized (ApkContext.class) {
                dexClassLoader = sDexClsLoader.get(mApkPath);
                if (dexClassLoader == null) {
                    final File dexOutputFile = getDir("dex", Context.MODE_PRIVATE);

                    ClassLoader classLoader = ClassLoader.getSystemClassLoader();
                    ApplicationInfo info = LauncherApplication.getContext().getApplicationInfo();
                    String libPath = info.dataDir + "/lib";

                    // Optimized dex goes to the parent of the private "dex" directory, native
                    // libraries are looked up in the host app's data lib folder, and the system
                    // class loader is the parent.
                    dexClassLoader = new DexClassLoader(mApkPath, dexOutputFile.getParent(), libPath, classLoader);
                    sDexClsLoader.put(mApkPath, dexClassLoader);
                }
            }
        }
        return dexClassLoader;
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (mInflater == null) {
                // Cloned into this wrapper and cached, so layouts inflated with it read the APK's
                // resources and theme.
                mInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return mInflater;
        }
        return getBaseContext().getSystemService(name);
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        if (mApplicationInfo == null) {
            // Copy of the base info with sourceDir pointed at the APK; built once and reused on
            // later calls.
            mApplicationInfo = new ApplicationInfo(super.getApplicationInfo());
            mApplicationInfo.sourceDir = mApkPath;
        }
        return mApplicationInfo;
    }
}
