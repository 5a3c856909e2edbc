/*
 * Abstract base for a launcher theme, which supplies the themed assets the launcher draws: app
 * icons, indicators, hotseat and folder backgrounds, wallpaper, previews, typeface and search
 * view. Many public methods are final wrappers that return null for a null context and otherwise
 * delegate to a protected hook. A hook is abstract where every theme must answer and returns null
 * or false by default where the feature is optional. Some other wrappers pass the context straight
 * through without a check. App icons follow one pipeline: ComponentClassifier picks a category,
 * the subclass either supplies a special drawable for it or draws the source bitmap, and then
 * onDrawOver paints on top. The class keeps no per-instance state.
 */
package com.priletix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 主题特征集合
 */
public abstract class LauncherTheme implements ShowNameProvider {
    public static final String SKIN_KEYBOARD = "keyboard";
    
    
    /** 获得主题所定义的ALL_APPS_BUTTON的Drawable, 允许返回null */
    public final Drawable getAllAppsButtonDrawable(Context context) {
        // A null context short-circuits to null, so the hook never runs with a null context.
        return context == null ? null : getAllAppsButtonDrawableImp(context);
    }
    /** 获得主题所定义的ALL_APPS_BUTTON的Drawable, 允许返回null */
    protected abstract Drawable getAllAppsButtonDrawableImp(Context context);
    
    
    /** 将给定的Bitmap转换为主题定义的App Icon. 子类可复写onDrawOver. */
    private Bitmap getAppIconBitmap(Context context, ComponentName componentName, String fullPackageName, Bitmap bitmap) {
        // Shared by both public icon methods. It returns null without drawing when the context or
        // bitmap is null or the bitmap is recycled. Otherwise it returns a new ARGB_8888 bitmap
        // the same size as the source.
        Bitmap result = null;
        if (context != null && bitmap != null && !bitmap.isRecycled()){
            if (componentName != null) {
                // The component's package overrides the passed name, matching what classify does
                // with the same pair.
                fullPackageName = componentName.getPackageName();
            }
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // The output size follows the source: a 96x96 input yields a 96x96 transparent bitmap
            // to draw the themed icon on.
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(result);
            
            final int category = ComponentClassifier.classify(componentName, fullPackageName);
            // The subclass maps the category, which is CATEGORY_NONE (-1) when nothing matched,
            // and the package to a drawable resource id. Any value of 0 or below means there is no
            // special icon.
            final int srcDrawableId = getSpecialAppIconDrawableResIdImp(category, fullPackageName);
            if (srcDrawableId > 0) {
                Drawable drawable = context.getResources().getDrawable(srcDrawableId);
                // The special drawable is stretched to the full output size, and the source bitmap
                // is not drawn at all in this branch.
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            } else {
                onDrawCommonAppIconImp(context, canvas, bitmap, width, height);
            }

            // Runs after either branch, so the overlay lands on special and common icons alike.
            onDrawOver(context, canvas, width, height);
            
            // Detaches the canvas so that further use of this Canvas cannot draw into the returned
            // bitmap.
            canvas.setBitmap(null);
        }
        return result;
    }
    /**
     * Called with the source bitmap and the output size when getSpecialAppIconDrawableResIdImp
     * returned 0 or below.
     */
    protected abstract void onDrawCommonAppIconImp(Context context, Canvas canvas, Bitmap bitmap, int width, int height);
    /**
     * The returned id is resolved against the context's own resources. A value of 0 or below falls
     * back to onDrawCommonAppIconImp.
     */
    protected abstract int getSpecialAppIconDrawableResIdImp(int category, String fullPackageName);
    /**
     * Optional overlay drawn last on every themed icon; by default it draws nothing.
     */
    protected void onDrawOver(Context context, Canvas canvas, int width, int height) {}
    
    
    /** 将给定包名的Bitmap转换为主题定义的App Icon. 子类可复写onDrawOver. */
    public final Bitmap getAppIconBitmapByPkgName(Context context, String fullPackageName, Bitmap bitmap) {
        // With no component, the class-name stages of classify are skipped, so only the package
        // tables can choose a special icon.
        return getAppIconBitmap(context, null, fullPackageName, bitmap);
    }
    
    
    /** 将给定ComponentNama的Bitmap转换为主题定义的App Icon. 子类可复写onDrawOver. */
    public final Bitmap getAppIconBitmapByComponentName(Context context, ComponentName componentName, Bitmap bitmap) {
        // The package is taken from the component, so both the class tables and the package tables
        // are consulted.
        return getAppIconBitmap(context, componentName, null, bitmap);
    }
    
    
    /** 获得主题所定义的桌面应用指示器的Drawables(3个) */
    public final Drawable[] getIndicatorDrawables(Context context) {
        Drawable[] result = null;
        if (context != null) {
            // A fresh three-slot array is handed to the hook to fill in place. Any slot the hook
            // leaves alone stays null, and a null context yields null rather than an empty array.
            result = new Drawable[3];
            fillIndicatorDrawablesImp(context, result);
        }
        return result;
    }
    protected abstract void fillIndicatorDrawablesImp(Context context, Drawable[] drawables);
    
    
    /** 获得主题所定义的hotseat背景的Drawable, 允许返回null */
    public final Drawable getHotseatBgDrawable(Context context) {
        return context == null ? null : getHotseatBgDrawableImp(context);
    }
    /** 获得主题所定义的hotseat背景的Drawable, 允许返回null */
    protected abstract Drawable getHotseatBgDrawableImp(Context context);
    
    
    /** 获得主题所定义的壁纸的Bitmap, 允许返回null */
    public final Bitmap getWallpaperBitmap(Context context) {
        return context == null ? null : getWallpaperBitmapImp(context);
    }
    /** 获得主题所定义的壁纸的Bitmap, 允许返回null */
    protected abstract Bitmap getWallpaperBitmapImp(Context context);

