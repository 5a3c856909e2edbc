/*
 * Supplies a launcher skin by overriding LauncherTheme hooks. These cover icon backgrounds and
 * fixed layout values, special app icon lookup, masked drawing of ordinary app icons, page
 * indicators, folder art and item positions, wallpaper, a preview image and a global search view.
 * Most hooks load drawables or a layout from the skin's resources through the given Context, and a
 * few return fixed numbers or null. The class has no fields, so no hook depends on an earlier
 * call.
 */
package com.renrafen.launcher.bubble.raindrops.waterdrops;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.priletix.launcher.LauncherTheme;

public class Skin extends LauncherTheme {

    /**
     * Returns the same three values whatever the context or size. A new array is built on each
     * call, so a caller that writes into it cannot change later results.
     */
    @Override
    public float[] getIconContentParams(Context context, Integer width, Integer height) {
        float[] floats = new float[] {
                0.51F,
                -0.12F,
                0.3F
        };
        Log.i("BraroNorSkin", "getIconContentParams: ");
        return floats;
    }

    /**
     * Width and height are unboxed, so null throws, and createBitmap throws when either is zero or
     * less. With a null context nothing is drawn, and the new ARGB bitmap stays fully transparent.
     */
    @Override
    public Bitmap getIconContentBg(Context context, Integer width, Integer height) {
        Log.i("BraroNorSkin", "getIconContentBg: ");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (context != null) {
            Canvas canvas = new Canvas(bitmap);
            // This is the common app background, stretched over the whole bitmap.
            // onDrawCommonAppIconImp paints the same drawable behind each ordinary icon.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.app_g1n9_bubble_ic_bg_common_app);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Returns a fixed pair that ignores the context and icon size, as a fresh array on each call.
     */
    @Override
    public float[] getRedDotOffsetImpl(Context context, int iconWidth, int iconHeight)
    {
        return new float[]{0.3f, -0.3f};
    }

    /**
     * Types 101 to 110, 201 and 202 each map to one drawable, while 111 and any unlisted type
     * yield -1. For example, type 105 returns the settings drawable without reading packageName,
     * but type 111 still returns -1 even for a listed package.
     */
    @Override
    protected int getSpecialAppIconDrawableResIdImp(int iconType, String packageName) {
        int iconIndex = -1;
        int iconRes;
        switch (iconType) {
            case 101:
                iconRes = R.drawable.app_g1n9_bubble_ic_app_phone;
                break;
            case 102:
                iconRes = R.drawable.app_g1n9_bubble_ic_app_contacts;
                break;
            case 103:
                iconRes = R.drawable.app_g1n9_bubble_ic_app_messages;
                break;
            case 104:
                iconRes = R.drawable.app_g1n9_bubble_ic_app_browser;
                break;
            case 105:
                iconRes = R.drawable.app_g1n9_bubble_ic_app_setting;
                break;
            case 106:
                iconRes = R.drawable.app_g1n9_bubble_ic_app_calendar;
                break;
            case 107:
                iconRes = R.drawable.app_g1n9_bubble_ic_app_calculator;
                break;
            case 108:
                iconRes = R.drawable.app_g1n9_bubble_ic_app_camera;
                break;
            case 109:
                iconRes = R.drawable.app_g1n9_bubble_ic_app_clock;
                break;
            case 110:
                iconRes = R.drawable.app_g1n9_bubble_ic_app_gallery;
                break;
            case 111:
                iconRes = -1;
                break;
            case 201:
                iconRes = R.drawable.app_g1n9_bubble_ic_app_themes;
                break;
            case 202:
                iconRes = R.drawable.app_g1n9_bubble_ic_app_wallpaper;
                break;
            default:
                iconRes = -1;
                break;
        }
        // Only types without a drawable reach this lookup. A switch on a String throws when
        // packageName is null, so those types need a non-null name.
        if (iconRes < 0) {
            switch (packageName) {
                case "com.skype.raider":
                    iconIndex = 14;
                    break;
                case "com.google.android.youtube":
                    iconIndex = 16;
                    break;
                case "org.telegram.messenger":
                    iconIndex = 11;
                    break;
                case "com.viber.voip":
                    iconIndex = 13;
                    break;
                case "com.whatsapp":
                    iconIndex = 5;
                    break;
                case "jp.naver.line.android":
                    iconIndex = 18;
                    break;
                case "com.android.vending":
                    iconIndex = 9;
                    break;
                case "com.instagram.android":
                    iconIndex = 7;
                    break;
                case "com.google.android.gm":
                    iconIndex = 3;
                    break;
                case "com.google.android.music":
                    iconIndex = 0;
                    break;
                case "com.twitter.android":
                    iconIndex = 17;
                    break;
                case "com.google.android.apps.maps":
                    iconIndex = 8;
                    break;
                case "com.google.android.apps.plus":
                    iconIndex = 1;
                    break;
                case "com.android.chrome":
                    iconIndex = 2;
                    break;
                case "com.google.android.apps.photos":
                    iconIndex = 6;
                    break;
                case "com.facebook.katana":
                    iconIndex = 19;
                    break;
                case "com.facebook.orca":
                    iconIndex = 12;
                    break;
                case "com.google.android.talk":
                    iconIndex = 4;
                    break;
                case "com.google.android.play.games":
                    iconIndex = 10;
                    break;
                case "com.snapchat.android":
                    iconIndex = 15;
                    break;
                default:
                    break;
            }
            // No package index is mapped to a drawable, so the result stays -1.
            switch (iconIndex) {
                default:
                    break;
            }
        }
        return iconRes;
    }

    /**
     * Paints the background at full size, then the icon inset on each side by a quarter of the
     * width and clipped by the mask. With width and height 100, padding is 25 and the icon is
     * scaled to 50 by 50, then drawn at x 25 and y 26.25, a little low. Padding comes from width
     * only, so a height of twice the padding or less makes createScaledBitmap throw.
     */
    @Override
    protected void onDrawCommonAppIconImp(Context context, Canvas canvas, Bitmap icon, int width, int height) {
        int padding = (int) (0.25 * width);
        Drawable bg = context.getResources().getDrawable(R.drawable.app_g1n9_bubble_ic_bg_common_app);
        bg.setBounds(0, 0, width, height);
        bg.draw(canvas);
        Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, width - padding * 2, height - padding * 2, true);
        // The offscreen layer stops SRC_IN from compositing against the background already on the
        // canvas. Inside the layer only the mask cuts the icon, and restoreToCount blends the
        // result over the background.
        int saveCount = canvas.saveLayer(0.0F, 0.0F, width, height, null, Canvas.ALL_SAVE_FLAG);
        // Draw the mask first, then keep only the icon pixels inside it.
        Drawable mask = context.getResources().getDrawable(R.drawable.app_g1n9_bubble_ic_common_app_mask);
        mask.setBounds(0, 0, width, height);
        mask.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledIcon, padding, (float) (padding * 1.05), paint);
        canvas.restoreToCount(saveCount);
        // When scaling made a new bitmap, scaledIcon is used only inside this call, so it is
        // released once the layer has been restored.
        if (scaledIcon != icon) {
            scaledIcon.recycle();
        }
    }

