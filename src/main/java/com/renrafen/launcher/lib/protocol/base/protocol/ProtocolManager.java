/*
 * Singleton on the requesting side of the protocol bridge. Once both contexts and a communication
 * object are set, requestProtocolData and requestProtocolList resolve the protocol class in the
 * launcher's class loader. They then call onRequestData or onRequestList on the communication
 * object through reflection, from a dedicated worker thread. The class also keeps an observer
 * registry keyed by protocol class name. Registrations and removals are queued to that worker
 * thread, and notifyObservers delivers a protocol to every observer of its exact runtime class.
 * The registry list and each subject's observer list are touched only while this manager's lock is
 * held.
 */
package com.renrafen.launcher.lib.protocol.base.protocol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.renrafen.launcher.lib.protocol.base.Debug;
import com.renrafen.launcher.lib.protocol.base.util.ReflectUtil;

import java.util.ArrayList;
import java.util.List;

public class ProtocolManager {

    /**
     * These strings equal the names of this class's own public methods, so renaming a method must
     * keep its constant in step.
     */
    public static final String METHOD_GET_INSTANCE = "getInstance";
    public static final String METHOD_SET_SKIN_CONTEXT = "setSkinContext";
    public static final String METHOD_SET_LAUNCHER_CONTEXT = "setLauncherContext";
    public static final String METHOD_SET_COMMUNICATION_OBJECT = "setCommunicationObject";
    public static final String METHOD_NOTIFY_OBSERVERS = "notifyObservers";

    /**
     * This thread is separate from the one in IProtocolRequestHandler. The static block starts it
     * before the handler takes its looper.
     */
    static final HandlerThread sWorkerThread = new HandlerThread("launcher-protocol-skin");
    static final Handler sWorkerHandler;
    static {
        sWorkerThread.start();
        sWorkerHandler = new Handler(sWorkerThread.getLooper());
    }

    private Context mSkinContext;
    private Context mLauncherContext;

    private Object mCommunicationObject;
    /**
     * volatile so that the unsynchronized first check in getInstance sees a fully constructed
     * instance.
     */
    private static volatile ProtocolManager sInstance = null;
    private List<Subject> mSubjects = new ArrayList<>();

    /**
     * The METHOD_ constants name the methods that IProtocolRequestHandler invokes through
     * reflection, so they must stay equal to the declared method names.
     */
    public interface IProtocolDataResult {
        String METHOD_ON_SUCCESS = "onSuccess";
        String METHOD_ON_COMPLETE = "onComplete";
        String METHOD_ON_ERROR = "onError";
        public void onSuccess(IProtocol iProtocol);
        public void onComplete();
        public void onError(int code, String errorMessage);
    }

    public interface IProtocolListResult {
        String METHOD_ON_SUCCESS = "onSuccess";
        String METHOD_ON_COMPLETE = "onComplete";
        String METHOD_ON_ERROR = "onError";
        public void onSuccess(List<IProtocol> iProtocol);
        public void onComplete();
        public void onError(int code, String errorMessage);
    }

    public static ProtocolManager getInstance(){
        if(null == sInstance){
            synchronized (ProtocolManager.class){
                if(null == sInstance){
                    sInstance = new ProtocolManager();
                }
            }
        }
        return sInstance;
    }

    private ProtocolManager(){
    }

    public void setSkinContext(Context skinContext){
        mSkinContext = skinContext;
    }
    public void setLauncherContext(Context launcherContext){
        mLauncherContext = launcherContext;
    }
    public void setCommunicationObject(Object communicationObject){
        mCommunicationObject = communicationObject;
    }

