/*
 * Abstract handler that answers protocol requests made through reflection. Subclasses implement
 * onRequestData and onRequestList and reply through responseData or responseList. Those reply
 * methods run on a shared background thread and convert each IProtocol into a copy built in the
 * other side's class loader. They then invoke onSuccess or onError, followed by onComplete, on the
 * callback object by name, posting each call through the subclass's runOnMainThread. The callback
 * is typed as Object and reached only through reflection.
 */
package com.renrafen.launcher.lib.protocol.base.protocol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.renrafen.launcher.lib.protocol.base.Debug;
import com.renrafen.launcher.lib.protocol.base.util.ReflectUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class IProtocolRequestHandler {
    /**
     * These names must match the abstract methods below, because ProtocolManager looks them up by
     * name and parameter types.
     */
    static final String METHOD_ON_REQUEST_DATA = "onRequestData";
    static final String METHOD_ON_REQUEST_LIST = "onRequestList";

    /**
     * The static block starts the thread before sWorkerHandler is initialized. Static initializers
     * run in textual order, so getLooper sees a running thread. One thread serves every handler
     * instance.
     */
    static final HandlerThread sWorkerThread = new HandlerThread("launcher-protocol");
    static {
        sWorkerThread.start();
    }
    static final Handler sWorkerHandler = new Handler(sWorkerThread.getLooper());

    public abstract void onRequestData(final Context skinContext, final Context launcherContext,
                                       final Class<? extends IProtocol> skinProtocolClass,
                                       final int action,
                                       final Bundle extra,
                                       final Object iProtocolResult);

    public abstract void onRequestList(final Context skinContext, final Context launcherContext,
                                       final Class<? extends IProtocol> skinProtocolClass,
                                       final int action,
                                       final Bundle extra,
                                       final Object iProtocolsResult);

    /**
     * When success is true, iProtocolResult must not be null, because its class loader is read to
     * find the IProtocol type that onSuccess expects. A null iProtocol yields a null onSuccess
     * argument.
     */
    public final void responseData(final Context skinContext, final Context launcherContext,
                                   final boolean success,
                                   final int code,
                                   final String message,
                                   final IProtocol iProtocol,
                                   final Object iProtocolResult){
        sWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                Debug.showLog("responseData " + iProtocol);
                if (success) {
                    final Class<?> otherIProtocolClass = ReflectUtil.getOtherClassInSame(
                            iProtocolResult.getClass().getClassLoader(), IProtocol.class);
                    // Runs on the worker thread before anything is posted to the main thread, so
                    // the copy is complete when onSuccess receives it.
                    final Object result = iProtocol == null ? null : iProtocol.createOtherProtocol(launcherContext, skinContext);
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ReflectUtil.runMethod(iProtocolResult,
                                    ProtocolManager.IProtocolDataResult.METHOD_ON_SUCCESS,
                                    new Class<?>[]{otherIProtocolClass}, result);
                        }
                    });
                } else {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ReflectUtil.runMethod(iProtocolResult,
                                    ProtocolManager.IProtocolDataResult.METHOD_ON_ERROR,
                                    new Class<?>[]{int.class, String.class},
                                    code, message);
                        }
                    });
                }

                // onComplete is posted after onSuccess or onError, so it follows them whenever
                // runOnMainThread keeps posting order.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ReflectUtil.runMethod(iProtocolResult,
                                ProtocolManager.IProtocolDataResult.METHOD_ON_COMPLETE, new Class<?>[]{});
                    }
                });
            }
        });
    }

    /**
     * A null or empty list gives an empty result. Null entries are skipped, and an entry whose
     * conversion fails adds null, so the result can be shorter than the input but never longer.
     */
    public final void responseList(final Context skinContext, final Context launcherContext,
                                   final boolean success,
                                   final int code,
                                   final String message,
                                   final List<IProtocol> iProtocols,
                                   final Object iProtocolsResult){
        sWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    final List<Object> result = new ArrayList<>();
                    if (iProtocols != null && !iProtocols.isEmpty()) {
                        for (IProtocol protocol : iProtocols) {
                            if (protocol != null) {
                                result.add(protocol.createOtherProtocol(launcherContext, skinContext));
                            }
                        }
                    }
                    // onSuccess is looked up with the List type as seen from the callback's class
                    // loader, to match IProtocolListResult.onSuccess(List).
                    final Class<?> otherListClazz = ReflectUtil.getOtherClassInSame(
                            iProtocolsResult.getClass().getClassLoader(), List.class);
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ReflectUtil.runMethod(iProtocolsResult,
                                    ProtocolManager.IProtocolListResult.METHOD_ON_SUCCESS
                                    , new Class<?>[]{otherListClazz}, result);
                        }
                    });
                } else {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ReflectUtil.runMethod(iProtocolsResult,
                                    ProtocolManager.IProtocolListResult.METHOD_ON_ERROR, new Class<?>[]{
                                            int.class, String.class}, code, message);
                        }
                    });
                }

                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ReflectUtil.runMethod(iProtocolsResult,
                                ProtocolManager.IProtocolListResult.METHOD_ON_COMPLETE, new Class<?>[]{});
                    }
                });
            }
        });
    }

    /**
     * Subclasses decide which thread delivers callbacks, and every result callback goes through
     * here.
     */
    protected abstract void runOnMainThread(Runnable runnable);

    /**
     * Uses the same worker queue as the reply methods, so tasks posted here and replies run one at
     * a time in posting order.
     */
    protected void runOnWorkerThread(Runnable runnable) {
        sWorkerHandler.post(runnable);
    }
}