    /**
     * Slots 0, 1 and 2 get the active, inactive and add indicators, so the array needs at least
     * three entries or an ArrayIndexOutOfBoundsException is thrown.
     */
    @Override
    protected void fillIndicatorDrawablesImp(Context context, Drawable[] indicators) {
        indicators[0] = context.getResources().getDrawable(R.drawable.app_g1n9_indicator_active);
        indicators[1] = context.getResources().getDrawable(R.drawable.app_g1n9_indicator_inactive);
        indicators[2] = context.getResources().getDrawable(R.drawable.app_g1n9_indicator_add);
    }

    @Override
    protected Drawable getHotseatBgDrawableImp(Context context) {
        return null;
    }

    @Override
    protected Bitmap getWallpaperBitmapImp(Context context) {
        // The cast requires the wallpaper resource to load as a BitmapDrawable; any other drawable
        // type throws ClassCastException.
        return ((BitmapDrawable)context.getResources().getDrawable(R.drawable.app_g1n9_bg_wallpaper)).getBitmap();
    }

    @Override
    protected Typeface getIconTextTypefaceImp(Context context) {
        return null;
    }

    @Override
    protected Drawable getFolderExpandBgDrawableImp(Context context) {
        return context.getResources().getDrawable(R.drawable.app_g1n9_ic_folder_expand);
    }

    @Override
    protected Drawable getFolderIconBgDrawableImp(Context context) {
        return context.getResources().getDrawable(R.drawable.app_g1n9_ic_folder);
    }

    /**
     * Returns four rows of two offsets and a scale, laid out two by two, with each row's second
     * value lowered by yShift. With miniCellSize 100 the values are itemSize 35, padding 15,
     * nearOffset 16.5, farOffset 48.5 and yShift 1.5. That gives rows (16.5, 15), (48.5, 15),
     * (16.5, 47) and (48.5, 47), each at scale 0.35. A null miniCellSize throws on unboxing.
     */
    @Override
    protected float[][] getFolderIconItemPositionImp(Context context, Float miniCellSize) {
        float scale = 0.35F;
        float firstTranslation = 0F;
        float itemSize = scale * miniCellSize;
        float padding = 0.3F * miniCellSize / 2.0F;
        float nearOffset = 1.1F * padding;
        float farOffset = 0.9F * padding + firstTranslation + itemSize;
        float yShift = 0.1F * padding;
        return new float[][]{
                new float[]{nearOffset, nearOffset - yShift, scale},
                new float[]{farOffset, nearOffset - yShift, scale},
                new float[]{nearOffset, farOffset - yShift, scale},
                new float[]{farOffset, farOffset - yShift, scale},
        };
    }

    @Override
    protected void fillFolderIconAcceptingBgDrawableImp(Context context, Drawable[] bgs) {
        // Slot 0 comes from the inherited getFolderIconBgDrawable and slot 1 from a separate
        // drawable, so bgs needs at least two entries.
        bgs[0] = getFolderIconBgDrawable(context);
        bgs[1] = context.getResources().getDrawable(R.drawable.app_g1n9_ic_folder_raw_posi_bg);
    }

    @Override
    protected Drawable getAllAppsVerticalHighLightAbBgDrawableImp(Context context) {
        return null;
    }

    @Override
    protected Drawable getAllAppsButtonDrawableImp(Context context) {
        return context.getResources().getDrawable(R.drawable.app_g1n9_ic_button);
    }

    @Override
    protected Drawable getBgPreviewDrawableImp(Context context) {
        return context.getResources().getDrawable(R.drawable.app_g1n9_bg_theme_preview);
    }

    @Override
    @SuppressLint("InflateParams")
    protected View getGlobalSearchViewImp(Context context) {
        // With no parent, layout parameters on the layout's root are not applied and the view is
        // not attached; whoever places the view must supply both.
        return LayoutInflater.from(context).inflate(R.layout.app_g1n9_bubble_global_search_view, null);
    }
}
