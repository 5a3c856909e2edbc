/*
 * The built-in skin, drawn from the launcher's own resources rather than from a separate skin
 * package. Its skin context is the main context, it has no skin object and no reflective elements,
 * and it reports empty package names, which isThisTheme maps back to this skin.
 */
package com.renrafen.launcher.skin.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.skin.Skin;

public class DefaultSkin extends Skin{

    public DefaultSkin(Context mainContext) {
        super(mainContext, mainContext.getPackageName());
    }

    @Override
    public Drawable getBgPreviewDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.bg_preview_default);
    }

    /**
     * Builds five rows of previews: search bar; widget and icon; dock; preview background; and
     * bg_first, the same image getWallpaperBitmap decodes. A null context or null resources gives
     * null.
     */
    @Override
    public Drawable[][] getAllPreviewsDrawable(Context context) {
        if (context == null) {
            return null;
        }
        Resources res = context.getResources();
        if (res == null) {
            return null;
        }
        return new Drawable[][]{{res.getDrawable(R.drawable.img_first_preview_default_searchbar)},
                {res.getDrawable(R.drawable.img_first_preview_widget),
                        res.getDrawable(R.drawable.img_first_preview_default_icon)},
                {res.getDrawable(R.drawable.img_first_preview_default_dock)},
                {res.getDrawable(R.drawable.bg_preview_default)},
                {res.getDrawable(R.drawable.bg_first)}};
    }

    @Override
    public Bitmap getWallpaperBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_first);
    }

    @Override
    protected Context createSkinContext() {
        return getMainContext();
    }

    @Override
    protected Object createSkinInstance() {
        // No skin object exists, so getSkinElementByReflect below also returns null for every
        // method.
        return null;
    }

    @Override
    public String getPkgName(Context context) {
        // The empty saved name is one of the two values isThisTheme accepts.
        return "";
    }

    @Override
    public String getSavePkgName(Context context) {
        return "";
    }

    @Override
    public int getResourceId(ResourceType resourceType, String name) {
        // 0 is the id Android uses for "no resource", so every lookup by name reports not found.
        return 0;
    }

    @Override
    public boolean canUse() {
        return true;
    }

    @Override
    protected Object getSkinElementByReflect(Context mainContext, Context skinContext, Object skinInstance, String methodName, Object... args) {
        return null;
    }

    @Override
    public String getShowName(Context context) {
        return "Default";
    }

    @Override
    public float[] getRedDotOffset(Context context, Integer width, Integer height) {
        return null;
    }

    /**
     * Default is chosen when nothing is saved or the saved name is the launcher's own package. For
     * example, "" and the app's package name both match, while "inner:com.x" does not.
     */
    public static boolean isThisTheme(Context context, String savePkgName) {
        return TextUtils.isEmpty(savePkgName) || TextUtils.equals(context.getPackageName(), savePkgName);
    }
}
