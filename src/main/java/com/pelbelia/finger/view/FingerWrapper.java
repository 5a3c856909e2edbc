/*
 * Drives a native GL scene that shows one selectable finger effect and swaps it when the stored
 * choice changes. The effect name lives in shared preferences through FingureUtils. handLock loads
 * the stored name, falling back to the first entry of FINGURE_PATH. onResume replaces the loaded
 * asset when the stored name differs, and onFingureNameChange replaces it on request.
 * mFingureGroupId holds the id returned by loadAsset, with -1 meaning nothing loaded, and
 * mCurrFingureName holds the name that id belongs to. Swaps run through the GL surface's
 * queueEvent, so they happen on its render thread.
 */
package com.pelbelia.finger.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.melvinia.core.JellyFishNativeWrapper;
import com.melvinia.core.utils.ConfigUtils;
import com.melvinia.core.utils.PrintUtil;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FingerWrapper extends JellyFishNativeWrapper{
    private static final String TAG = "FingerWrapper";
    /**
     * The first entry is the fallback when no name is stored.
     */
    private static final String[] FINGURE_PATH = {"fPinkRosePetal", "fColorfulStar","fStarTrail"};
    /**
     * -1 until an asset is loaded, and -1 again right after one is unloaded.
     */
    private int mFingureGroupId;
    /**
     * Empty until loadFingure runs; onResume looks for a change only once it is set.
     */
    private String mCurrFingureName = "";
    private Handler mHandler;

    public FingerWrapper(Context context, Handler handler) {
        super(context, handler);
        mFingureGroupId = -1;
        mHandler = handler;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        createScene();
    }

    @Override
    public void handLock() {
        super.handLock();
        // The effect asset is loaded after the base lock handling, not when the surface is
        // created.
        loadFingure();
    }

    @Override
    public void initSettingItem() {
        SettingItem settingItem = new SettingItem();
        settingItem.mArchiveType = "Zip";
        // The base scene points at the blankScene archive with no scene file, so the visible
        // effect comes only from loadAsset.
        settingItem.mArchiveName = ConfigUtils.getSceneZipDir(mContext) + File.separator +  "assets" + "/blankScene";
        settingItem.mSceneFile = "";
        mSettingItem = settingItem;
    }

    private void loadFingure(){
        mCurrFingureName = FingureUtils.getCurrentFingureName(mContext);
        // On first run the default is also written back, so onResume later finds a stored name to
        // compare against.
        if(TextUtils.isEmpty(mCurrFingureName)) {
            mCurrFingureName = FINGURE_PATH[0];
            FingureUtils.setCurrentFingureName(mContext,mCurrFingureName);
        }
        PrintUtil.e(TAG + "=========loadFingure==========mCurrFingureName="+mCurrFingureName);
        // Example: a stored name fStarTrail gives the path <sceneZipDir>/assets/fStarTrail.
        String path = ConfigUtils.getSceneZipDir(mContext) + File.separator + "assets"+ File.separator+ mCurrFingureName;
        mFingureGroupId = loadAsset(path);
        PrintUtil.e(TAG + "=========loadFingure==========mFingureGroupId="+mFingureGroupId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens before the first load, since there is no asset to replace yet.
        if (!TextUtils.isEmpty(mCurrFingureName)) {
            final String currFingureName = FingureUtils.getCurrentFingureName(mContext);
            PrintUtil.e(TAG + "=========onResume==========currFingureName="+currFingureName);
            PrintUtil.e(TAG + "=========onResume==========mCurrFingureName="+mCurrFingureName);
            if(!currFingureName.equals(mCurrFingureName)){
                // The swap is delayed 500 ms on the handler and then queued to the GL surface. If
                // the surface is gone by then, the change is skipped and mCurrFingureName keeps
                // the old name.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(null !=getGLSurfaceView()){
                            getGLSurfaceView().queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    // The old group is unloaded before the new one is loaded, so
                                    // only one effect asset stays loaded.
                                    if(-1 != mFingureGroupId){
                                        unloadAsset(mFingureGroupId);
                                        mFingureGroupId = -1;
                                    }
                                    String path = ConfigUtils.getSceneZipDir(mContext) + File.separator + "assets"+ File.separator+ currFingureName;
                                    mFingureGroupId = loadAsset(path);
                                    PrintUtil.e(TAG + "=========onResume==========mFingureGroupId="+mFingureGroupId);
                                    FingureUtils.setCurrentFingureName(mContext,currFingureName);
                                    mCurrFingureName = currFingureName;
                                }
                            });
                        }
                    }
                },500);
            }
        }
    }

    public void onFingureNameChange(){
            // The name is read on the calling thread and captured for the GL task. Unlike
            // onResume, this reloads without delay even when the name has not changed.
            final String currFingureName = FingureUtils.getCurrentFingureName(mContext);
            if(null !=getGLSurfaceView()){
                getGLSurfaceView().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if(-1 != mFingureGroupId){
                            unloadAsset(mFingureGroupId);
                            mFingureGroupId = -1;
                        }
                        String path = ConfigUtils.getSceneZipDir(mContext) + File.separator + "assets"+ File.separator+ currFingureName;
                        mFingureGroupId = loadAsset(path);
                        PrintUtil.e(TAG + "=========onFingureNameChange==========mFingureGroupId="+mFingureGroupId);
                        FingureUtils.setCurrentFingureName(mContext,currFingureName);
                        mCurrFingureName = currFingureName;
                    }
                });
            }
    }
}
