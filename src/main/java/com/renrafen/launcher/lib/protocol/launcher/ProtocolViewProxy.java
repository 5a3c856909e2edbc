/*
 * Wraps a widget view that lives in a plugin package and drives it only by reflection. The
 * constructor checks whether the named class can be loaded and sets the usable flag.
 * getProtocolView then builds the view lazily through its (Context, Context) constructor and tags
 * it with this proxy. Lifecycle calls are forwarded to the view by method name through
 * ReflectUtil. performCreate must succeed first, because start, pause, resume, stop, latticeChange
 * and getBasisInfo do nothing until it has set the created flag. Size limits read back from the
 * view go into one shared ProtocolInfo instance.
 */
package com.renrafen.launcher.lib.protocol.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.lib.protocol.base.interf.ILifeCycleController;
import com.renrafen.launcher.lib.protocol.base.util.ReflectUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * View协议代理
 */
public class ProtocolViewProxy implements ILifeCycleController {
    private ViewGroup mProtocolView;
    private Context mContext;
    /**
     * Holds the context whose class loader supplies the widget class and which is passed as the
     * first argument of the view's constructor.
     */
    private Context mSkinContext = null;
    /**
     * One instance is reused and overwritten by both performCreate and getBasisInfo, so any caller
     * holding a returned ProtocolInfo sees later updates.
     */
    private ProtocolInfo mProtocolInfo;
    private String mClassName = null;
    private boolean mIsCreated = false;
    private boolean mIsDestroyed = false;
    /**
     * Becomes true only when the constructor loads the class. It is cleared later if the skin
     * context is missing or the built object is not a ViewGroup.
     */
    private boolean mCanUse;

    /**
     * 构造方法
     * @param context 桌面的上下文
     * @param skinContext 插件的上下文
     * @param packageName 插件的包名
     * @param className 插件中协议widget的类名
     */
    public ProtocolViewProxy(Context context, Context skinContext, String packageName, String className) {
        // Stores the application context rather than the caller's context. It becomes the second
        // argument of the view's constructor.
        mContext = context.getApplicationContext();
        mProtocolInfo = new ProtocolInfo();
        mClassName = className;
        if(!TextUtils.isEmpty(mClassName)) {
            try {
                // When the plugin package is the launcher's own, the launcher's application
                // context doubles as the skin context, and this class's own loader checks the
                // class.
                if(TextUtils.equals(packageName, context.getPackageName())) {
                    mSkinContext = mContext;
                    if(getClass().getClassLoader().loadClass(mClassName) != null) {
                        mCanUse = true;
                    }
                } else {
                    mSkinContext = skinContext;
                    if(mSkinContext.getClassLoader().loadClass(mClassName) != null) {
                        mCanUse = true;
                    }
                }
            } catch (ClassNotFoundException e) {
                // A missing class leaves mCanUse false, so getProtocolView will return null.
                e.printStackTrace();
            }
        }
    }

    public boolean canUse() {
        return mCanUse;
    }

