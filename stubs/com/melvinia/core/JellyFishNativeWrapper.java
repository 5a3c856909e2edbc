/*
 * Stand-in for the native GL scene engine (a JNI renderer, not rebuilt here). It keeps the members the
 * live-wallpaper code calls; it draws nothing, and no asset group ever loads.
 */
package com.melvinia.core;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class JellyFishNativeWrapper implements GLSurfaceView.Renderer {
    protected Context mContext;
    protected SettingItem mSettingItem;

    public JellyFishNativeWrapper(Context context, Handler handler) {
        mContext = context;
    }

    public static class SettingItem {
        public String mArchiveType;
        public String mArchiveName;
        public String mSceneFile;
    }

    public void initSettingItem() {
    }

    /** Called once the scene is ready for assets. */
    public void handLock() {
    }

    public void createScene() {
        initSettingItem();
        handLock();
    }

    public void onResume() {
    }

    /** The stand-in renders into no surface view. */
    public GLSurfaceView getGLSurfaceView() {
        return null;
    }

    /** @return the id of the loaded asset group, or -1: the stand-in has no engine to load into. */
    public int loadAsset(String path) {
        return -1;
    }

    public void unloadAsset(int groupId) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
