/*
 * Chooses and loads a launcher theme ("skin") by package name and exposes its visual elements. The
 * static factory tries a chain of theme kinds in a fixed order and uses the first that matches. If
 * nothing matches, or the match has no theme object, it falls back to a default skin. Each
 * instance builds its theme context and theme object once, in the constructor. Every element
 * getter then goes through one reflective call, passing a method name string to the subclass. A
 * process-wide SkinFactory can supply both the fallback default and extra skins.
 */
package com.renrafen.launcher.skin;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.renrafen.launcher.lib.protocol.launcher.protocol.ProtocolManagerProxy;
import com.renrafen.launcher.skin.impl.DefaultSkin;
import com.renrafen.launcher.skin.impl.InnerApkSkin;
import com.renrafen.launcher.skin.impl.InnerCodeApk;
import com.renrafen.launcher.skin.impl.InstallApk;
import com.priletix.launcher.ShowNameProvider;

import java.util.List;

public abstract class Skin implements ShowNameProvider{

    private Context mainContext;

    /**
     * 主题包名
     */
    private String pkgName;


    /**
     * 主题的上下文
     */
    private Context skinContext;

    protected abstract Context createSkinContext();

    /**
     * 主题
     */
    private Object skinInstance;

    protected abstract Object createSkinInstance();

    /**
     * 找主题那个之前的资源id时使用,传入需要找到的协商的资源以及资源的类型
     */
    public abstract int getResourceId(ResourceType type, String s);

    public abstract String getSavePkgName(Context context);

    /**
     * Static, so one factory is shared by every skin. It must be set before skins are created for
     * its default skin to be used in place of DefaultSkin.
     */
    private static SkinFactory mSkinFactory;

    public static void setSkinFactory(SkinFactory skinFactory) {
        mSkinFactory = skinFactory;
    }

    // 不可用时退回默认主题
    public static Skin createSkinByPkgName(Context mainContext, String pkgName) {
        Skin skin = null;

        // The order of checks decides the kind when several match: default first, then
        // InnerCodeApk, InnerApkSkin and InstallApk, with the first match winning. For example, a
        // package that only InstallApk recognises, but whose createSkinInstance returns null,
        // fails canUse and ends up as the factory's default or a plain DefaultSkin.
        if (DefaultSkin.isThisTheme(mainContext, pkgName)) {
            skin = createReallyDefaultSkin(mainContext);
        } else {
            if (InnerCodeApk.isThisTheme(mainContext, pkgName)) {
                skin = new InnerCodeApk(mainContext, pkgName, "");
            } else if (InnerApkSkin.isThisTheme(mainContext, pkgName)) {
                skin = new InnerApkSkin(mainContext, pkgName);
            } else if (InstallApk.isThisTheme(mainContext, pkgName)) {
                skin = new InstallApk(mainContext, pkgName);
            }
            if (skin == null || !skin.canUse()) {
                skin = createReallyDefaultSkin(mainContext);
            }
        }
        return skin;
    }

    private static Skin createReallyDefaultSkin(Context mainContext){
        Skin skin = null;
        // The factory result may be null too. In that case a DefaultSkin is built, so this method
        // never returns null.
        if (mSkinFactory ==  null){
            skin =  null;
        } else {
            skin = mSkinFactory.createDefaultSkin(mainContext);
        }
        if (skin == null){
            skin = new DefaultSkin(mainContext);
        }
        return skin;
    }

    /**
     * Repeats the selection in createSkinByPkgName, but reports failure instead of falling back.
     * Default packages count as usable without any construction. Building the candidate runs its
     * constructor, which includes the ProtocolManagerProxy initialisation.
     */
    public static boolean skinCanUse(Context mainContext, String pkgName) {
        boolean ret = true;
        Skin skin = null;
        if (!DefaultSkin.isThisTheme(mainContext, pkgName)) {
            if (InnerCodeApk.isThisTheme(mainContext, pkgName)) {
                skin = new InnerCodeApk(mainContext, pkgName, "");
            } else if (InnerApkSkin.isThisTheme(mainContext, pkgName)) {
                skin = new InnerApkSkin(mainContext, pkgName);
            } else if (InstallApk.isThisTheme(mainContext, pkgName)) {
                skin = new InstallApk(mainContext, pkgName);
            }

            if(skin == null || !skin.canUse()){
                ret = false;
            }
        }

        return ret;
    }

