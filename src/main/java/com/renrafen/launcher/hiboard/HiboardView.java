/*
 * Builds the panel that shows used RAM on a ball gauge and offers boost, junk, battery and CPU
 * shortcuts. The Launcher drives it through onShow, onHide and onScroll. Showing starts the ball
 * ticker, refreshes the RAM reading through animatePercent and may start a junk scan; hiding stops
 * the ticker and logs a page view. percent is the shared value: setPercent pushes it to the ball,
 * and dispatchDraw blends a bad-state gradient over a good-state one by it. lastBoostTime and
 * lastJunkScanTime limit the boost prompt and the junk scan to once per three hours.
 */
package com.renrafen.launcher.hiboard;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Keep;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import arch.talent.permissions.PermissionCallback;
import arch.talent.permissions.PermissionManager;
import arch.talent.permissions.compat.RationaleDialog;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.Insettable;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.feature.FeatureFlag;
import com.renrafen.launcher.hiboard.guide.HiboardGuideView;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.lib.systemcleaner.interf.IDataResult;
import com.renrafen.lib.systemcleaner.listener.IScanListener;
import com.renrafen.lib.systemcleaner.module.cache.AppJunk;
import com.renrafen.lib.systemcleaner.module.cache.JunkManager;
import com.renrafen.lib.systemcleaner.module.memory.MemoryManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiboardView extends FrameLayout implements View.OnClickListener, Launcher.ScrollListener, Insettable {
  private HiboardBallView ballView;
  private TextView descText;
  private TopDrawableView junkButton;
  private TopDrawableView batteryButton;
  private TopDrawableView cpuButton;
  private View topLayout, navBarBg, bottomLayout;
  private Paint paint;
  private LinearGradient goodGradient, badGradient;
  /**
   * Used-RAM fraction shown by the ball and the background blend; setPercentClamped and
   * animatePercent, the only ways to reach setPercent, keep it in 0 to 1.
   */
  private float percent;
  private Context context;
  private Path curvePath = new Path();
  private int insetTop, insetBottom;
  /**
   * Whether the junk button showed a bubble during this showing; trackHiboardPv reports it on
   * hide.
   */
  private boolean junkBubbleShown;
  /**
   * Last progress seen by onScroll, used to tell an opening scroll from a closing one.
   */
  private float lastProgress;
  /**
   * 0 means no boost has happened yet, which makes isBoostDue true.
   */
  private long lastBoostTime = 0;

  /**
   * Stamped only when a scan finishes, so 0 makes the first scan due, and a scan that never
   * finishes is tried again on the next show.
   */
  private long lastJunkScanTime = 0;
  /**
   * Set by onShow and by an opening scroll and cleared by onHide, so onScroll refreshes only once
   * while the panel stays open.
   */
  private boolean isShowing = false;

  public HiboardView(Context context) {
    super(context);
    this.context = context;
    initViews();
    initPaint();
    // Starts from percent 0 and animates to 0.2 over 0.2 × 4500 = 900 ms.
    animatePercent(0.2f, null);
  }


  private void scanJunkIfDue() {
    // 3小时扫描一次垃圾
    if (System.currentTimeMillis() - lastJunkScanTime < 1000L * 60 * 60 * 3) return;

    // Without storage permission no scan runs and the bubble gets a fixed text; lastJunkScanTime
    // stays unchanged, so this check repeats on every show.
    if (!PermissionManager.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      junkBubbleShown = true;
      junkButton.setBubbleText("78.5Mb");
      return;
    }

    JunkManager.getInstance(context).scanAsync(context, new IScanListener<AppJunk, Long>() {
      @Override
      public void onScanStart(Context context) {

      }

      @Override
      public void onScanItem(Context context, int type, int totalCount, int scannedCount, Long scannedSize, AppJunk data) {

      }

      @Override
      public void onScanFinished(Context context, int type, Long totalSize, List<AppJunk> junk) {
        lastJunkScanTime = System.currentTimeMillis();
        // A bubble appears only above 50 MB, and the size is floored to whole MB: 125,829,120
        // bytes shows "120Mb" and 52,428,801 bytes shows "50Mb".
        if (totalSize > 1024L * 1024L * 50) {
          junkBubbleShown = true;
          junkButton.setBubbleText(totalSize / 1024 / 1024 + "Mb");
        }
      }

      @Override
      public void onScanProgress(Context context, int type, int totalCount, int scannedCount, Long scannedSize, Long result, AppJunk data) {

      }
    }, new IDataResult<List<AppJunk>>() {
      @Override
      public void onSuccess(Context context, List<AppJunk> result) {

      }

      @Override
      public void onError(Context context, int errorCode, String info) {

      }

      @Override
      public void onComplete(Context context) {

      }
    }, null);

  }

  private void initPaint() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  private void initViews() {
    inflate(context, R.layout.hiboard_view, this);
    topLayout = findViewById(R.id.hiboard_top_layout);
    navBarBg = findViewById(R.id.bg_hiboard_navigation_bar_bg);
    ballView = findViewById(R.id.hiboard_ball_view);
    ballView.setOnClickListener(this);
    bottomLayout = findViewById(R.id.hiboard_bottom_layout);
    descText = findViewById(R.id.text_hiboard_desc);
    junkButton = findViewById(R.id.btn_hiboard_junk_cleaner);
    batteryButton = findViewById(R.id.btn_hiboard_battery);
    cpuButton = findViewById(R.id.btn_hiboard_cpu_cooler);
    junkButton.setOnClickListener(this);
    batteryButton.setOnClickListener(this);
    cpuButton.setOnClickListener(this);
    // Reorders the bottom layout to the last child, so it is drawn over the other inflated
    // children.
    bottomLayout.bringToFront();
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.hiboard_ball_view) {
      // The ball opens the boost result only when no boost is pending or one is running; a ball
      // that is ready but not yet boosting ignores the click.
      if (!ballView.isReadyBoost() || ballView.isBoosting()) {
        Intent intent = new Intent(context, HiboardBoostResultActivity.class);
        intent.putExtra("FROM", "hiboard_click");
        context.startActivity(intent);
        // stopBoost runs 300 ms later, after the activity has started, so trackClick below still
        // reads isBoosting() as it was at click time.
        if (ballView.isBoosting()) {
          postDelayed(() -> {
            ballView.stopBoost();
            descText.setText("");
          }, 300);
        }
        // Stamping the time restarts the three-hour wait checked by isBoostDue.
        lastBoostTime = System.currentTimeMillis();
        trackClick(9, ballView.isBoosting());
      }
    } else if (id == R.id.btn_hiboard_junk_cleaner) {
      // Storage permission is requested with at most one rationale. Both the fallback and
      // onGranted open the junk result and log the click before clearing the bubble, so the log
      // records whether a bubble was showing.
      PermissionManager.getInstance()
              .newBuilder(context)
              .setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
              .setMaxRationales(1)
              .setFlags(0)
              .setRequestDirectly(false)
              .setFallback(() -> {
                        Intent intent = new Intent(context, HiboardJunkResultActivity.class);
                        context.startActivity(intent);
                        trackClick(12, junkButton.isBubbleShowing());
                        junkButton.setBubbleText("");
                      }
              )
              .setExtras(RationaleDialog.createArguments(null, context.getString(R.string.storage_explain)))
              .setCallback(new PermissionCallback() {
                @Override
                public void onGranted(int code, List<String> permissions, boolean repeat) {
                  Map<String, String> trackParams = new HashMap<>();
                  trackParams.put("STORAGE", "granted");
                  AnalyticsEvents.logEvent("requestedByPermission", trackParams);
                  Intent intent = new Intent(context, HiboardJunkResultActivity.class);
                  context.startActivity(intent);
                  trackClick(12, junkButton.isBubbleShowing());
                  junkButton.setBubbleText("");
                }

                @Override
                public void onDenied(int code, List<String> denied, List<String> foreverDenied) {
                  Map<String, String> trackParams = new HashMap<>();
                  // Logs "permanentlyDenied" when the denied list is empty and "denied" otherwise.
                  trackParams.put("STORAGE",
                          denied.isEmpty() ? "permanentlyDenied" : "denied");
                  AnalyticsEvents.logEvent("requestedByPermission", trackParams);
                }
              })
              .build()
              .execute();
    } else if (id == R.id.btn_hiboard_battery) {
      Intent intent = new Intent(context, HiboardBatteryResultActivity.class);
      intent.putExtra("FROM", "hiboard_click");
      context.startActivity(intent);
      trackClick(10, false);
    } else if (id == R.id.btn_hiboard_cpu_cooler) {
      Intent intent = new Intent(context, HiboardCpuResultActivity.class);
      context.startActivity(intent);
      trackClick(11, false);
    }
  }

  /**
   * Maps type codes 9 to 12 to event names. The same code keys the daily usage counter, whose
   * first entry is sent as "times" and second as "func_days". Any other code leaves event null, so
   * nothing is recorded or logged. isGuide picks "guide" or "manul" as the source.
   */
  private void trackClick(int type, boolean isGuide) {
    String event = null;
    Map<String, String> data = new HashMap<>();
    switch (type) {
      case 9:
        event = "ratio_hiboard_click_boost";
        break;
      case 10:
        event = "ratio_hiboard_click_battery";
        break;
      case 11:
        event = "ratio_hiboard_click_cpu";
        break;
      case 12:
        event = "ratio_hiboard_click_junk";
        break;
    }
    if (!TextUtils.isEmpty(event)) {
      int[] record = LauncherPrefs.recordDailyUsage(context, type);
      data.put("times", String.valueOf(record[0]));
      data.put("func_days", String.valueOf(record[1]));
      data.put("from", isGuide ? "guide" : "manul");

      AnalyticsEvents.logEvent(event, data);
    }
  }

  /**
   * Clamps into 0 to 1 and applies the value at once, without animation; e.g. -0.1 becomes 0.
   */
  public void setPercentClamped(float percent) {
    if (percent < 0) percent = 0;
    if (percent > 1) percent = 1;
    setPercent(percent);
  }

  public void animatePercent(float newPercent, final Runnable endRunnable) {
    if (newPercent < 0) newPercent = 0;
    if (newPercent > 1) newPercent = 1;
    // Starts from the current percent, so the gauge moves on from wherever it stands.
    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "percent", percent, newPercent);
    // Duration scales with distance at 4500 ms per full range, e.g. 0.2 to 0.62 takes 0.42 × 4500
    // = 1890 ms; an unchanged value gives a zero-length animation.
    animator.setDuration((long) (Math.abs(percent - newPercent) * 4500));
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // endRunnable is posted rather than called, so it runs from the view's message queue after
        // this end callback has returned.
        if (endRunnable != null)
          HiboardView.this.post(endRunnable);
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

    });
    animator.start();
  }

  @Keep
  private void setPercent(float percent) {
    this.percent = percent;
    ballView.setPerformance(percent, false);
    invalidate();
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // The background is drawn first so the children appear on top of it.
    drawBackground(canvas);
    super.dispatchDraw(canvas);
  }

  private void drawBackground(Canvas canvas) {
    drawGradients(canvas);
    drawBottomCurve(canvas);
    // Runs on every draw, so the description margin follows the current layout sizes.
    adjustDescMargin();
  }

  /**
   * 绘制渐变背景（正常与糟糕状态）
   */
  private void drawGradients(Canvas canvas) {
    // The gradients are built on first draw from the bottom layout's top at that moment and reused
    // afterwards, even if that top moves.
    if (goodGradient == null) {
      goodGradient = new LinearGradient(0, 0, 0, bottomLayout.getTop(),
              getColorCompat(R.color.hiboard_bg_color_good_start),
              getColorCompat(R.color.hiboard_bg_color_good_end), Shader.TileMode.CLAMP);
    }
    if (badGradient == null) {
      badGradient = new LinearGradient(0, 0, 0, bottomLayout.getTop(),
              getColorCompat(R.color.hiboard_bg_color_bad_start),
              getColorCompat(R.color.hiboard_bg_color_bad_end), Shader.TileMode.CLAMP);
    }
    // The good gradient is drawn opaque and the bad one over it with alpha percent × 255; percent
    // 0.62 gives alpha 158, so higher RAM use shifts the background toward the bad colours.
    int alpha = (int) (percent * 255);
    paint.setAlpha(255);
    paint.setShader(goodGradient);
    canvas.drawRect(0, 0, getWidth(), bottomLayout.getTop(), paint);
    paint.setAlpha(alpha);
    paint.setShader(badGradient);
    canvas.drawRect(0, 0, getWidth(), bottomLayout.getTop(), paint);
  }

  /**
   * 绘制底部弧形背景（抛物线）
   */
  private void drawBottomCurve(Canvas canvas) {
    // The quadratic curve runs from the left edge to the right edge at the bottom layout's top,
    // with its control point 70dp above the middle, so the closed shape bulges 35dp above that
    // line at the centre.
    curvePath.reset();
    int top = bottomLayout.getTop();
    curvePath.moveTo(0, top);
    curvePath.quadTo(getWidth() / 2f,
            top - DisplayUtils.dpToPx(70f, getResources().getDisplayMetrics()), getWidth(), top);
    curvePath.close();
    // The shader must be cleared because the paint is shared with drawGradients; setColor also
    // replaces the alpha left there.
    paint.setShader(null);
    paint.setColor(getResources().getColor(R.color.hiboard_bottom_bg_color));
    canvas.drawPath(curvePath, paint);
  }

  /**
   * 保证描述文案下方至少留出 70dp 空间，不足时加大底部边距
   */
  private void adjustDescMargin() {
    // Example: a top layout 800 px high with the description ending at 760 px leaves 40 px; if
    // 70dp is 210 px, the bottom margin becomes 170 px.
    int space = topLayout.getHeight() - descText.getBottom();
    int haveToSpace = DisplayUtils.dpToPx(70f, getResources().getDisplayMetrics());
    if (space < haveToSpace) {
      ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) descText.getLayoutParams();
      if (layoutParams != null) {
        layoutParams.bottomMargin = haveToSpace - space;
      }
    }
  }

  private int getColorCompat(int colorResId) {
    return getResources().getColor(colorResId);
  }

  //是否到了一次提速时间
  private boolean isBoostDue() {
    // Three hours is 10,800,000 ms; a lastBoostTime of 0 always counts as due.
    return lastBoostTime == 0 || System.currentTimeMillis() - lastBoostTime >= 1000L * 60 * 60 * 3;
  }

  @Override
  public void onShow(boolean reset) {

    FeatureFlag.FUNCTION_HIBOARD.addCount(context);
    // Read before the flag is set, so the first-open event below fires only if the first show is
    // not a reset; a first show with reset true sets the flag without logging that event.
    boolean isGuideFinish = LauncherPrefs.isHiboardGuideShown(getContext());
    if (!LauncherPrefs.isHiboardGuideShown(getContext())) {
      LauncherPrefs.setHiboardGuideShown(getContext(), true);
    }


    isShowing = true;
    ballView.startTicker();
    // RAM is refreshed only when the ball is not already waiting to boost.
    if (!ballView.isReadyBoost()) {
      refreshRamStatus();
    }
    scanJunkIfDue();
    if (!reset) {
      Map<String, String> openEventParams = new HashMap<>();
      // Code 8 keys the daily usage counter for panel opens, alongside codes 9 to 12 used in
      // trackClick.
      int[] record = LauncherPrefs.recordDailyUsage(context, 8);
      openEventParams.put("times", String.valueOf(record[0]));
      openEventParams.put("func_days", String.valueOf(record[1]));
      openEventParams.put("from", HiboardGuideView.shown ? "guide" : "manul");
      AnalyticsEvents.logEvent("ratio_hiboard_open", openEventParams);
      if (!isGuideFinish) {
        Map<String, String> firstOpenParams = new HashMap<>();
        firstOpenParams.put("from", HiboardGuideView.shown ? "guide" : "manul");
        AnalyticsEvents.logEvent("hiboard_first_open", firstOpenParams);
      }
    }
    // Copies the button's current state; a scan started above that finishes later sets
    // junkBubbleShown itself.
    junkBubbleShown = junkButton.isBubbleShowing();
  }

  @Override
  public void onHide() {
    ballView.stopTicker();
    isShowing = false;
    // Logged on every hide; only the junk value varies, and the other three are always false.
    trackHiboardPv();
  }

  private void trackHiboardPv() {
    Map<String, String> data = new HashMap<>();
    data.put("junk_bubble", String.valueOf(junkBubbleShown));
    data.put("boost_bubble", String.valueOf(false));
    data.put("battery_bubble", String.valueOf(false));
    data.put("cpu_bubble", String.valueOf(false));
    AnalyticsEvents.logEvent("hiboard_model_pv", data);
  }

  @Override
  public void onScroll(float progress) {
    float delta = progress - lastProgress;
    // Only a growing progress counts as opening; the ticker and RAM refresh then run once, until
    // onHide clears isShowing.
    if (delta > 0) {
      if (!isShowing) {
        ballView.startTicker();
        refreshRamStatus();
        isShowing = true;
      }

    }
    this.lastProgress = progress;
  }

  /**
   * Used RAM is (1 - available / total) × 100, truncated: 1.5 of 4 units free gives 62. When a
   * boost is due, the gauge drops to 0 and climbs to that value under the scanning text; the end
   * callback then starts the boost, stamps lastBoostTime and shows the "need" text. Otherwise the
   * end only clears the text, unless a boost is running.
   */
  private void refreshRamStatus() {
    // 已用内存百分比
    int percent = (int) ((1F - (float) MemoryManager.getInstance(context).getAvailableMemory(context)
            / MemoryManager.getInstance(context).getTotalMemory(context)) * 100F);
    final boolean isDue = isBoostDue();
    if (isDue) {
      // Resetting to 0 first makes the due case always show the gauge filling from empty.
      setPercentClamped(0);
      ballView.stopBoost();
      ballView.setIsReadyBoost(true);
      descText.setText(R.string.hiboard_out_ball_text_scanning);
    }
    animatePercent(percent / 100F, () -> {
      if (isDue) {
        if (!ballView.isBoosting()) ballView.startBoost();
        lastBoostTime = System.currentTimeMillis();
        descText.setText(R.string.hiboard_out_ball_text_need);
      } else {
        if (!ballView.isBoosting()) {
          descText.setText("");
        }
      }
    });
  }

  @Override
  public boolean isOverlayAvailable() {
    return true;
  }

  @Override
  public void setInsets(Rect insets) {
    // A null insets value leaves the padding and the nav bar height unchanged.
    if (insets != null) {
      insetTop = insets.top;
      insetBottom = insets.bottom;
      // 顶部布局留出状态栏高度
      applyTopPadding();
      // 导航栏背景高度设为底部 inset
      applyNavBarHeight();
    }
  }

  private void applyTopPadding() {
    topLayout.setPadding(topLayout.getPaddingLeft(), insetTop,
            topLayout.getPaddingRight(), topLayout.getPaddingBottom());
  }

  private void applyNavBarHeight() {
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) navBarBg.getLayoutParams();
    if (layoutParams != null) {
      layoutParams.height = insetBottom;
    }
  }
}
