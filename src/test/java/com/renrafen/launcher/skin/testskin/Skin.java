/*
 * Supplies LauncherTheme hooks for a test skin. The all-apps button becomes a solid COLOR
 * drawable, and each common app icon's canvas is filled with COLOR, so a test can recognise
 * skinned drawing by that one value. Every other hook returns -1 or null, or leaves the array it
 * is given as it was.
 */
package com.renrafen.launcher.skin.testskin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.priletix.launcher.LauncherTheme;

/**
 * The skin class of an installed skin package (com.renrafen.launcher.skin.testskin) for the
 * tests: it paints every app icon and the all-apps button in one colour, COLOR.
 */
public class Skin extends LauncherTheme {

    /**
     * The alpha byte is FF, so the colour is fully opaque and drawn pixels read back as exactly
     * this value.
     */
    public static final int COLOR = 0xFFFF00FF;

    @Override
    protected Drawable getAllAppsButtonDrawableImp(Context context) {
        return new ColorDrawable(COLOR);
    }

    @Override
    protected void onDrawCommonAppIconImp(Context context, Canvas canvas, Bitmap bitmap, int width, int height) {
        // drawColor fills the whole canvas; bitmap, width and height are ignored, so nothing of
        // the icon's own artwork stays visible.
        canvas.drawColor(COLOR);
    }

    @Override
    protected int getSpecialAppIconDrawableResIdImp(int category, String fullPackageName) {
        // Returns -1 for every category and package name.
        return -1;
    }

    @Override
    protected void fillIndicatorDrawablesImp(Context context, Drawable[] drawables) {
    }

    @Override
    protected Drawable getHotseatBgDrawableImp(Context context) {
        return null;
    }

    @Override
    protected Bitmap getWallpaperBitmapImp(Context context) {
        return null;
    }

    @Override
    protected Drawable getFolderExpandBgDrawableImp(Context context) {
        return null;
    }

    @Override
    protected Drawable getFolderIconBgDrawableImp(Context context) {
        return null;
    }

    @Override
    protected float[][] getFolderIconItemPositionImp(Context context, Float extraPadding) {
        return null;
    }

    @Override
    protected void fillFolderIconAcceptingBgDrawableImp(Context context, Drawable[] result) {
    }

    @Override
    protected Drawable getAllAppsVerticalHighLightAbBgDrawableImp(Context context) {
        return null;
    }

    @Override
    protected Drawable getBgPreviewDrawableImp(Context context) {
        return null;
    }

    @Override
    protected View getGlobalSearchViewImp(Context context) {
        return null;
    }

    @Override
    protected Typeface getIconTextTypefaceImp(Context context) {
        return null;
    }
}
