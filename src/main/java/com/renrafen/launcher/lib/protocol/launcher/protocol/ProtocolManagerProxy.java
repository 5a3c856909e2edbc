/*
 * Bridges the launcher to a ProtocolManager instance found through the skin's class loader, and
 * talks to it only by reflection via ReflectUtil. init must run first. It picks the class loader,
 * fetches the manager through its get-instance method, and hands it the request handler and both
 * contexts. onProtocolUpdate then converts an IProtocol into its skin-side counterpart and passes
 * it to the manager's notify-observers method. Both methods are synchronized on the single
 * instance, so they see the four fields consistently.
 */
package com.renrafen.launcher.lib.protocol.launcher.protocol;

import android.annotation.SuppressLint;
import android.content.Context;

import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;
import com.renrafen.launcher.lib.protocol.base.protocol.IProtocolRequestHandler;
import com.renrafen.launcher.lib.protocol.base.protocol.ProtocolManager;
import com.renrafen.launcher.lib.protocol.base.util.ReflectUtil;

public class ProtocolManagerProxy {

    /**
     * Typed as Object because the instance can belong to another class loader, where a cast to
     * this loader's ProtocolManager would throw; every call on it goes through reflection.
     */
    private Object mProtocolManager;
    private IProtocolRequestHandler mProtocolReceiver;
    private Context mSkinContext;
    private Context mLauncherContext;

    /**
     * Holder idiom: sInstance is created when ProtocolManagerProxyHelper is first initialized, on
     * the first getInstance call, and JVM class initialization makes that creation thread-safe.
     */
    public static ProtocolManagerProxy getInstance() {
        return ProtocolManagerProxyHelper.sInstance;
    }

    public static class ProtocolManagerProxyHelper {
        /**
         * The singleton keeps Contexts in fields after init, which this lint check would otherwise
         * report.
         */
        @SuppressLint("StaticFieldLeak")
        private static ProtocolManagerProxy sInstance = new ProtocolManagerProxy();
    }

    private ProtocolManagerProxy() {

    }

    /**
     * 初始化ProtocolManager的类。
     *
     * @param skinContext      皮肤的上下文
     * @param launcherContext  桌面的上下文
     */
    public synchronized void init(Context skinContext, Context launcherContext,
                                  IProtocolRequestHandler protocolReceiver) {
        // Any null argument makes init a no-op and keeps earlier state, so without a successful
        // init mProtocolManager stays null and onProtocolUpdate returns early.
        if (skinContext == null || launcherContext == null || protocolReceiver == null) {
            return;
        }

        mSkinContext = skinContext;
        mLauncherContext = launcherContext;

        // 使用皮肤引用的ProtocolManager来进行和皮肤的通信。
        ClassLoader skinClassLoader;
        // Reference equality: when the skin context is the launcher context, this class's own
        // loader is used instead of asking the context.
        if (mSkinContext == mLauncherContext) {
            skinClassLoader = getClass().getClassLoader();
        } else {
            skinClassLoader = mSkinContext.getClassLoader();
        }

        // The empty parameter-type array selects the no-argument get-instance method on the class
        // looked up by name in skinClassLoader.
        mProtocolManager = ReflectUtil.runMethod(skinClassLoader, ProtocolManager.class.getName(), ProtocolManager.METHOD_GET_INSTANCE, new Class[0]);
        mProtocolReceiver = protocolReceiver;
        // Each parameter-type array must match the target method's declared signature for the
        // reflective lookup to find it.
        ReflectUtil.runMethod(mProtocolManager, ProtocolManager.METHOD_SET_COMMUNICATION_OBJECT, new Class[]{Object.class}, mProtocolReceiver);
        ReflectUtil.runMethod(mProtocolManager, ProtocolManager.METHOD_SET_SKIN_CONTEXT, new Class[]{Context.class}, mSkinContext);
        ReflectUtil.runMethod(mProtocolManager, ProtocolManager.METHOD_SET_LAUNCHER_CONTEXT, new Class[]{Context.class}, mLauncherContext);
    }

    public synchronized void onProtocolUpdate(Context context, IProtocol protocol) {
        // Updates that arrive before init has succeeded are dropped.
        if (mProtocolManager == null || mSkinContext == null) {
            return;
        }

        // Takes the loader that actually defined the manager's class, so IProtocol is resolved in
        // the same loader as the method's parameter type.
        ClassLoader classLoader = mProtocolManager.getClass().getClassLoader();
        Object otherIProtocol;
        // A null protocol is still forwarded to the observers, as null, rather than skipped.
        if (protocol == null) {
            otherIProtocol = null;
        } else {
            otherIProtocol = protocol.createOtherProtocol(context, mSkinContext);
        }
        // The parameter type is IProtocol's counterpart in the manager's loader; the class from
        // this loader would not match the declared method.
        ReflectUtil.runMethod(mProtocolManager, ProtocolManager.METHOD_NOTIFY_OBSERVERS, new Class[]{
                ReflectUtil.getOtherClassInSame(classLoader, IProtocol.class)}, otherIProtocol);

    }

}