    public final View getWallpaperView(Context context){
        return context == null ? null : getWallpaperViewImp(context);
    }
    protected View getWallpaperViewImp(Context context){
        return null;
    }
    /** 获得主题所定义的打开文件夹的背景的Drawable, 允许返回null */
    public final Drawable getFolderExpandBgDrawable(Context context) {
        return context == null ? null : getFolderExpandBgDrawableImp(context);
    }
    /** 获得主题所定义的打开文件夹的背景的Drawable, 允许返回null */
    protected abstract Drawable getFolderExpandBgDrawableImp(Context context);
    
    
    /** 获得主题所定义的folder icon的背景Drawable, 允许返回null */
    public final Drawable getFolderIconBgDrawable(Context context) {
        return context == null ? null : getFolderIconBgDrawableImp(context);
    }
    /** 获得主题所定义的folder icon的背景Drawable, 允许返回null */
    protected abstract Drawable getFolderIconBgDrawableImp(Context context);
    
    
    /** 获得主题所定义的folder icon中的各item的位置, 允许返回null */
    public final float[][] getFolderIconItemPosition(Context context, Float extraPadding) {
        // There is no context check here, so a null context reaches the hook unchanged.
        return getFolderIconItemPositionImp(context, extraPadding);
    }
    /** 获得主题所定义的folder icon中的各item的位置, 允许返回null */
    protected abstract float[][] getFolderIconItemPositionImp(Context context, Float extraPadding);
    
    
    /** 获得主题所定义的folder icon接受状态的Drawables(2个), 允许返回null */
    public final Drawable[] getFolderIconAcceptingBgDrawable(Context context) {
        Drawable[] result = null;
        if (context != null) {
            // Same fill-in-place contract as getIndicatorDrawables, but with two slots.
            result = new Drawable[2];
            fillFolderIconAcceptingBgDrawableImp(context, result);
        }
        return result;
    }
    /** 获得主题所定义的folder icon接受状态的Drawables(2个), 允许返回null */
    protected abstract void fillFolderIconAcceptingBgDrawableImp(Context context, Drawable[] result);

    /** 获得主题所定义的folder指示器的Drawables, 允许返回null */
    public Drawable[] getFolderIndicatorDrawables(Context context) {
        // Not final, so a subclass may override either this method or the hook. By default it
        // yields null.
        return getFolderIndicatorDrawablesImpl(context);
    }
    /** 获得主题所定义的folder指示器的Drawables, 允许返回null */
    protected Drawable[] getFolderIndicatorDrawablesImpl(Context context) {
        return null;
    }

    /** 获得主题所定义的appdrawer指示器的Drawables, 允许返回null */
    public Drawable[] getDrawerIndicatorDrawables(Context context) {
        return getDrawerIndicatorDrawablesImpl(context);
    }
    /** 获得主题所定义的appdrawer指示器的Drawables, 允许返回null */
    protected Drawable[] getDrawerIndicatorDrawablesImpl(Context context) {
        return null;
    }

    /**
     * 获取icon 的内容属性
     */
    public float[] getIconContentParams(Context context, Integer count, Integer borderRadius) {
        return getIconContentParamsImpl(context, count, borderRadius);
    }
    
    /**
     * 获取icon 的内容属性
     */
    protected float[] getIconContentParamsImpl(Context context, Integer count, Integer borderRadius) {
        return null;
    }

    /**
     * 获取 icon 背景 bitmap
     */
    public Bitmap getIconContentBg(Context context, Integer count, Integer borderRadius) {
        return getIconContentBgImpl(context, count, borderRadius);
    }
    protected Bitmap getIconContentBgImpl(Context context, Integer count, Integer borderRadius) {
        return null;
    }

