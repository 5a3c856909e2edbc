/*
 * Keeps one process-wide pair of full-screen, non-touchable overlay windows: a blue tint with a
 * black dimmer on top of it, each alpha derived from the saved levels in BluRayPrefs. showOverlay
 * and hideOverlay move to the main thread before adding or removing the views. Each show or stop
 * is written to the preferences and sent to NotificationUiService as an "update" command.
 * setTimerEnabled pauses the overlay and runs a one-second Timer whose ticks publish the remaining
 * seconds through a LightLevelObservable; at zero the overlay is shown again. The timer task and
 * cancelTimer lock the same instance monitor.
 */
package com.renrafen.launcher.bluray;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.renrafen.NotificationUiService;
import com.renrafen.launcher.DisplayUtils;
import com.renrafen.lib.tools.ToolUtils;

import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class BluRayOverlayManager {

    /**
     * volatile so that the double-checked lock in getInstance gives other threads a fully built
     * manager.
     */
    private static volatile BluRayOverlayManager instance;
    private Context context;
    private BluRayView blueView;
    private BluRayView dimView;
    private LightLevelObservable levelObservable;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Alpha is base + (level / 100) * range, so for levels 0 to 100 the dimmer spans 0 to 0.8 and
     * the blue tint spans 0.2 to 0.6.
     */
    private double dimBaseAlpha = 0;
    private double dimAlphaRange = 0.8;
    private double blueBaseAlpha = 0.2;
    private double blueAlphaRange = 0.4;
    /**
     * True while the views are attached; it keeps addOverlayViews from adding them a second time.
     */
    private boolean overlayActive = false;

    /**
     * Seconds left in the countdown; cancelTimer resets it to 60.
     */
    private int countdownSeconds = 60;

    private Timer countdownTimer;

    private BluRayOverlayManager(Context context) {
        this.context = context;
        initLayoutParams();
    }

    public static BluRayOverlayManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BluRayOverlayManager.class) {
                if (instance == null) {
                    // The application context is stored, so the singleton does not keep whichever
                    // activity first asked for it.
                    instance = new BluRayOverlayManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void initLayoutParams() {
        // FLAG_NOT_TOUCHABLE lets touches pass through to what is below; the TOAST type given here
        // is replaced further down.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.format = PixelFormat.RGBA_8888;
        // With a navigation bar, the height becomes the screen height plus dpToPx of twice the
        // status bar height, in place of MATCH_PARENT.
        if (DisplayUtils.hasNavigationBar(context)) {
            layoutParams.height = ToolUtils.getScreenHeight(context) + ToolUtils.dpToPx(context, 2 * ToolUtils.getStatusBarHeight(context));
        }
        // From Oreo on, apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older versions
        // get TYPE_SYSTEM_ERROR.
        if (DisplayUtils.ATLEAST_OREO) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        levelObservable = new LightLevelObservable();
    }

    private void addOverlayViews() {
        if (!overlayActive) {
            // Showing the overlay ends any running countdown, and that publishes -1 to observers.
            cancelTimer();
            overlayActive = true;
            boolean addBlue = false;
            boolean addDim = false;
            if (blueView == null) {
                blueView = new BluRayView(context);
                addBlue = true;
            }
            // Example: blue level 50 gives 0.2 + 0.5 * 0.4 = 0.4, so the alpha byte is (int)(0.4 *
            // 255) = 102, hex "66".
            double blueAlpha = blueBaseAlpha + (BluRayPrefs.getBlueNumber(context) / 100.0) * blueAlphaRange;
            blueView.setBackgroundColor(BluRayColors.getBlueColor((int) (blueAlpha * 255)));

            if (dimView == null) {
                dimView = new BluRayView(context);
                addDim = true;
            }
            double dimAlpha = dimBaseAlpha + (BluRayPrefs.getLightNumber(context) / 100.0) * dimAlphaRange;
            dimView.setBackgroundColor(BluRayColors.getDimColor((int) (dimAlpha * 255)));

            // Only newly created views are added, blue first, so the dimmer is stacked above the
            // tint.
            if (addBlue) {
                windowManager.addView(blueView, layoutParams);
            }
            if (addDim) {
                windowManager.addView(dimView, layoutParams);
            }
            // BluRayTimeUtils.formatElapsedTime measures the elapsed time from this recorded
            // start.
            BluRayPrefs.recordLastStartTime(context);
            BluRayPrefs.setBlueOn(context, true);
            BluRayPrefs.setScreenDimmerStatus(context, BluRayPrefs.SERVICE_START);
            NotificationUiService.sendCommand(context, "update");
        }
    }

    public void showOverlay() {
        // WindowManager view changes must run on the main thread, so calls from other threads are
        // posted to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            addOverlayViews();
        } else {
            mainHandler.post(() -> addOverlayViews());
        }
    }

    /**
     * Unlike pauseOverlay, this cancels the countdown and sets blue_status to false.
     */
    private void stopOverlayService() {
        cancelTimer();
        overlayActive = false;
        removeOverlayViews();
        BluRayPrefs.setScreenDimmerStatus(context, BluRayPrefs.SERVICE_STOP);
        BluRayPrefs.setBlueOn(context, false);
        NotificationUiService.sendCommand(context, "update");
    }

    public void hideOverlay() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            stopOverlayService();
        } else {
            mainHandler.post(() -> stopOverlayService());
        }
    }

    private void removeOverlayViews() {
        if (blueView != null) {
            windowManager.removeView(blueView);
            blueView = null;
        }
        if (dimView != null) {
            windowManager.removeView(dimView);
            dimView = null;
        }
    }

    /**
     * Leaves blue_status as it is and sends no notification update, so isBlueOn still reports on
     * while paused; it runs on the calling thread.
     */
    public void pauseOverlay() {
        removeOverlayViews();
        overlayActive = false;
        BluRayPrefs.setScreenDimmerStatus(context, BluRayPrefs.SERVICE_PAUSE);
    }

    /**
     * Live preview: it recolors the dim view only when that view is attached and saves nothing;
     * progress uses the same 0 to 100 scale.
     */
    public void setDimLevel(float progress) {
        if (dimView != null) {
            double alpha = dimBaseAlpha + (progress / 100.0f) * dimAlphaRange;
            dimView.setBackgroundColor(BluRayColors.getDimColor((int) (alpha * 255)));
        }
    }

    public void setBlueLevel(float progress) {
        if (blueView != null) {
            double alpha = blueBaseAlpha + (progress / 100.0f) * blueAlphaRange;
            blueView.setBackgroundColor(BluRayColors.getBlueColor((int) (alpha * 255)));
        }
    }

    /**
     * Publishes the value to observers; -1 means no countdown is running.
     */
    public void updateCountdown(int seconds) {
        if (levelObservable == null) {
            levelObservable = new LightLevelObservable();
        }
        levelObservable.setLevel(seconds);
    }

    public void addLevelObserver(java.util.Observer observer) {
        if (levelObservable != null) {
            levelObservable.addObserver(observer);
        }
    }

    public void removeLevelObserver(java.util.Observer observer) {
        if (levelObservable != null) {
            levelObservable.deleteObserver(observer);
        }
    }

    // pauses the overlay; when enabled, shows it again after a 60 second countdown
    public void setTimerEnabled(boolean enable) {
        pauseOverlay();
        cancelTimer();
        if (enable) {
            final Timer timer = new Timer();
            countdownTimer = timer;
            // The first tick runs at once and then every 1000 ms, each one decrementing from 60,
            // so observers see 59, 58 and so on down to 0.
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (BluRayOverlayManager.this) {
                        // A tick from a Timer that has since been cancelled or replaced finds
                        // countdownTimer changed and returns without touching the count.
                        if (countdownTimer != timer || countdownSeconds <= 0) {
                            return;
                        }
                        updateCountdown(--countdownSeconds);
                        if (countdownSeconds == 0) {
                            // At zero, the overlay is shown on the main thread and the countdown
                            // state is reset there.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showOverlay();
                                    cancelTimer();
                                }
                            });
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Takes the same monitor as the timer task, so a tick cannot run in the middle of the reset.
     */
    private synchronized void cancelTimer() {
        if (countdownTimer != null) {
            updateCountdown(-1);
            countdownSeconds = 60;
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public static boolean isTimerOn(Context context) {
        return BluRayPrefs.isTimerOn(context);
    }

    public static boolean isBlueOn(Context context) {
        return BluRayPrefs.isBlueOn(context);
    }
}
