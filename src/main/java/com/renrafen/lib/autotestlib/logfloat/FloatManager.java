/*
 * Manages one overlay window that lists log entries. showLog creates the FloatView on demand, adds
 * it to the WindowManager and appends the entry. removeFloatView detaches the view and clears the
 * reference, so the next showLog builds a fresh view with an empty list. Both methods post their
 * work to the main thread, because views may only be touched there, and posts run in call order.
 * The static helpers check and request the overlay permission.
 */
package com.renrafen.lib.autotestlib.logfloat;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import com.renrafen.lib.autotestlib.LogBean;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FloatManager {

    private Context mContext;
    /**
     * Built on the first successful view creation and reused for later windows.
     */
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Null means no window is attached. It is read and written only inside main-thread posts.
     */
    private FloatView mFloatView;
    /**
     * Cached from the first context that asks for it.
     */
    private WindowManager mWindowManager;

    public FloatManager(Context context) {
        mContext = context;
    }

    public void showLog(final Context context, final LogBean logBean) {
        Handler handler = new Handler(Looper.getMainLooper()); //放置到主线程中执行
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mFloatView == null) {
                    try {
                        WindowManager windowManager = getWindowManager(context);
                        // Screen width in pixels; it sizes the window below.
                        int w = windowManager.getDefaultDisplay().getWidth();
                        mFloatView = new FloatView(context, FloatManager.this);
                        if (mLayoutParams == null) {
                            mLayoutParams = new WindowManager.LayoutParams();
                            // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY;
                            // older versions use TYPE_PHONE.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                            } else {
                                mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                            }
                            mLayoutParams.format = PixelFormat.RGBA_8888;
                            // The overlay never takes key focus, so input keeps going to the app
                            // underneath.
                            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                            mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                            // A square two thirds of the screen width: on a 1080 px wide screen
                            // the window is 720 by 720, at the top-left corner.
                            mLayoutParams.width = w * 2 / 3;
                            mLayoutParams.height = w * 2 / 3;
                            mLayoutParams.x = 0;
                            mLayoutParams.y = 0;
                        }
                        // If adding fails, for example without overlay permission, the catch
                        // resets mFloatView, so the next showLog tries again and this entry is
                        // dropped.
                        windowManager.addView(mFloatView, mLayoutParams);
                    } catch (Exception e) {
                        mFloatView = null;
                        e.printStackTrace();
                    }
                }
                if (mFloatView != null) {
                    mFloatView.addLog(logBean);
                }
            }
        });
    }

    public void removeFloatView(final Context context) {
        Handler handler = new Handler(Looper.getMainLooper()); //放置到主线程中执行
        handler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mFloatView != null) {
                        WindowManager windowManager = getWindowManager(context);
                        windowManager.removeView(mFloatView);
                        // Clearing the reference makes the next showLog create a new, empty view.
                        mFloatView = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Can return null if getSystemService throws. The null then fails inside showLog's try block
     * and is caught there.
     */
    private WindowManager getWindowManager(Context context) {
        try {
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mWindowManager;
    }

    @TargetApi(23)
    public static boolean canDrawOverlays(Context context) {
        // Below API 19 no check is made. From API 19 to 22 Settings.canDrawOverlays does not exist
        // and throws NoSuchMethodError.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            boolean result = true;
            try {
                result = Settings.canDrawOverlays(context);
            } catch (NoSuchMethodError e) {
                // Fall back to the AppOps check when the API is missing
                result = checkOpPermission(context);
            }
            return result;
        }
    }

    @TargetApi(19)
    public static boolean checkOpPermission(Context context) {
        boolean ret = false;
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class[] parameterTypes = new Class[3];
            parameterTypes[0] = Integer.TYPE;
            parameterTypes[1] = Integer.TYPE;
            parameterTypes[2] = String.class;
            Method checkOp = AppOpsManager.class.getMethod("checkOp", parameterTypes);
            Object[] args = new Object[3];
            // 24 is AppOpsManager.OP_SYSTEM_ALERT_WINDOW
            args[0] = Integer.valueOf(24);
            // Outside an incoming binder call, this returns the app's own uid.
            args[1] = Integer.valueOf(Binder.getCallingUid());
            args[2] = context.getApplicationContext().getPackageName();
            int mode = ((Integer) checkOp.invoke(appOpsManager, args)).intValue();
            ret = mode == 0;
        } catch (Exception ex) {

        }
        return ret;
    }

    /**
     * The action constant is read through reflection, so this compiles without API 23. On older
     * systems the field is missing, the exception is caught, and nothing is opened.
     */
    public static void requestOverlayPermission(Context context) {
        try {
            Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
            Intent intent = new Intent(field.get(null).toString());
            // NEW_TASK is required because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            startIntent(context, intent, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the intent directly; the fromService argument does not change anything.
     */
    private static void startIntent(Context context, Intent intent, boolean fromService) {
        context.startActivity(intent);
    }
}
