/*
 * Loads resources, contexts and classes of another installed package by name. getPackageContext
 * builds a context whose class loader createInstance and invokeMethod then use. Both fall back to
 * the host's own loader when the two contexts passed are the same object. Caught failures are
 * printed and turned into 0 or null.
 */
package com.renrafen.launcher.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.renrafen.launcher.ana.FacebookStatistics;
import com.renrafen.launcher.ana.UmengStatistics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {
    
    /**
     * Looks the name up in the named package's own Resources. It returns 0 when the package is not
     * installed, on a RuntimeException, or when getIdentifier finds no match.
     */
    public static synchronized int getResourceId(Context context, String name, String defType, String defPackage) {
        try {
            Resources resources = context.getPackageManager()
                    .getResourcesForApplication(defPackage);
            return resources.getIdentifier(name, defType, defPackage);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取插件的context
     * @param context 当前context
     * @param newPkgName 新包名
     * @return 插件的context
     */
    public static Context getPackageContext(Context context, String newPkgName){
        Context pluginContext = null;
        if(null == context || TextUtils.isEmpty(newPkgName)) {
            return null;
        }

        // The host's own package needs no new context, so the given one is returned unchanged.
        if (context.getPackageName().equals(newPkgName)) {
            pluginContext = context;
        } else {

            try {
                // CONTEXT_INCLUDE_CODE lets the new context's class loader load that package's
                // classes; any failure leaves null.
                pluginContext = context.getApplicationContext().createPackageContext(newPkgName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pluginContext;
    }

    /**
     * 用一个字符串创建一个对象
     * @param basicContext 基本应用的context
     * @param packageContext 包应用(插件)的context
     * @param className 类名字符串
     * @return 创建的对象
     */
    public static Object createInstance(Context basicContext, Context packageContext, String className) {
        Object instance = null;
        if(null != packageContext) {
            Class<?> clazz;
            Map<String, String> reflect = new HashMap<>();
            try {
                // Compared by reference: only the very same object counts as the host.
                ClassLoader loader = basicContext == packageContext ? basicContext.getClass().getClassLoader() : packageContext.getClassLoader();
                clazz = loader.loadClass(className);
                // The success event is logged as soon as the class loads, before newInstance, so a
                // constructor that then fails still reports SUCCESS true while null is returned.
                reflect.put("SUCCESS","true");
                UmengStatistics.logEventWithParams(basicContext, "reflect_error", reflect);
                FacebookStatistics.logEventWithParams(basicContext, "reflect_error", reflect);
                // Needs an accessible no-argument constructor; otherwise the generic catch yields
                // null.
                instance = clazz.newInstance();
            } catch (ClassNotFoundException e) {
                reflect.put("SUCCESS","false");
                reflect.put("ERROR_SDK_VERSION", String.valueOf(android.os.Build.VERSION.SDK_INT));
                reflect.put("ERROR_MODEL", Build.BRAND + "___" + Build.MODEL);
                UmengStatistics.logEventWithParams(basicContext, "reflect_error", reflect);
                FacebookStatistics.logEventWithParams(basicContext, "reflect_error", reflect);
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * 反射
     *
     * @param basicContext 宿主应用的context
     * @param srcObject 源代码对象，可以为null，为null时候使用无参的方法创建一个对象
     * @param className 要反射的类名字符串
     * @param methodName 要反射的方法名字符串
     * @param params 参数列表（注意，第一个参数必须要PackageContext ！！！很重要，当处于调用流程中用源代码的context[即basicContext]、否则用插件的context[packageContext]），如果没有参数只需发送入一个packageContext就行
     * @return 反射的方法返回对象
     */
    public static Object invokeMethod(Context basicContext, Object srcObject, String className, String methodName, Object... params) {
        Object returnObject = null;
        try {
            // The first argument doubles as the package context. An empty params array throws
            // ArrayIndexOutOfBoundsException and a non-Context first argument throws
            // ClassCastException; neither is caught.
            Context packageContext = (Context) params[0];
            ClassLoader loader = basicContext == packageContext ? ReflectUtils.class.getClassLoader() : packageContext.getClassLoader();
            Class<?> clazz = loader.loadClass(className);
            if(null == srcObject) {
                srcObject = clazz.newInstance();
            }
            Class<?>[] paramsClass = new Class<?>[params.length];
            for(int i = 0; i < params.length; i++) {
                // Types come from runtime classes, so the target must declare exactly those, such
                // as Integer rather than int. A null argument throws NullPointerException here.
                paramsClass[i] = params[i].getClass();
                if (params[i] instanceof Context) {
                    // Any Context subclass is widened to Context, so target methods must declare
                    // Context parameters.
                    paramsClass[i] = Context.class;
                }
            }
            Method method = clazz.getMethod(methodName, paramsClass);
            // getMethod finds only public methods; a void method returns null, the same as a
            // failure.
            returnObject = method.invoke(srcObject, params);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return returnObject;
    }

}
