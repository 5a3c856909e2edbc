/*
 * Drives the first-run flow. onCreate starts loading skins in the background and shows the loading
 * screen. The fragments then report numbered steps through onStepChanged: 1 shows the consent
 * screen, 2 the permission screen, and 3 tries to finish. Skin loading and step 3 can complete in
 * either order, and both set the shared fields skinsLoaded, skinSelection and step. Both call
 * advance, which acts only once both are done. If there is any expand or package skin, the style
 * picker is shown; otherwise the default skin's wallpaper is applied when it has a bitmap, and the
 * activity finishes.
 */
package com.renrafen.launcher.first;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.dev.base.life.LifecycleTransformers;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.apps.AppEntry;
import com.renrafen.launcher.apps.AppQueryFilter;
import com.renrafen.launcher.apps.AppRepository;
import com.renrafen.launcher.common.BaseRxActivity;
import com.renrafen.launcher.first.fragments.ApplyPermissionFragment;
import com.renrafen.launcher.first.fragments.GDPRFragment;
import com.renrafen.launcher.first.fragments.LoadingFragment;
import com.renrafen.launcher.first.fragments.StyleSelectFragment;
import com.renrafen.launcher.rx.EmptyObserver;
import com.renrafen.launcher.util.WallpaperUtils;
import com.renrafen.launcher.skin.Skin;
import com.renrafen.launcher.view.LauncherPreviewView;
import com.stats.tracker.PageTracker;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FirstActivity extends BaseRxActivity implements FirstStepListener {

    /**
     * Set when skin loading succeeds and also when it fails; advance waits for it.
     */
    private boolean skinsLoaded = false;
    /**
     * Null until loading completes, and null again after a loading error.
     */
    private SkinSelection skinSelection;
    /**
     * The last step reported through onStepChanged; advance proceeds only at 3.
     */
    private int step = 0;
    /**
     * Set to this activity in onCreate and used by the page tracker and the wallpaper call.
     */
    private FirstActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.activity = this;
        // Loading starts before the first fragment is shown, so it runs alongside the intro
        // animation and the consent steps.
        loadSkins();
        showLoadingFragment();
    }

    private void showLoadingFragment() {
        String tag = LoadingFragment.class.getName();
        Fragment fragment = new LoadingFragment();
        // replace leaves only the loading fragment in the content container.
        // commitAllowingStateLoss lets the commit go through even after the activity state is
        // saved, at the cost of losing the change on restore; every show method here commits this
        // way.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, tag)
                .commitAllowingStateLoss();
    }

    private void showGdprFragment() {
        String tag = GDPRFragment.class.getName();
        FragmentManager manager = getSupportFragmentManager();
        // Removing an earlier instance in the same transaction keeps a single consent fragment if
        // step 1 is reported twice.
        Fragment fragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment != null) {
            if (fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        fragment = new GDPRFragment();
        // add rather than replace keeps the loading fragment in the container underneath.
        transaction.add(android.R.id.content, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    private void showPermissionFragment() {
        String tag = ApplyPermissionFragment.class.getName();
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment != null) {
            if (fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        // The consent fragment is dropped in the same transaction that adds the permission
        // fragment, once its step is done.
        Fragment gdprFragment = manager.findFragmentByTag(GDPRFragment.class.getName());
        if (gdprFragment != null) {
            transaction.remove(gdprFragment);
        }
        fragment = new ApplyPermissionFragment();
        transaction.add(android.R.id.content, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    public void showStyleSelectFragment() {
        String tag = StyleSelectFragment.class.getName();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        StyleSelectFragment fragment = new StyleSelectFragment();
        // The selection is handed over before commit; when called from advance, it is non-null and
        // holds at least one skin.
        fragment.setSkinSelection(skinSelection);
        // replace clears the loading and permission fragments from the content container.
        transaction.replace(android.R.id.content, fragment, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commitAllowingStateLoss();
    }

    private void loadSkins() {
        // Builds the SkinSelection from three sources. Usable skins from createExpandSkin are
        // stored as expand skins. Installed apps declaring LAUNCHER_SKIN meta-data are stored as
        // package skins.
        Observable.create(e -> {
            SkinSelection skinSelection = new SkinSelection();
            Context context = getApplicationContext();

            Skin defaultSkin = Skin.createDefaultSkin(context);
            // The default skin is set before any other source is read, whatever the later sources
            // yield.
            skinSelection.setDefaultSkin(new LauncherPreviewView.SkinPreview(defaultSkin));

            List<Skin> expandSkins = Skin.createExpandSkin(context);
            if (expandSkins != null) {
                for (int i = 0; i < expandSkins.size(); i++) {
                    Skin skin = expandSkins.get(i);
                    // Null entries and skins whose canUse is false are dropped.
                    if (skin != null) {
                        if (skin.canUse()) {
                            skinSelection.addExpandSkin(new LauncherPreviewView.SkinPreview(skin));
                        }
                    }
                }
            }

            PackageManager mPackageManager = context.getPackageManager();
            List<AppEntry> apps = AppRepository.getInstance(context).queryApps(null, AppQueryFilter.getDefault());

            for (AppEntry app : apps) {
                if (app != null && app.getComponentName() != null) {
                    String packageName = app.getComponentName().getPackageName();
                    if (!TextUtils.isEmpty(packageName)) {
                        ApplicationInfo appInfo = null;
                        try {
                            // A lookup that throws skips only that app rather than failing the
                            // whole load.
                            appInfo = mPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        } catch (Throwable ignore) {
                            continue;
                        }
                        if (appInfo != null) {
                            // The launcher's own package is never offered as a skin.
                            if (!TextUtils.equals("com.renrafen.launcher", packageName)) {
                                if (hasSkinMetaData(appInfo)) {
                                    if(!LauncherApplication.getConfig().isBlocked(packageName)){
                                        LauncherPreviewView.SkinPreview skinPreview = new LauncherPreviewView.SkinPreview(Skin.createSkinByPkgName(context, packageName));
                                        // The first non-blocked skin package, in the order
                                        // queryApps returns them, becomes the chosen skin; later
                                        // ones are only added to the list.
                                        if (!skinSelection.hasChosenSkin()) {
                                            skinSelection.setChosenSkin(skinPreview);
                                        }
                                        skinSelection.addPackageSkin(skinPreview);
                                    }
                                }
                            }
                        }
                    }

                }
            }

            if (!skinSelection.hasAnySkin() && !skinSelection.hasChosenSkin()) {
                skinSelection.chooseDefaultSkin();
            }

            // No result is delivered once the subscription has been disposed.
            if (!e.isDisposed()) {
                e.onNext(skinSelection);
                e.onComplete();
            }
        }).compose(LifecycleTransformers.schedulers())
                .compose(getLifecycleHelper().untilDestroy())
                .subscribe(new EmptyObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The emitter sends only a SkinSelection, so this cast matches what is
                        // emitted.
                        onSkinsLoaded(((SkinSelection) o));
                    }

                    public void onSkinsLoaded(SkinSelection skinSelection) {
                        FirstActivity.this.skinSelection = skinSelection;
                        skinsLoaded = true;
                        FirstActivity.this.advance();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed load still counts as loaded, with a null selection, so advance
                        // can still finish. If step 3 has already arrived, skinSelection is null,
                        // the else branch runs, and finish() is called at once.
                        skinsLoaded = true;
                        FirstActivity.this.skinSelection = null;
                        advance();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this.activity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(this.activity);
    }

    /**
     * The back press is swallowed and super is not called, so the user cannot leave partway
     * through the flow.
     */
    @Override
    public void onBackPressed() {
        // prevent back press
    }

    @Override
    public void onStepChanged(int nextStep) {
        // step is stored before the switch so that advance in case 3 sees the value 3.
        this.step = nextStep;
        switch (nextStep) {
            case 1:
                showGdprFragment();
                break;
            case 2:
                showPermissionFragment();
                break;
            case 3:
                // Step 3 may arrive before or after skins load; whichever comes second does the
                // real work.
                advance();
                break;
            // Any other step value only updates step.
            default:
                break;
        }
    }


    private void advance() {
        // For example, if step 3 arrives while skins are still loading, this does nothing;
        // onSkinsLoaded later calls it again and it proceeds.
        if (step == 3 && skinsLoaded) {
            if (skinSelection != null && skinSelection.hasAnySkin()) {
                showStyleSelectFragment();
            } else {
                // Without any expand or package skin, the default wallpaper is applied only when
                // the default skin has a bitmap.
                if (skinSelection != null && skinSelection.getDefaultSkin() != null && skinSelection.getDefaultSkin().getWallpaperBitmap() != null) {
                    //set first wallpaper
                    Observable.create(e ->{
                                WallpaperUtils.setWallpaperBitmap(activity, skinSelection.getDefaultSkin().getWallpaperBitmap());
                                e.onComplete();
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>(){
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object value) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            finish();
                        }

                        @Override
                        public void onComplete() {
                            finish();
                        }
                    });
                }else{
                    // With no selection or no wallpaper bitmap, the activity closes immediately.
                    finish();
                }
                // Zero enter and exit resources request no transition animation.
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Only the presence of the LAUNCHER_SKIN key matters, not its value.
     */
    private boolean hasSkinMetaData(ApplicationInfo appInfo) {
        return appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey("LAUNCHER_SKIN");
    }

}
