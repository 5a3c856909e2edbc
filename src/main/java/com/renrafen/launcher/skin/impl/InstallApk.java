/*
 * Represents a skin installed as a separate package on the device. The skin context comes from
 * that package, resources are read through the package manager, and skin behaviour comes from its
 * "<package>.Skin" class invoked by reflection. When the package context cannot be created, the
 * saved skin choice is cleared and a new skin is flagged as needed.
 */
package com.renrafen.launcher.skin.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.skin.Skin;
import com.renrafen.launcher.util.ReflectUtils;

public class InstallApk extends Skin{

    private Resources themeResources = null;


    /**
     * Matches any non-empty saved name that is not the launcher's own package and has no colon.
     * Names with "inner:" or "default:", which the other skin types claim, therefore never match
     * here.
     */
    public static boolean isThisTheme(Context context, String savePkgName) {
        return !TextUtils.isEmpty(savePkgName) && !TextUtils.equals(context.getPackageName(), savePkgName)
                && !savePkgName.contains(":");
    }

    public InstallApk(Context mainContext, String pkgName) {
        super(mainContext, pkgName);
    }

    @Override
    protected Context createSkinContext() {
        Context context = ReflectUtils.getPackageContext(getMainContext(), getPkgName(getSkinContext()));
        // With no context for the package, the saved name is reset to "", which
        // DefaultSkin.isThisTheme accepts. The need-new-skin flag is also set and the device
        // profile is reset; null is still returned.
        if (context == null ) {
            LauncherPrefs.setSkinPkgName(getMainContext(), "");
            LauncherPrefs.setNeedSetNewSkin(getMainContext(), true);
            DeviceProfileHolder.getInstance().getDeviceProfile().reset();
        }
        return context;
    }

    @Override
    protected Object createSkinInstance() {
        return ReflectUtils.createInstance(getMainContext(), getSkinContext(), getPkgName(getSkinContext()) + ".Skin");
    }

    @Override
    public int getResourceId(ResourceType resourceType, String name) {
        // The package's Resources are fetched on first use. If that fails, the field stays null,
        // the lookup returns 0, and the fetch is tried again on the next call.
        if (themeResources == null) {
            synchronized (InstallApk.class) {
                try {
                    themeResources = getMainContext().getPackageManager().getResourcesForApplication(getPkgName(getSkinContext()));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        if (themeResources == null) {
            return 0;
        }
        return themeResources.getIdentifier(name, resourceType.getName(), getPkgName(getSkinContext()));
    }

    /**
     * Set before anything else in getWallpaperView, so the provider query is attempted at most
     * once per instance, even if it throws or mainContext is null.
     */
    private boolean initContentProvider;

    @Override
    public View getWallpaperView(Context context) {
        // Query the skin's content provider once, on first use
        if (!initContentProvider) {
            initContentProvider = true;
            Context mainContext = getMainContext();
            if (mainContext == null) {
                return super.getWallpaperView(context);
            }
            try {
                ContentResolver resolver = mainContext.getContentResolver();
                String pkgName = getPkgName(context);
                Uri uri = Uri.parse("content://" + pkgName + ".SelfContentProvider");
                // The cursor is closed unread. The query only makes the system start the skin's
                // ".SelfContentProvider" provider and its process.
                Cursor cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.getWallpaperView(context);
    }

    @Override
    protected Object getSkinElementByReflect(Context mainContext, Context skinContext, Object skinInstance, String methodName, Object... args) {
        Object result = ReflectUtils.invokeMethod(mainContext, skinInstance, getPkgName(getSkinContext()) + ".Skin", methodName, args);
        // When the skin's own method returns null, a preview grid is built from the skin package's
        // resources in the same five-row shape DefaultSkin uses: an empty first row, preview_1 to
        // preview_3, an empty dock row, the preview background and a null last entry. Each of
        // preview_1, preview_2 and preview_3 must exist in the skin, since getDrawable on an id of
        // 0 throws.
        if (TextUtils.equals("getAllPreviewsDrawable", methodName) && result == null) {
            Resources resources = skinContext.getResources();
            String pkg = skinContext.getPackageName();
            Drawable[] dockDrawables = new Drawable[0];
            Drawable previewLastDrawable = getBgPreviewDrawable(skinContext);
            return new Drawable[][]{new Drawable[0],
                    {
                            resources.getDrawable(resources.getIdentifier("preview_1", "drawable", pkg)),
                            resources.getDrawable(resources.getIdentifier("preview_2", "drawable", pkg)),
                            resources.getDrawable(resources.getIdentifier("preview_3", "drawable", pkg)),
                    },
                    dockDrawables,
                    {previewLastDrawable},
                    {null}
            };
        }
        return result;
    }

    @Override
    public String getPkgName(Context context) {
        return super.getPkgName(context);
    }

    @Override
    public String getSavePkgName(Context context) {
        // Saved with no prefix, which is the form isThisTheme expects.
        return getPkgName(context);
    }

    @Override
    public String getShowName(Context context) {
        return context.getResources().getString(context.getApplicationInfo().labelRes);
    }

    @Override
    public float[] getRedDotOffset(Context context, Integer screenWidth, Integer screenHeight) {
        // Unlike InnerCodeApk, this passes the created skin instance to the reflective call.
        return (float[]) getSkinElementByReflect(getMainContext(), getSkinContext(), getSkinInstance(), "getRedDotOffset", context, screenWidth, screenHeight);
    }


}