    public static Skin createDefaultSkin(Context mainContext) {
        // Uses the host app's own package name as the theme name, so the result goes through the
        // same chain and fallback as any other package.
        return createSkinByPkgName(mainContext.getApplicationContext(), mainContext.getPackageName());
    }

    public static List<Skin> createExpandSkin(Context mainContext){
        List<Skin> skins = null;
        if (mSkinFactory != null){
            // Returns whatever the factory gives. The result is null when no factory has been set.
            skins =  mSkinFactory.createExpandSkins(mainContext.getApplicationContext());
        }
        return  skins;
    }

    public Context getMainContext() {
        return mainContext;
    }

    public Context getSkinContext() {
        return skinContext;
    }

    public Object getSkinInstance() {
        return skinInstance;
    }

    public String getPkgName(Context mainContext) {
        return pkgName;
    }


    /**
     * The constructor calls init, which calls the abstract create methods. Under Java rules these
     * subclass overrides run before the subclass's own field initialisers and constructor body, so
     * they must not rely on subclass fields.
     */
    public Skin(Context mainContext, String pkgName) {
        this.mainContext = mainContext;
        this.pkgName = pkgName;
        this.init();
    }

    private void init() {
        // skinContext is assigned before createSkinInstance runs, so that method can already read
        // getSkinContext(). The protocol manager is then initialised with both contexts.
        skinContext = createSkinContext();
        skinInstance = createSkinInstance();
        ProtocolManagerProxy.getInstance().init(skinContext, mainContext, SkinLoaderProtocolRequestHandler.getInstance());
    }

    /**
     * android reflect
     */
    protected abstract Object getSkinElementByReflect(Context mainContext, Context skinContext, Object skinInstance, String methodName, Object... args);

    //get element function
    public Drawable getAllAppsButtonDrawable(Context appContext) {
        // Each element getter passes the theme method's name as a string and casts the result. A
        // return value of the wrong type causes a ClassCastException here. A null return passes
        // straight through to the caller.
        return (Drawable) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getAllAppsButtonDrawable", appContext);
    }

    public Bitmap getAppIconBitmapByPkgName(Context appContext,String strategyIconResName,Bitmap prepareIcon){
        return (Bitmap) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getAppIconBitmapByPkgName", appContext,strategyIconResName,prepareIcon);
    }

    public Bitmap getAppIconBitmapByComponentName(Context appContext,ComponentName componentName,Bitmap tempIconBitmap){
        return (Bitmap) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getAppIconBitmapByComponentName", appContext,componentName,tempIconBitmap);
    }
    public Drawable[] getIndicatorDrawables(Context appContext) {
        return (Drawable[]) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getIndicatorDrawables", appContext);
    }

    public Drawable getHotseatBgDrawable(Context appContext){
        return (Drawable) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getHotseatBgDrawable", appContext);
    }

    public Bitmap getWallpaperBitmap(Context appContext){
        return (Bitmap) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getWallpaperBitmap", appContext);
    }

    public View getWallpaperView(Context appContext){
        return (View) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getWallpaperView", appContext);
    }

    public Drawable getFolderExpandBgDrawable(Context appContext){
        return (Drawable) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getFolderExpandBgDrawable", appContext);
    }

    public Drawable getFolderIconBgDrawable(Context appContext){
        return (Drawable) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getFolderIconBgDrawable", appContext);
    }


    public float[][] getFolderIconItemPosition(Context appContext, Float size){
        return (float[][]) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getFolderIconItemPosition", appContext,size);
    }