    /**
     * 得到协议View
     * */
    public final synchronized View getProtocolView(){
        // Builds the view at most once, and later calls return the cached view. If the proxy is
        // unusable and no view exists, the result is null.
        if(mProtocolView == null && mCanUse) {
            try {
                if(mSkinContext == null) {
                    mCanUse = false;
                    return null;
                }

                Class<?> viewClazz = mSkinContext.getClassLoader().loadClass(mClassName);
                if (null == viewClazz) {
                    return null;
                }
                // The plugin class must have a public (Context, Context) constructor. It receives
                // the skin context first and the launcher application context second.
                Object viewObj =  viewClazz.getConstructor(new Class[] { Context.class, Context.class }).newInstance(new Object[] { mSkinContext, mContext });
                if(viewObj instanceof ViewGroup) {
                    mProtocolView = (ViewGroup) viewObj;
                } else {
                    // An object that is not a ViewGroup disables the proxy, so later calls return
                    // null without trying again.
                    mCanUse = false;
                    return null;
                }
                if(null != mProtocolView) {
                    // Tags the view with this proxy so that code holding only the view can reach
                    // it through getTag.
                    mProtocolView.setTag(this);
                }

            } catch (InstantiationException e) {
                // Reflection failures are printed and swallowed. mProtocolView stays null while
                // mCanUse stays true, so the next call tries to build the view again.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mProtocolView;
    }

    @Override
    public void performCreate(int xLattice,int yLattice,int widthLattice,int heightLattice) {
        // Runs at most once. The created flag is set only when a view exists, and that flag gates
        // the other forwarded callbacks.
        if(!mIsCreated) {
            ReflectUtil.runMethod(mProtocolView, "performCreate", new Class[]{int.class, int.class, int.class, int.class}, xLattice, yLattice, widthLattice, heightLattice);
            if(mProtocolView != null) {
                mIsCreated = true;
                // The limits are queried with the placement's own size. For example, a 4x2
                // placement calls getMinWidthLattice(4) and getMinHeightLattice(2). The Integer
                // casts unbox, so a null result from the view would throw.
                mProtocolInfo.info = (String) ReflectUtil.runMethod(mProtocolView, "getBasisType", null);
                mProtocolInfo.minWidthLattice = (Integer) ReflectUtil.runMethod(mProtocolView, "getMinWidthLattice", new Class[]{int.class}, widthLattice);
                mProtocolInfo.maxWidthLattice = (Integer) ReflectUtil.runMethod(mProtocolView, "getMaxWidthLattice", new Class[]{int.class}, widthLattice);
                mProtocolInfo.minHeightLattice = (Integer) ReflectUtil.runMethod(mProtocolView, "getMinHeightLattice", new Class[]{int.class}, heightLattice);
                mProtocolInfo.maxHeightLattice = (Integer) ReflectUtil.runMethod(mProtocolView, "getMaxHeightLattice", new Class[]{int.class}, heightLattice);
            }
        }
    }

    @Override
    public void performStart() {
        // Does nothing before a successful performCreate. The same guard applies to pause, resume,
        // stop and latticeChange.
        if(mIsCreated) {
            ReflectUtil.runMethod(mProtocolView, "performStart", null);
        }
    }

    @Override
    public void performPause() {
        if(mIsCreated) {
            ReflectUtil.runMethod(mProtocolView, "performPause", null);
        }

    }

    @Override
    public void performResume() {
        if(mIsCreated) {
            ReflectUtil.runMethod(mProtocolView, "performResume", null);
        }

    }

    @Override
    public void performStop() {
        if(mIsCreated) {
            ReflectUtil.runMethod(mProtocolView, "performStop", null);
        }
    }

    @Override
    public void performDestroy() {
        // Unlike the other callbacks, this one does not depend on mIsCreated. It runs whenever a
        // view was built, and only once.
        if(null != mProtocolView && !mIsDestroyed) {
            mIsDestroyed = true;
            ReflectUtil.runMethod(mProtocolView, "performDestroy", null);
        }
    }

    @Override
    public void latticeChange(int oldxLattice,int oldyLattice,int oldWidthLattice,int oldHeightLattice,int xLattice,int yLattice) {
        // Passes the old position and size together with the new position.
        if(mIsCreated) {
            ReflectUtil.runMethod(mProtocolView, "latticeChange", new Class[]{int.class, int.class, int.class, int.class, int.class, int.class}, oldxLattice, oldyLattice, oldWidthLattice, oldHeightLattice, xLattice, yLattice);
        }
    }

    /**
     * 获取插件基础信息
     * */
    public ProtocolInfo getBasisInfo(int xLattice,int yLattice) {
        ProtocolInfo info;
        // Returns null until the view has been created. After that, it queries the width bounds
        // with xLattice and the height bounds with yLattice, rewrites the shared instance and
        // returns it.
        if(!mIsCreated) {
            info = null;
        } else {
            mProtocolInfo.info = (String) ReflectUtil.runMethod(mProtocolView, "getBasisType", null);
            mProtocolInfo.minWidthLattice = (Integer) ReflectUtil.runMethod(mProtocolView, "getMinWidthLattice", new Class[]{int.class}, xLattice);
            mProtocolInfo.maxWidthLattice = (Integer) ReflectUtil.runMethod(mProtocolView, "getMaxWidthLattice", new Class[]{int.class}, xLattice);
            mProtocolInfo.minHeightLattice = (Integer) ReflectUtil.runMethod(mProtocolView, "getMinHeightLattice", new Class[]{int.class}, yLattice);
            mProtocolInfo.maxHeightLattice = (Integer) ReflectUtil.runMethod(mProtocolView, "getMaxHeightLattice", new Class[]{int.class}, yLattice);
            info = mProtocolInfo;
        }
        return info;
    }

    /**
     * 插件信息
     */
    public static final class ProtocolInfo{

        public String info;//插件类型

        public int maxWidthLattice;//插件最大宽度格子数
        public int minWidthLattice;//插件最小宽度格子数

        public int maxHeightLattice;//插件最大高度格子数
        public int minHeightLattice;//插件最小高度格子数
    }
}
