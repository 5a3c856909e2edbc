/*
 * Keeps one shared object that reads the chosen skin package from preferences, builds a Skin for
 * it, and caches that skin's drawables, colors, text shadow values, typeface and search view so
 * launcher UI can read them through plain getters. init() fills the cache and points the protocol
 * manager at the new skin context. setNewSkin saves a package, sets a wallpaper-pending flag,
 * reruns init and refreshes the device profile. setNewSkinWallpaperIfNeed later either inserts the
 * skin's wallpaper view into the launcher window or, while the flag is set, applies the skin's
 * wallpaper bitmap on an IO thread and reports progress to an IWallPaperSetListener on the main
 * thread. Several other methods forward straight to the current skin on each call.
 */
package com.renrafen.launcher.skin;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.util.WallpaperUtils;
import com.renrafen.launcher.ana.FacebookStatistics;
import com.renrafen.launcher.ana.FirebaseStatistics;
import com.renrafen.launcher.ana.UmengStatistics;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.lib.protocol.launcher.ProtocolViewProxy;
import com.renrafen.launcher.lib.protocol.launcher.protocol.ProtocolManagerProxy;
import com.renrafen.launcher.lib.protocol.launcher.simple.DefaultProtocolViewProxy;
import com.renrafen.launcher.skin.impl.DefaultSkin;
import com.renrafen.matrix.MatrixSkins;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class SkinLoader {

    /**
     * The static field holds mainContext for the life of the process; mainContext comes from
     * LauncherApplication.getContext(), not from the Context passed to getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile SkinLoader mInstance = null;

    /**
     * Used for preferences, wallpaper changes, statistics and building skins.
     */
    private Context mainContext;
    /**
     * Replaced on every init(); all cached fields below describe whichever skin init() loaded
     * last.
     */
    private Skin skin;

    private Drawable allAppButtonD;
    private Drawable[] indicatorDs;
    private Drawable[] indicatorFolderDs;
    private Drawable[] indicatorDrawerDs;
    private Drawable hotseatBgD;
    private Drawable folderExpandBgD;
    /**
     * When set, index 0 is the folder name color and index 1 the app name color; null unless the
     * skin defines both.
     */
    private int[] folderExpandNameC;

    /**
     * Boxed so that null can mean the skin has no such resource: the create helpers leave null
     * when the skin context is null or the resource id is not positive.
     */
    private Integer workspaceIconTextC;
    private Integer workspaceIconTextShadowRadius;
    private Integer workspaceIconTextShadowOffsetX;
    private Integer workspaceIconTextShadowOffsetY;
    private Integer workspaceIconTextShadowColor;
    private Integer drawerIconTextC;

    private Drawable folderIconBgD;
    private Drawable[] folderIconAcceptingBgD;
    private Drawable allAppsVerticalHighLightAbBgD;
    private Integer allAppsVerticalHighLightTextC;
    private Typeface iconTextTypeface;

    /**
     * Filled lazily by getRedDotOffset and not cleared by init(), so it keeps the first two-value
     * result it gets.
     */
    private float[] redDotOffset;

    private View globalSearchView;
    /**
     * Same order as the names in createGlobalSearchChildIdFromSkin: text, voice, search; an entry
     * can be 0 if the skin lacks that id.
     */
    private int[] globalSearchViewChildIds;

    /**
     * Double-checked locking: the volatile field lets a thread that sees a non-null instance also
     * see it fully built, and the lock makes sure only one instance is created. The argument is
     * not used by the constructor.
     */
    public static SkinLoader getInstance(Context mContext){
        if(mInstance == null){
            synchronized (SkinLoader.class){
                if(mInstance == null){
                    mInstance = new SkinLoader(mContext);
                }
            }
        }
        return mInstance;
    }

    private SkinLoader(Context context) {
        mainContext = LauncherApplication.getContext();
        // Runs in the constructor so every getter has values from the saved skin right after the
        // first getInstance call.
        init();
    }

    /**
     * Persists the choice, marks the wallpaper as pending and loads the new skin's values into
     * this instance.
     */
    public void setNewSkin(String pkgName) {
        // Written before init() because init() reads the package name back from preferences.
        LauncherPrefs.setSkinPkgName(mainContext, pkgName);
        // Read and cleared by setNewSkinWallpaperIfNeed, which only applies a wallpaper bitmap
        // while this flag is true.
        LauncherPrefs.setNeedSetNewSkin(mainContext, true);

        MatrixSkins.setSkinEnabledFlag(mainContext, null, true);
        MatrixSkins.clearSkin(mainContext, null);

        // Reloads every cached value from the newly saved package, replacing the previous skin.
        init();
        // Comes after init() so the profile refresh runs once the new skin's values are in place.
        DeviceProfileHolder.getInstance().getDeviceProfile().refresh();
    }

    /**
     * Returns the skin's wallpaper view after adding it to the window, or null. With no view and
     * no pending flag it only calls onComplete. With the flag set it returns null at once, and the
     * wallpaper work continues in the background.
     */
    public View setNewSkinWallpaperIfNeed(final Launcher launcher, final IWallPaperSetListener listener) {
        View view = null;
        if (skin == null) return view;

        view = getWallpaperViewFromSkin();
        if (view != null) {
            FrameLayout decor = (FrameLayout) launcher.getWindow().getDecorView().getRootView();
            // Index childCount - 1 puts the view just below the last existing child, so that child
            // stays drawn above it; with 3 children it goes in at index 2.
            decor.addView(view, decor.getChildCount() - 1);
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            // No new skin is waiting, so the system wallpaper is left alone and the listener just
            // gets onComplete.
            if (!LauncherPrefs.isNeedSetNewSkin(mainContext)) {
                if (listener != null) {
                    listener.onComplete();
                }
            } else {
                // Read on the calling thread and captured for the background task.
                final String skinPkgName = LauncherPrefs.getSkinPkgName(mainContext);
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) throws Exception {
                        long startTime = System.currentTimeMillis();

                        // The same event with the same one-entry map goes to three analytics
                        // services, and only when a package name is saved.
                        if (!TextUtils.isEmpty(skinPkgName)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("pkg", skinPkgName);
                            UmengStatistics.logEventWithParams(mainContext, "skin_applyed", map);
                            FirebaseStatistics.getInstance(mainContext).logEventWithParams("skin_applyed", map);
                            FacebookStatistics.logEventWithParams(mainContext, "skin_applyed", map);
                        }

                        // A null bitmap falls back to the default wallpaper, so a skin with no
                        // wallpaper still replaces the previous skin's.
                        Bitmap bitmap = skin.getWallpaperBitmap(skin.getSkinContext());

                        if (null == bitmap) {
                            WallpaperUtils.setDefaultWallpaper(mainContext);
                        } else {
                            WallpaperUtils.setWallpaperBitmap(mainContext, bitmap);
                        }

                        // Cleared only after the wallpaper call returns; if either call throws,
                        // the flag stays set and the next call tries again.
                        LauncherPrefs.setNeedSetNewSkin(mainContext, false);
                        long time = System.currentTimeMillis() - startTime;

                        // keep the wallpaper change visible for at least 2.2 seconds
                        if (time < 2200) {
                            // Example: if the work took 500 ms, the thread sleeps a further 1700
                            // ms, so the listener sees at least 2200 ms between onStart and
                            // onSuccess.
                            Thread.sleep(2200 - time);
                        }

                        // the emitter rejects null values, so emit a non-null marker
                        e.onNext(Boolean.TRUE);
                        // Ends the stream, which reaches onComplete below on the main thread.
                        e.onComplete();
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Observer<Object>() {
                            // RxJava calls onSubscribe on the thread that calls subscribe, before
                            // subscribeOn moves the work to the IO scheduler, so onStart fires
                            // right away on the caller's thread.
                            @Override
                            public void onSubscribe(Disposable d) {
                                if (listener != null) {
                                    listener.onStart();
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                // Called once, after the wallpaper is set and the minimum delay
                                // has passed.
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onError();
                                }

                                // RxJava does not call onComplete after onError, so it is called
                                // by hand here; the listener gets onComplete on both the success
                                // and the error path.
                                onComplete();
                            }

                            @Override
                            public void onComplete() {
                                if (listener != null) {
                                    listener.onComplete();
                                }
                            }
                        });
            }
        }
        // Non-null only on the wallpaper-view path.
        return view;
    }

    /**
     * Order matters: skin must be assigned first, because every create helper below reads the skin
     * field rather than a parameter.
     */
    private void init() {
        String pkgName = LauncherPrefs.getSkinPkgName(mainContext);
        skin = Skin.createSkinByPkgName(mainContext, pkgName);
        allAppButtonD = skin.getAllAppsButtonDrawable(skin.getSkinContext());
        indicatorDs = skin.getIndicatorDrawables(skin.getSkinContext());
        indicatorFolderDs = skin.getFolderIndicatorDrawables(skin.getSkinContext());
        indicatorDrawerDs = skin.getDrawerIndicatorDrawables(skin.getSkinContext());

        hotseatBgD = skin.getHotseatBgDrawable(skin.getSkinContext());
        folderExpandBgD = skin.getFolderExpandBgDrawable(skin.getSkinContext());
        folderExpandNameC = createFolderExpandNameColorsFromSkin();

        drawerIconTextC = createDrawerIconTextColorFromSkin();
        workspaceIconTextC = createWorkspaceIconTextColorFromSkin();
        workspaceIconTextShadowRadius = createWorkspaceIconTextShadowRadiusFromSkin();
        workspaceIconTextShadowOffsetX = createWorkspaceIconTextShadowOffsetXFromSkin();
        workspaceIconTextShadowOffsetY = createWorkspaceIconTextShadowOffsetYFromSkin();
        workspaceIconTextShadowColor = createWorkspaceIconTextShadowColorFromSkin();
        folderIconBgD = skin.getFolderIconBgDrawable(skin.getSkinContext());
        folderIconAcceptingBgD = skin.getFolderIconAcceptingBgDrawable(skin.getSkinContext());

        allAppsVerticalHighLightAbBgD = skin.getAllAppsVerticalHighLightAbBgDrawable(skin.getSkinContext());
        allAppsVerticalHighLightTextC = createAllAppsVerticalHighLightTextColorFromSkin();

        iconTextTypeface = skin.getIconTextTypeface(skin.getSkinContext());

        globalSearchView = skin.getGlobalSearchView(skin.getSkinContext());
        globalSearchViewChildIds = createGlobalSearchChildIdFromSkin();

        // Points the protocol manager at the new skin context on each load, so protocol requests
        // go to the current skin.
        ProtocolManagerProxy.getInstance().init(skin.getSkinContext(),
                mainContext, SkinLoaderProtocolRequestHandler.getInstance());
    }

    /**
     * Null when the skin has no context; otherwise a proxy bound to the skin context and the
     * package name it reports.
     */
    public ProtocolViewProxy createDefaultProtocolViewProxy(){
        if(skin.getSkinContext() == null){
            return null;
        }

        return new DefaultProtocolViewProxy(mainContext,
                skin.getSkinContext(), skin.getPkgName(skin.getSkinContext()));
    }

    public float[] getIconContentParams(int designWidth, int designHeight){
        return skin.getIconContentParams(skin.getSkinContext(), designWidth, designHeight);
    }

    public Bitmap getIconBg(int designWidth, int designHeight){
        return skin.getIconContentBg(skin.getSkinContext(), designWidth, designHeight);
    }

    /**
     * False for a null skin, for DefaultSkin, or when no proxy can be made; otherwise whatever the
     * proxy's canUse reports.
     */
    public boolean hadDefaultWidget() {
        boolean hadDefault = false;
        if (skin != null) {
            if (!(skin instanceof DefaultSkin)) {
                ProtocolViewProxy widgetProxy = createDefaultProtocolViewProxy();
                if (widgetProxy != null) {
                    hadDefault = widgetProxy.canUse();
                }
            }
        }

        return hadDefault;
    }

    public View getWallpaperViewFromSkin(){
        return skin.getWallpaperView(skin.getSkinContext());
    }

    public float[][] getFolderIconItemPositionFromSkin(float size) {
        return skin.getFolderIconItemPosition(skin.getSkinContext(), size);
    }

    public Bitmap getIconBitmapFromSkin(String pkgName, Bitmap bitmap){
        // A null package name becomes an empty string before it reaches the skin.
        pkgName = (null == pkgName ? "" : pkgName);
        return skin.getAppIconBitmapByPkgName(skin.getSkinContext(), pkgName, bitmap);
    }

    public Bitmap getIconBitmapFromSkin(ComponentName componentName, Bitmap bitmap){
        return skin.getAppIconBitmapByComponentName(skin.getSkinContext(), componentName, bitmap);
    }

    /**
     * Needs both ids to be positive; if only one color is defined, the result is null instead of a
     * one-color array.
     */
    private int[] createFolderExpandNameColorsFromSkin(){
        int[] colors = null;
        if (skin != null){
            if (skin.getSkinContext() == null) return colors;
            int folderNameColorId = skin.getResourceId(Skin.ResourceType.COLOR, "folder_expand_folder_name_color");
            int appNameColorId = skin.getResourceId(Skin.ResourceType.COLOR, "folder_expand_app_name_color");
            if (folderNameColorId > 0 && appNameColorId > 0){
                // Colors come from the skin's own Resources, not the launcher's.
                colors = new int[] {skin.getResources().getColor(folderNameColorId),
                        skin.getResources().getColor(appNameColorId)};
            }
        }
        return colors;
    }

    /**
     * Same pattern as the helpers that follow: null without a skin or skin context, null when the
     * id is not positive, otherwise the value. Example: a skin that defines
     * workspace_icon_text_shadow_radius as 4 yields 4; one that does not yields null.
     */
    private Integer createWorkspaceIconTextShadowRadiusFromSkin(){
        Integer integer = null;
        if (skin != null){
            if (skin.getSkinContext() == null) return integer;
            int id = skin.getResourceId(Skin.ResourceType.INTEGER, "workspace_icon_text_shadow_radius");
            if (id > 0){
                integer = skin.getResources().getInteger(id);
            }
        }
        return integer;
    }

    private Integer createWorkspaceIconTextShadowOffsetXFromSkin(){
        Integer integer = null;
        if (skin != null){
            if (skin.getSkinContext() == null) return integer;
            int id = skin.getResourceId(Skin.ResourceType.INTEGER, "workspace_icon_text_shadow_offset_x");
            if (id > 0){
                integer = skin.getResources().getInteger(id);
            }
        }
        return integer;
    }

    private Integer createWorkspaceIconTextShadowOffsetYFromSkin(){
        Integer integer = null;
        if (skin != null){
            if (skin.getSkinContext() == null) return integer;
            int id = skin.getResourceId(Skin.ResourceType.INTEGER, "workspace_icon_text_shadow_offset_y");
            if (id > 0){
                integer = skin.getResources().getInteger(id);
            }
        }
        return integer;
    }

    private Integer createWorkspaceIconTextShadowColorFromSkin(){
        Integer color = null;
        if (skin != null){
            if (skin.getSkinContext() == null) return color;
            int id = skin.getResourceId(Skin.ResourceType.COLOR, "workspace_icon_text_shadow_color");
            if (id > 0){
                color = skin.getResources().getColor(id);
            }
        }
        return color;
    }

    /**
     * Read in init() before the shadow values, but each helper stands alone and order among them
     * does not matter.
     */
    private Integer createWorkspaceIconTextColorFromSkin(){
        Integer color = null;
        if (skin != null){
            if (skin.getSkinContext() == null) return color;
            int id = skin.getResourceId(Skin.ResourceType.COLOR, "workspace_icon_text_color");
            if (id > 0){
                color = skin.getResources().getColor(id);
            }
        }
        return color;
    }

    private Integer createDrawerIconTextColorFromSkin(){
        Integer color = null;
        if (skin != null){
            if (skin.getSkinContext() == null) return color;
            int id = skin.getResourceId(Skin.ResourceType.COLOR, "drawer_icon_text_color");
            if (id > 0){
                color = skin.getResources().getColor(id);
            }
        }
        return color;
    }

    private Integer createAllAppsVerticalHighLightTextColorFromSkin() {
        Integer color = null;
        if (skin != null) {
            if (skin.getSkinContext() == null) return color;
            int id = skin.getResourceId(Skin.ResourceType.COLOR, "all_apps_vertical_high_light_ab_color");
            if (id > 0) {
                color = skin.getResources().getColor(id);
            }
        }
        return color;
    }

    /**
     * Unlike the other helpers, the array exists once the skin context is non-null, even if every
     * entry is 0.
     */
    private int[] createGlobalSearchChildIdFromSkin() {
        int[] ids = null;
        if (skin != null) {
            if (skin.getSkinContext() == null) return ids;

            String[] res = new String[]{"global_search_text", "global_search_voice", "global_search_search"};
            ids = new int[res.length];

            for (int i = 0; i < ids.length; i++) {
                String r = res[i];
                ids[i] = skin.getResourceId(Skin.ResourceType.ID, r);
            }
        }

        return ids;
    }

    public Drawable getAllAppButtonD() {
        return allAppButtonD;
    }

    public Drawable[] getIndicatorDs() {
        return indicatorDs;
    }

    public Drawable[] getIndicatorFolderDs() {
        return indicatorFolderDs;
    }

    public Drawable[] getIndicatorDrawerDs() {
        return indicatorDrawerDs;
    }

    public Drawable getHotseatBgD(){
        return hotseatBgD;
    }

    public Drawable getFolderExpandBgD(){
        return folderExpandBgD;
    }

    public int[] getFolderExpandNameC() {
        return folderExpandNameC;
    }

    public Integer getWorkspaceIconTextC() {
        return workspaceIconTextC;
    }

    public Integer getWorkspaceIconTextShadowColor() {
        return workspaceIconTextShadowColor;
    }

    public Integer getWorkspaceIconTextShadowOffsetX() {
        return workspaceIconTextShadowOffsetX;
    }

    public Integer getWorkspaceIconTextShadowOffsetY() {
        return workspaceIconTextShadowOffsetY;
    }

    public Integer getWorkspaceIconTextShadowRadius() {
        return workspaceIconTextShadowRadius;
    }

    public Drawable getFolderIconBgD(){
        return folderIconBgD;
    }

    public Drawable[] getFolderIconAcceptingBgD() {
        return folderIconAcceptingBgD;
    }

    public Drawable getAllAppsVerticalHighLightAbBgD() {
        return allAppsVerticalHighLightAbBgD;
    }

    public Integer getAllAppsVerticalHighLightTextC() {
        return allAppsVerticalHighLightTextC;
    }

    public Typeface getIconTextTypeface() {
        return iconTextTypeface;
    }

    public float[][] getIconAndTestSizeScale(){
        return skin.getIconAndTestSizeScale(skin.getSkinContext());
    }

    public View getGlobalSearchView() {
        return globalSearchView;
    }

    public int[] getGlobalSearchViewChildIds() {
        return globalSearchViewChildIds;
    }

    /**
     * Null for an empty name. If the name matches the current skin, its preview comes from the
     * loaded skin; otherwise a separate Skin is built just for the preview, and the cached state
     * is left unchanged.
     */
    public Drawable getInstalledSkinBgPreview(String pkgName) {
        Drawable drawable = null;
        if (TextUtils.isEmpty(pkgName)) return drawable;

        if (TextUtils.equals(skin.getPkgName(skin.getSkinContext()), pkgName)) {
            drawable = skin.getBgPreviewDrawable(skin.getSkinContext());
        } else {
            Skin s = Skin.createSkinByPkgName(mainContext, pkgName);
            if (s != null) {
                drawable = s.getBgPreviewDrawable(s.getSkinContext());
            }
        }

        return drawable;
    }

    public Integer getDrawerIconTextC() {
        return drawerIconTextC;
    }

    public boolean isSupportExtraMatrix(String pkg) {
        return skin.isSupportExtraMatrix(skin.getSkinContext(), pkg);
    }

    public String getUniqueIndicationExtraMatrix(String pkg) {
        return skin.getUniqueIndicationExtraMatrix(skin.getSkinContext(), pkg);
    }

    public Drawable getExplainDrawableExtraMatrix(String pkg) {
        return skin.getExplainDrawableExtraMatrix(skin.getSkinContext(), pkg);
    }

    /**
     * Asks the skin only while the cache is null or does not hold exactly two values; once it
     * holds two, later calls return it whatever x and y are.
     */
    public float[] getRedDotOffset(Integer x, Integer y) {
        if (redDotOffset == null || redDotOffset.length != 2) {
            redDotOffset = skin.getRedDotOffset(skin.getSkinContext(), x, y);
        }

        return redDotOffset;
    }

    /**
     * No-op implementation, so callers can override just the callbacks they need.
     */
    public static class WallPaperSetListenerAdapter implements IWallPaperSetListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * On the background path the order is onStart, then onSuccess or onError, then onComplete; on
     * the immediate paths only onComplete is called.
     */
    public interface IWallPaperSetListener {
        void onStart();

        void onSuccess();

        void onError();

        void onComplete();
    }
}