    public Drawable[] getFolderIconAcceptingBgDrawable(Context appContext){
        return (Drawable[]) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getFolderIconAcceptingBgDrawable", appContext);
    }

    public Drawable[] getFolderIndicatorDrawables(Context appContext) {
        return (Drawable[]) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getFolderIndicatorDrawables", appContext);
    }

    public Drawable[] getDrawerIndicatorDrawables(Context appContext) {
        return (Drawable[]) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getDrawerIndicatorDrawables", appContext);
    }

    public float[] getIconContentParams(Context appContext, Integer originDrawableWidth, Integer originDrawableHeight) {
        return (float[]) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getIconContentParams", appContext,originDrawableWidth,originDrawableHeight);
    }

    public Bitmap getIconContentBg(Context appContext, Integer originDrawableWidth, Integer originDrawableHeight) {
        return (Bitmap) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getIconContentBg", appContext,originDrawableWidth,originDrawableHeight);
    }

    public float[] getRedDotOffset(Context appContext,Integer originDrawableWidth, Integer originDrawableHeight){
        //暂时不实现
        return null;
    }

    public Drawable getAllAppsVerticalHighLightAbBgDrawable(Context appContext){
        return (Drawable) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getAllAppsVerticalHighLightAbBgDrawable", appContext);
    }

    public Drawable getBgPreviewDrawable(Context appContext) {
        return (Drawable) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getBgPreviewDrawable", appContext);
    }

    public Drawable[][] getAllPreviewsDrawable(Context appContext) {
        return (Drawable[][]) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getAllPreviewsDrawable", appContext);
    }

    public View getGlobalSearchView(Context appContext){
        return (View) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getGlobalSearchView", appContext);
    }

    public Typeface getIconTextTypeface(Context appContext){
        return (Typeface) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getIconTextTypeface", appContext);
    }

    public boolean isSupportExtraMatrix(Context context, String pkgName){
        // Unlike the other getters, this one turns a null reflective result into false, so callers
        // always get a plain boolean.
        Boolean ret = (Boolean) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "isSupportExtraMatrix", context, pkgName);
        if(ret == null){
            ret = false;
        }
        return ret;
    }

    public Drawable getExplainDrawableExtraMatrix(Context context, String pkgName){
        return (Drawable) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getExplainDrawableExtraMatrix", context, pkgName);
    }

    public String getUniqueIndicationExtraMatrix(Context context, String pkgName){
        return (String) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getUniqueIndicationExtraMatrix", context, pkgName);
    }

    public float[][] getIconAndTestSizeScale(Context context){
        return (float[][]) getSkinElementByReflect(getMainContext(), getSkinContext(), skinInstance, "getIconAndTestSizeScale", context);
    }

    public Resources getResources() {
        // Resources come from the theme's context, not the host's, so ids must be valid within the
        // theme package.
        return this.getSkinContext().getResources();
    }

    /**
     * A skin is usable exactly when createSkinInstance produced a non-null object. Both factory
     * methods use this check to decide on the fallback.
     */
    public boolean canUse() {
        if (getSkinInstance() == null) {
            return false;
        }
        return true;
    }

    /**
     * Each constant carries the lowercase type name that Android uses in resource references, for
     * example DRAWABLE carries "drawable". getResourceId receives it along with the resource name.
     */
    public enum ResourceType {
        LAYOUT("layout"),
        BOOL("bool"),
        ID("id"),
        COLOR("color"),
        INTEGER("integer"),
        STRING("string"),
        DRAWABLE("drawable"),
        DIMEN("dimen"),
        FONT("font");

        private String name;

        public String getName() {
            return name;
        }

        ResourceType(String name) {
            this.name = name;
        }
    }

    /**
     * createDefaultSkin may return null, which leads to a plain DefaultSkin. createExpandSkins is
     * given the application context.
     */
    public interface SkinFactory {
        Skin createDefaultSkin(Context sourceContext);
        List<Skin> createExpandSkins(Context sourceContext);
    }
}
