/*
 * Defines a data object that can be rebuilt inside another class loader. createOtherProtocol loads
 * the class of the same name through the skin context's loader and constructs it with that
 * context. It then hands the new object this object's createJson output and getVersion, so that
 * its revertJson restores the state. Subclasses supply that serialization pair and the version
 * info, and the nested builder wraps a Bundle that carries extra arguments.
 */
package com.renrafen.launcher.lib.protocol.base.protocol;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class IProtocol {

    public static final int ACTION_DATA = 0X000001;
    public static final int ACTION_CLICK = 0X000002;
    public static final int ACTION_LONG_CLICK = 0X000003;

    private int mAction = ACTION_DATA;

    public IProtocol(Context context){

    }

    /**
     * Returns null when either context is null or when any step throws. Examples are a class
     * missing from the skin loader, or one that lacks a public (Context) constructor or a public
     * revertJson(String, int), since getConstructor and getMethod only see public members.
     */
    public final Object createOtherProtocol(Context launcherContext, Context skinContext){
        if(null != launcherContext && null != skinContext){
            try {
                launcherContext.getClassLoader();
                Method method = null;
                Object other = null;
                String name = this.getClass().getName();
                ClassLoader otherClassLoader = skinContext.getClassLoader();
                if(null != otherClassLoader)
                {
                    Class<?> clazz = null;
                    if (!TextUtils.isEmpty(name)) {
                        clazz = otherClassLoader.loadClass(name);
                        if(null != clazz){
                            Constructor<?> c = clazz.getConstructor(Context.class);
                            if(null != c)
                            {
                                other = c.newInstance(skinContext);
                                method = clazz.getMethod("revertJson",
                                        String.class, int.class);
                                if(null != method)
                                {
                                    // The counterpart is returned only after revertJson has run,
                                    // so callers receive a populated object.
                                    method.invoke(other, createJson(), getVersion());
                                }
                            }
                        }
                    }
                }
                return other;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public abstract String createJson();

    public abstract void revertJson(String json, int version);

    public abstract String getVersionInfo();
    public abstract int getVersion();

    public abstract static class IProtocolBuilder{
        private Bundle mBundle;

        protected IProtocolBuilder(){
            mBundle = new Bundle();
        }

        /**
         * A null bundle is replaced by an empty one, so getBundle and build never return null.
         */
        protected IProtocolBuilder(Bundle bundle){
            if(null == bundle)
                bundle = new Bundle();
            mBundle = bundle;
        }

        protected Bundle getBundle(){
            return mBundle;
        }

        /**
         * Returns the same Bundle the builder holds, not a copy, so later changes made through
         * getBundle show in the built result.
         */
        public final Bundle build(){
            return mBundle;
        }
    }
}