    /**
     * Does nothing when either context is unset, and then the callback is never called. The
     * communication object is read when the posted task runs, not at call time, so a later
     * setCommunicationObject still applies if it lands first. A null object or a class that cannot
     * be resolved also drops the request without notice.
     */
    public void requestProtocolData(final Class<? extends IProtocol> iProtocolClass, final int action,
                                    final Bundle extra,
                                    final IProtocolDataResult iProtocolDataResult){
        if(null != mSkinContext && null != mLauncherContext)
        {
            sWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    Object communicationObject = mCommunicationObject;
                    if(null != communicationObject && null != iProtocolClass)
                    {
                        ClassLoader originClassLoader = mLauncherContext.getClassLoader();
                        Class<?> otherClass = ReflectUtil.getOtherClassInSame(originClassLoader, iProtocolClass);
                        if(null != otherClass){
                            // The parameter types mirror IProtocolRequestHandler.onRequestData.
                            // The callback travels as a plain Object so the handler can reach it
                            // across class loaders.
                            ReflectUtil.runMethod(communicationObject, IProtocolRequestHandler.METHOD_ON_REQUEST_DATA,
                                    new Class<?>[]{Context.class, Context.class, Class.class, int.class, Bundle.class, Object.class},
                                    mSkinContext, mLauncherContext, otherClass, action, extra, iProtocolDataResult);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as requestProtocolData, but it targets onRequestList and carries an
     * IProtocolListResult.
     */
    public void requestProtocolList(final Class<? extends IProtocol> iProtocolClass, final int action, final Bundle extra,
                                    final IProtocolListResult iProtocolListResult){
        if(null != mSkinContext && null != mLauncherContext)
        {
            sWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    Object communicationObject = mCommunicationObject;
                    if(null != communicationObject && null != iProtocolClass)
                    {
                        ClassLoader originClassLoader = mLauncherContext.getClassLoader();
                        Class<?> otherClass = ReflectUtil.getOtherClassInSame(originClassLoader, iProtocolClass);
                        if(null != otherClass){
                            ReflectUtil.runMethod(communicationObject, IProtocolRequestHandler.METHOD_ON_REQUEST_LIST,
                                    new Class<?>[]{Context.class, Context.class, Class.class, int.class, Bundle.class, Object.class},
                                    mSkinContext, mLauncherContext, otherClass, action, extra, iProtocolListResult);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the caller's thread, unlike registration. The lookup uses the protocol's runtime
     * class name, so an observer registered for a superclass does not receive subclass instances.
     * A protocol with no registered subject is ignored.
     */
    public synchronized void notifyObservers(IProtocol protocol){
        if(null != protocol){
            Debug.showLog("notifyObservers");
            String subjectName = protocol.getClass().getName();
            Subject subject = new Subject(subjectName);
            int index = mSubjects.indexOf(subject);
            Debug.showLog("notifyObservers index : " + index);
            if(index >= 0 && index < mSubjects.size())
            {
                mSubjects.get(index).notify(protocol);
            }
        }
    }

    /**
     * Groups observers under one class name. Two subjects are equal when their names match, and a
     * subject also equals the bare name string.
     */
    private static final class Subject{
        private String mSubject;
        private List<IProtocolObserver> mObservers;

        private Subject(String subject){
            mSubject = subject;
        }

        /**
         * Creates the list on first use, so a subject that has never had an observer returns an
         * empty list.
         */
        private List<IProtocolObserver> getObserver(){
            if(null == mObservers)
            {
                synchronized (this){
                    if(null == mObservers){
                        mObservers = new ArrayList<IProtocolObserver>();
                    }
                }
            }
            return mObservers;
        }
        @Override
        public boolean equals(Object o) {
            if(null != o)
            {
                if(o instanceof String)
                {
                    return TextUtils.equals(mSubject, (String) o);
                } else if(o instanceof Subject)
                {
                    return TextUtils.equals(((Subject) o).mSubject, mSubject);
                }
                return super.equals(o);
            }
            return false;
        }

        private void notify(IProtocol protocol){
            for(IProtocolObserver observer : mObservers)
            {
                if(null != observer)
                {
                    // Each observer receives itself as the first argument, along with the
                    // protocol.
                    observer.onUpdate(observer, protocol);
                }
            }
        }
    }

    /**
     * The observer is added only when the queued task runs on the worker thread, so a
     * notifyObservers call made before then does not reach it. Registering the same observer twice
     * for a class keeps a single entry, judged by the observer's equals.
     */
    public void registerSubject(Class<? extends IProtocol> subject, IProtocolObserver observer){
        if(null != subject && null != observer){
            registerSubject(subject.getName(), observer);
        }
    }

    private void registerSubject(final String subject, final IProtocolObserver iProtocolObserver){
        sWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized(ProtocolManager.this){
                    if(!TextUtils.isEmpty(subject) && null != iProtocolObserver)
                    {
                        // indexOf calls equals on the probe Subject, so the match is by class
                        // name. A missing name gives -1, and a new entry is then appended.
                        int index = mSubjects.indexOf(new Subject(subject));
                        Subject subjectEntry = null;

                        if(index >= 0 && index <= mSubjects.size())
                        {
                            subjectEntry = mSubjects.get(index);
                        }
                        if(null == subjectEntry){
                            subjectEntry = new Subject(subject);
                            mSubjects.add(subjectEntry);
                        }

                        List<IProtocolObserver> observers = subjectEntry.getObserver();
                        if(!observers.contains(iProtocolObserver))
                        {
                            observers.add(iProtocolObserver);
                        }
                    }
                }
            }
        });
    }

    public void unregisterSubject(Class<?> subject, IProtocolObserver observer){
        if(null != subject && null != observer){
            unregisterSubject(subject.getName(), observer);
        }
    }

    /**
     * Removal is also queued to the worker thread. For a name with no entry a throwaway Subject is
     * built, so nothing changes. Entries stay in the list even after their last observer is
     * removed.
     */
    private synchronized void unregisterSubject(final String subject, final IProtocolObserver iProtocolObserver){
        sWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized(ProtocolManager.this){
                    if(!TextUtils.isEmpty(subject) && null != iProtocolObserver)
                    {
                        int index = mSubjects.indexOf(new Subject(subject));
                        Subject subjectEntry = null;

                        if(index >= 0 && index <= mSubjects.size())
                        {
                            subjectEntry = mSubjects.get(index);
                        }
                        if(null == subjectEntry){
                            subjectEntry = new Subject(subject);
                        }
                        List<IProtocolObserver> observers = subjectEntry.getObserver();
                        if(observers.contains(iProtocolObserver))
                        {
                            observers.remove(iProtocolObserver);
                        }
                    }
                }
            }
        });
    }

    public interface IProtocolObserver{
        public void onUpdate(IProtocolObserver observer, IProtocol protocol);
    }
}
