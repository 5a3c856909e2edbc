/*
 * Holds one app-wide floating tip view and shows it as a toast through a TipsDisplay. On API N_MR1
 * and above that is a plain Toast wrapper. Below N_MR1 it is a wrapper that drives the toast's
 * internal TN object by reflection, keeps it up until it is hidden and can time it out. updateTips
 * chooses which of the two tips (select an entry, tap "always") are visible and whether they are
 * numbered. show() attaches the view and displays it, and hide() cancels it and then notifies the
 * DismissListener.
 */
package com.renrafen.launcher.resolverhelper;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ana.UmengStatistics;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.resolverhelper.home.HomeChecker;
import com.renrafen.launcher.resolverhelper.permission.device.DeviceBrandChecker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class FloatTipsToast {

    /**
     * volatile so the double-checked locking in getInstance() never hands out a partly built
     * instance.
     */
    private static volatile FloatTipsToast instance;
    private View view;
    private TextView selectText;
    private TextView alwaysText;
    private LinearLayout tipsLayout;
    private final TipsDisplay toaster;

    /**
     * Called after every hide(), even when nothing was showing.
     */
    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private FloatTipsToast(Context context) {
        final Toast toast = new Toast(context);
        // The wrapper is fixed at construction, so the API level check runs once per process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            toaster = new SystemToast(toast);
        } else {
            toaster = new ReflectiveToast(toast);
        }

        // Inflated with no parent, so it is attached only when show() hands it to the toast.
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.float_tips_layout, null);
        tipsLayout = view.findViewById(R.id.ll_select_ace);
        alwaysText = view.findViewById(R.id.tv_click_always);
        selectText = view.findViewById(R.id.tv_select);
    }

    public static FloatTipsToast getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatTipsToast.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so the singleton
                    // does not hold on to an activity.
                    instance = new FloatTipsToast(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * On Samsung devices only the select tip shows. With a preferred home above KITKAT, only the
     * "always" tip shows when this launcher is the default, otherwise only the select tip. In
     * every other case both tips show, numbered "1. " and "2. ".
     */
    public void updateTips(HomeChecker config) {
        final String selectString = LauncherApplication.getContext().getString(R.string.select);
        final String clickAlwaysString = LauncherApplication.getContext().getString(R.string.click_always);

        // The same views are reused on every call, so texts are reset first; otherwise a "1. "
        // prefix from an earlier call would stay in the unnumbered cases.
        selectText.setText(selectString);
        alwaysText.setText(clickAlwaysString);

        if (DeviceBrandChecker.isSamsung()) {
            setTipVisibility(true, false);
            selectText.setText(selectString);
        } else if (config.hasPreferredHome() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (config.isDefaultHome()) {
                setTipVisibility(false, true);
            } else {
                setTipVisibility(true, false);
            }
        } else {
            setTipVisibility(true, true);
            selectText.setText("1. " + selectString);
            alwaysText.setText("2. " + clickAlwaysString);
        }
    }

    public void setTipVisibility(boolean selectTip, boolean alwaysTip) {
        setSelectVisible(selectTip);
        setAlwaysVisible(alwaysTip);
    }

    /**
     * Toggles the whole tipsLayout container, not just selectText.
     */
    private void setSelectVisible(boolean visible) {
        if (tipsLayout != null) {
            tipsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setAlwaysVisible(boolean visible) {
        if (alwaysText != null) {
            alwaysText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * SystemToast always reports not showing, so on newer APIs every call re-sets the view and
     * shows it again.
     */
    public void show() {
        if (!toaster.isShowing()) {
            toaster.setView(view);
            toaster.show();
        }
    }

    public void hide() {
        toaster.hide();
        if(dismissListener != null){
            dismissListener.onDismiss();
        }
    }

    /**
     * The int is widened to long. SystemToast ignores it, while ReflectiveToast treats it as
     * seconds before auto-hide.
     */
    public void setDuration(int duration) {
        toaster.setDuration(duration);
    }

    public boolean isShowing() {
        return toaster.isShowing();
    }

    interface TipsDisplay {
        void show();

        void setDuration(long duration);

        void setView(View view);

        void hide();

        boolean isShowing();
    }

    /**
     * Thin wrapper over a normal Toast, which the system removes on its own after its duration.
     */
    private static class SystemToast implements TipsDisplay {
        private final Toast toast;

        public SystemToast(Toast toast) {
            this.toast = toast;
        }

        @Override
        public void setView(View view) {
            toast.setView(view);
        }

        @Override
        public void setDuration(long duration) {
        }

        @Override
        public void show() {
            // A failing show is logged as a "ToastError" event with its message and not rethrown.
            toast.setDuration(Toast.LENGTH_LONG);
            // Pins the toast to the top centre of the screen with no offset.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            try {
                toast.show();
            } catch (Exception e) {
                Map<String, String> eventParam = new HashMap<>();
                eventParam.put("reason", e.getMessage());
                UmengStatistics.logEventWithParams(LauncherApplication.getContext(), "ToastError", eventParam);
            }
        }

        @Override
        public void hide() {
            toast.cancel();
        }

        /**
         * Always false, because a system toast is not tracked once shown.
         */
        @Override
        public boolean isShowing() {
            return false;
        }
    }

    /**
     * Calls the toast's internal TN show and hide methods by reflection, so the toast stays
     * visible until hide() runs or the optional timer fires.
     */
    public static class ReflectiveToast implements TipsDisplay {

        private boolean showing = false;
        /**
         * -1 means TN's own windowAnimations are left unchanged.
         */
        private int animation = -1;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Object toastTN;
        private Method showMethod, hideMethod;
        private final Toast toast;
        /**
         * Zero or less disables the auto-hide timer in show().
         */
        private long durationSeconds;

        public ReflectiveToast(Toast toast) {
            this.toast = toast;
        }

        @Override
        public void setView(View view) {
            toast.setView(view);
        }

        @Override
        public void setDuration(long duration) {
            durationSeconds = duration;
        }

        @Override
        public void show() {
            // Set before the reflective call, so isShowing() reports true even if that call throws
            // and is swallowed.
            showing = true;

            // Reflection is redone on every show so TN receives the view most recently passed to
            // setView.
            reflectToast();
            try {
                showMethod.invoke(toastTN);
            } catch (Throwable ignored) {
            }

            // Any pending hide is dropped before a new one is posted, so repeated shows restart
            // the timer; for example, a duration of 3 hides it 3000 ms after the last show.
            handler.removeCallbacks(hideRunnable);
            if (durationSeconds > 0)
                handler.postDelayed(hideRunnable, durationSeconds * 1000);
        }

        @Override
        public void hide() {
            // Returns early when not showing, so TN's hide is never invoked twice in a row from
            // here.
            if (!showing)
                return;
            try {
                hideMethod.invoke(toastTN);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showing = false;
        }

        @Override
        public boolean isShowing() {
            return showing;
        }

        /**
         * Runs on the main-looper handler as the delayed auto-hide started in show().
         */
        private Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        // Reaches into the toast's internal TN object to show and hide it directly and to adjust its window params.
        private void reflectToast() {
            try {
                Field fieldTN = toast.getClass().getDeclaredField("mTN");
                fieldTN.setAccessible(true);
                toastTN = fieldTN.get(toast);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    showMethod = toastTN.getClass().getMethod("show", IBinder.class);
                } else {
                    showMethod = toastTN.getClass().getMethod("show");
                }
                hideMethod = toastTN.getClass().getMethod("hide");

                Field tnParamsField = toastTN.getClass().getDeclaredField("mParams");
                tnParamsField.setAccessible(true);
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) tnParamsField.get(toastTN);

                // Replaces every existing flag. The window cannot take focus and lets touches
                // outside its bounds reach the windows below.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;

                if (animation != -1) {
                    params.windowAnimations = animation;
                }

                // Copies the view set through setView into TN's mNextView field, since show is
                // invoked on TN directly rather than through Toast.show().
                Field nextViewField = toastTN.getClass().getDeclaredField("mNextView");
                nextViewField.setAccessible(true);
                nextViewField.set(toastTN, toast.getView());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the reflection above failed, since exceptions there are only printed.
            toast.setGravity(Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }
}
