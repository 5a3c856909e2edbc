/*
 * Calls methods by name through reflection, either on an object or as a static method of a class
 * loaded by name from a given class loader, and looks a class up again through another loader.
 * Both runMethod overloads first line the parameter-type array up with the arguments, taking each
 * missing type from its argument's runtime class, then find a public method with getMethod and
 * invoke it. No failure escapes: every exception is caught and null comes back, the instance form
 * logging the stack trace through Debug and the static form printing it.
 */
package com.renrafen.launcher.lib.protocol.base.util;

import android.text.TextUtils;

import com.renrafen.launcher.lib.protocol.base.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * Invokes a public method, declared or inherited, of obj's runtime class and returns its
     * result, boxed for primitives. It returns null when obj is null, when the method returns
     * void, or when any step fails. getMethod matches types exactly, so a type taken from an
     * argument must be the declared one: an int parameter needs int.class in classes, because an
     * Integer argument yields Integer.class.
     */
    public static Object runMethod(Object obj, String methodName, Class<?>[] classes, Object... args) {
        if (obj == null) {
            return null;
        }
        Object result = null;
        Exception error = null;
        try {
            // With types missing but arguments given, an all-null type array of the same length is
            // made so each slot is filled from the arguments below; with arguments missing, null
            // arguments are made to match the types.
            if (classes == null && args != null) {
                classes = new Class[args.length];
            }

            if (args == null && classes != null) {
                args = new Object[classes.length];
            }

            if (classes != null && args != null) {
                // When fewer types than arguments are given, a full-length array is built: given
                // types are kept by position and the rest come from argument classes, e.g. classes
                // {CharSequence.class} with args ("x", 5) becomes {CharSequence.class,
                // Integer.class}. A null argument with no given type leaves its slot null.
                if (classes.length < args.length) {
                    Class<?>[] tempClasses = new Class[args.length];
                    for (int i = 0; i < args.length; i++) {
                        if (tempClasses[i] == null) {
                            if (i < classes.length && classes[i] != null)
                                tempClasses[i] = classes[i];
                            else if (args[i] != null)
                                tempClasses[i] = args[i].getClass();
                            else
                                tempClasses[i] = null;
                        }
                    }
                    classes = tempClasses;
                } else {
                    // Otherwise only the null slots among the first args.length types are filled,
                    // each from the class of the argument at the same position.
                    for (int i = 0; i < args.length; i++) {
                        if (classes[i] == null) {
                            if (classes[i] != null)
                                classes[i] = classes[i];
                            else if (args[i] != null)
                                classes[i] = args[i].getClass();
                            else
                                classes[i] = null;
                        }
                    }
                }
            }


            Method method;
            // classes stays null only when args was null too, so the parameterless method is
            // looked up.
            if (classes == null) {
                method = obj.getClass().getMethod(methodName);
            } else {
                method = obj.getClass().getMethod(methodName, classes);
            }
            if (method == null) return result;
            // The receiver may be an instance of a non-public class (a skin's anonymous result
            // callback): Android calls its public methods as they are, the JVM only with the check off.
            method.setAccessible(true);
            if (args == null) {
                result = method.invoke(obj);
            } else {
                result = method.invoke(obj, args);
            }
        } catch (NoSuchMethodException e) {
            error = e;
        } catch (IllegalAccessException e) {
            error = e;
        } catch (InvocationTargetException e) {
            error = e;
        } catch (Exception e) {
            error = e;
        } finally {
            // The trace is written into memory so it can reach Debug.showLog as a string together
            // with the method name.
            if (error != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                error.printStackTrace(new PrintStream(stream));
                String trace = stream.toString();
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Debug.showLog("执行方法 \"" + methodName + "\" 失败!错误信息如下：", trace);
            }
        }
        return result;
    }


    /**
     * Static counterpart: it loads className through loader on every call, prepares types and
     * arguments as above, and invokes with a null receiver, so an instance method fails and yields
     * null. It also returns null for a null loader or an empty className.
     */
    public static Object runMethod(ClassLoader loader, String className, String methodName, Class<?>[] classes, Object... args) {
        if (loader == null) {
            return null;
        }
        Object result = null;
        try {
            if (TextUtils.isEmpty(className)) return result;
            if (classes == null && args != null) {
                classes = new Class[args.length];
            }

            if (args == null && classes != null) {
                args = new Object[classes.length];
            }

            if (classes != null && args != null) {
                if (classes.length < args.length) {
                    Class<?>[] tempClasses = new Class[args.length];
                    for (int i = 0; i < args.length; i++) {
                        if (tempClasses[i] == null) {
                            if (i < classes.length && classes[i] != null)
                                tempClasses[i] = classes[i];
                            else if (args[i] != null)
                                tempClasses[i] = args[i].getClass();
                            else
                                tempClasses[i] = null;
                        }
                    }
                    classes = tempClasses;
                } else {
                    for (int i = 0; i < args.length; i++) {
                        if (classes[i] == null) {
                            if (classes[i] != null)
                                classes[i] = classes[i];
                            else if (args[i] != null)
                                classes[i] = args[i].getClass();
                            else
                                classes[i] = null;
                        }
                    }
                }
            }


            Method method;
            if (classes == null) {
                method = loader.loadClass(className).getMethod(methodName);
            } else {
                method = loader.loadClass(className).getMethod(methodName, classes);
            }

            if (method == null) return result;
            if (args == null) {
                result = method.invoke(null);
            } else {
                result = method.invoke(null, args);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads the class with curClass's name through loader, giving that loader's view of it, which
     * may be a different Class object from curClass. Returns null on a null input or when loading
     * fails.
     */
    public static Class<?> getOtherClassInSame(ClassLoader loader, Class<?> curClass) {
        Class<?> result = null;
        if (loader != null && curClass != null) {
            try {
                result = loader.loadClass(curClass.getName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