    /** 获得主题所定义的垂直全模式下选中状态的背景Drawable, 允许返回null */
    public final Drawable getAllAppsVerticalHighLightAbBgDrawable(Context context) {
        return context == null ? null : getAllAppsVerticalHighLightAbBgDrawableImp(context);
    }
    /** 获得主题所定义的垂直全模式下选中状态的背景Drawable, 允许返回null */
    protected abstract Drawable getAllAppsVerticalHighLightAbBgDrawableImp(Context context);
    
    
    /** 获得主题所定义的预览界面背景的Drawable, 允许返回null */
    public final Drawable getBgPreviewDrawable(Context context) {
        return context == null ? null : getBgPreviewDrawableImp(context);
    }
    /** 获得主题所定义的预览界面背景的Drawable, 允许返回null */
    protected abstract Drawable getBgPreviewDrawableImp(Context context);
    
    
    /** 获得主题所定义的Global Search View, 允许返回null */
    public final View getGlobalSearchView(Context context) {
        return context == null ? null : getGlobalSearchViewImp(context);
    }
    /** 获得主题所定义的Global Search View, 允许返回null */
    protected abstract View getGlobalSearchViewImp(Context context);

    /** 获得主题所定义的预览界面的所有Preview的Drawable */
    public final Drawable[][] getAllPreviewsDrawable(Context context) {
        return getAllPreviewsDrawableImpl(context);
    }
    /** 获得主题所定义的预览界面的所有Preview的Drawable */
    protected Drawable[][] getAllPreviewsDrawableImpl(Context context) {
        // Requires a non-null context, because getAllPreviewsDrawable passes it through without
        // checking.
        final Resources resources = context.getResources();
        final String packageName = context.getPackageName();
        
        // The default has five rows. Rows 0 and 2 are empty. Row 1 holds preview_1 to preview_3,
        // looked up by name in the context's package. Row 3 holds the theme's preview background,
        // which may be null. Row 4 holds a single null. A missing name makes getIdentifier return
        // 0, and getDrawable then throws Resources.NotFoundException.
        return new Drawable[][] {
                new Drawable[0],                                                            //0
                new Drawable[] {                                                            //1
                        resources.getDrawable(resources.getIdentifier("preview_1", "drawable", packageName)),
                        resources.getDrawable(resources.getIdentifier("preview_2", "drawable", packageName)),
                        resources.getDrawable(resources.getIdentifier("preview_3", "drawable", packageName))},
                new Drawable[0],                                                            //2
                new Drawable[] {                                                            //3
                        getBgPreviewDrawable(context)},
                new Drawable[] {                                                            //4
                        null}
        };
    }
    
    
    /** 获得主题所定义的桌面AppIcon中使用的字体 */
    public final Typeface getIconTextTypeface(Context context) {
        // The context is passed on without a null check.
        return getIconTextTypefaceImp(context);
    }
    protected abstract Typeface getIconTextTypefaceImp(Context context);
    
    
    public final float[][] getIconAndTestSizeScale(Context context) {
        return getIconAndTestSizeScaleImpl(context);
    }
    protected float[][] getIconAndTestSizeScaleImpl(Context context) {
        return null;
    }
    
    
    /** 判断当前主题是否支持匹配额外的(主题之外)matches key */
    public final boolean isSupportExtraMatrix(Context context, String skinType) {
        return isSupportExtraMatrixImpl(context, skinType);
    }
    /** 判断当前主题是否支持匹配额外的(主题之外)matches key */
    protected boolean isSupportExtraMatrixImpl(Context context, String skinType) {
        // By default no extra matches are supported, so every skinType, SKIN_KEYBOARD included,
        // gets false.
        return false;
    }


    /** 获得对应的主题中的解释性Drawable */
    public final Drawable getExplainDrawableExtraMatrix(Context context, String skinType) {
        return getExplainDrawableExtraMatrixImpl(context, skinType);
    }
    /** 获得对应的主题中的解释性Drawable */
    protected Drawable getExplainDrawableExtraMatrixImpl(Context context, String skinType) {
        return null;
    }
    
    
    /** 获得对应的主题中的独特的指示文字 */
    public final String getUniqueIndicationExtraMatrix(Context context, String skinType) {
        return getUniqueIndicationExtraMatrixImpl(context, skinType);
    }
    /** 获得对应的主题中的独特的指示文字 */
    protected String getUniqueIndicationExtraMatrixImpl(Context context, String skinType) {
        return null;
    }
    
    public String getPkgName(Context context) {
        // Reports the package of the given context, or null for a null context.
        return context == null ? null : context.getPackageName();
    }

    @Override
    public String getShowName(Context context) {
        // Fulfils ShowNameProvider by delegating to getShowNameImpl, which returns null unless it
        // is overridden.
        return getShowNameImpl(context);
    }
    public String getShowNameImpl(Context context) {
        return null;
    }

    public final float[] getRedDotOffset(Context context, Integer x, Integer y) {
        // The boxed x and y are auto-unboxed into the hook's int parameters, so a null for either
        // throws NullPointerException before any override runs.
        return getRedDotOffsetImpl(context, x, y);
    }
    public float[] getRedDotOffsetImpl(Context context, int x, int y) {
        return null;
    }
}
