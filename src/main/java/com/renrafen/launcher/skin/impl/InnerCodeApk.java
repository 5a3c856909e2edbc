/*
 * Represents a skin whose code and resources are compiled into the launcher itself. The skin
 * context is the main context, resources are looked up in the launcher's own package, and skin
 * behaviour comes from calling methods of the class "<package>.Skin" by reflection. Saved names
 * carry the "default:" prefix.
 */
package com.renrafen.launcher.skin.impl;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.renrafen.launcher.skin.Skin;
import com.renrafen.launcher.util.ReflectUtils;

public class InnerCodeApk extends Skin {

    private final Resources themeResources;
    private static final String THEME_START = "default:";

    public static boolean isThisTheme(Context context, String savePkgName) {
        return !TextUtils.isEmpty(savePkgName) && savePkgName.startsWith(THEME_START);
    }

    private int mShowNameRes;
    private String mShowName;

    /**
     * Strips the "default:" prefix, so "default:com.x" gives "com.x". The resource-id constructor
     * below passes pkgName unchanged.
     */
    public InnerCodeApk(Context mainContext, String pkgName, String showName) {
        super(mainContext, pkgName.replace(THEME_START, ""));
        this.mShowName = showName;
        themeResources = mainContext.getResources();
    }

    public InnerCodeApk(Context mainContext, String pkgName, int showNameRes) {
        super(mainContext, pkgName);
        this.mShowNameRes = showNameRes;
        themeResources = mainContext.getResources();
    }

    @Override
    protected Context createSkinContext() {
        return getMainContext();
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
        // Re-adds the prefix so isThisTheme matches the saved value.
        return THEME_START + getPkgName(context);
    }

    @Override
    public int getResourceId(ResourceType resourceType, String name) {
        // Looks the name up in the launcher's package, since that is where this skin's resources
        // live; 0 means not found.
        return themeResources.getIdentifier(name, resourceType.getName(), getMainContext().getPackageName());
    }

    @Override
    protected Object getSkinElementByReflect(Context mainContext, Context skinContext, Object skinInstance, String methodName, Object... args) {
        return ReflectUtils.invokeMethod(mainContext, skinInstance, getPkgName(getSkinContext()) + ".Skin", methodName, args);
    }

    @Override
    public float[] getRedDotOffset(Context context, Integer screenWidth, Integer screenHeight) {
        // Calls getRedDotOffset on the "<package>.Skin" class with a null instance, passing the
        // context and both sizes.
        return (float[]) getSkinElementByReflect(getMainContext(), getSkinContext(), null, "getRedDotOffset", context, screenWidth, screenHeight);
    }

    @Override
    public String getShowName(Context context) {
        // A non-empty literal name wins, then a string resource id; with neither, the name is
        // empty.
        if (!TextUtils.isEmpty(mShowName)) {
            return mShowName;
        } else if (mShowNameRes != 0){
            return context.getResources().getString(mShowNameRes);
        } else {
            return "";
        }
    }
}
