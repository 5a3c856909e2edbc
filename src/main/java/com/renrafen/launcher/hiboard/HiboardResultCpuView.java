/*
 * Draws a fan-style CPU gauge that spins and then collapses into a completion mark. The
 * constructor schedules, 200 ms later, an accelerating spin-up of six turns. When that ends and
 * the view is not collapsed, a linear loop of one turn per 200 ms takes over, and the attach and
 * detach callbacks restart or cancel that loop. playCollapseAnimation shrinks the layout to 50dp
 * while taking fadeProgress from 1 to 0, which onDraw turns into a fade-out of the fan layers and
 * a fade-in of a white ring. Its end fades in the check drawable and stops the loop for good.
 */
package com.renrafen.launcher.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.lib.R;

public class HiboardResultCpuView extends View {
  /**
   * Opacity of the check drawable, 0 to 1; it is drawn only while above 0, so it stays hidden
   * until the collapse finishes.
   */
  private float finalEndOkAlpha;
  private float bladeRotation;
  /**
   * Runs from 1 down to 0 during the collapse; at 1 the fan is fully shown and no ring is drawn.
   */
  private float fadeProgress = 1;
  private Drawable seatDrawable, bladeDrawable, dotDrawable, okDrawable;
  private Paint paint;
  private int viewWidth, viewHeight; // VIEW 尺寸
  private int targetSize;
  private Context context;
  private ObjectAnimator rotationAnimator;
  /**
   * Set once the collapse ends; from then on the spin loop is neither started nor restarted.
   */
  private boolean collapsed;
  /**
   * True once the spin-up has finished; it is kept across detach so onAttachedToWindow can resume
   * the loop.
   */
  private boolean bladeLooping;

  public HiboardResultCpuView(Context context) {
    this(context, null);
  }

  public HiboardResultCpuView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    loadDrawables();
    initSize();
    initPaint();
    postDelayed(() -> {
      // 2160 degrees is six full turns and ends on a multiple of 360, so the 0 to 360 loop that
      // follows starts without a visible jump.
      ObjectAnimator animator = ObjectAnimator.ofFloat(this, "bladeRotation", 0f, 2160f).setDuration(2400);
      animator.setInterpolator(new AccelerateInterpolator());
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          if (!collapsed) {
            bladeLooping = true;
            // Without a window the loop is not started here; bladeLooping stays true so
            // onAttachedToWindow starts it later.
            if (getWindowToken() != null) {
              startBladeAnimation();
            }
          }
        }
      });
      animator.start();
    }, 200);
  }

  private void initPaint() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(DisplayUtils.dpToPx(1.5f, getResources().getDisplayMetrics()));
  }

  private void initSize() {
    targetSize = DisplayUtils.dpToPx(50f, getResources().getDisplayMetrics());
  }

  private void loadDrawables() {
    Resources res = getResources();
    seatDrawable = res.getDrawable(R.drawable.bg_hiboard_cpu_seat);
    bladeDrawable = res.getDrawable(R.drawable.bg_hiboard_cpu_blade);
    dotDrawable = res.getDrawable(R.drawable.bg_hiboard_cpu_dot);
    okDrawable = res.getDrawable(R.drawable.ic_ok);
  }

  /**
   * The three setters are reached by ObjectAnimator only through the property names
   * "finalEndOkAlpha", "bladeRotation" and "viewSize"; Keep holds them against code shrinking.
   */
  @Keep
  private void setFinalEndOkAlpha(float alpha) {
    finalEndOkAlpha = alpha;
    invalidate();
  }

  @Keep
  private void setBladeRotation(float degrees) {
    bladeRotation = degrees;
    invalidate();
  }

  /**
   * Resizes by writing the layout params, so the view must already have a parent; width and height
   * are set alike, keeping the gauge square.
   */
  @Keep
  private void setViewSize(int size) {
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    layoutParams.width = size;
    layoutParams.height = size;
    requestLayout();
  }

  /**
   * 启动风扇持续旋转动画
   */
  private void startBladeAnimation() {
    // The looping animator is built once and reused; cancelling a running one before start makes
    // each call begin the turn again from 0 degrees.
    if (rotationAnimator == null) {
      rotationAnimator = ObjectAnimator.ofFloat(this, "bladeRotation", 0f, 360f).setDuration(200);
      rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
      rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
      rotationAnimator.setInterpolator(new LinearInterpolator());
    }
    if (rotationAnimator.isRunning())
      rotationAnimator.cancel();
    rotationAnimator.start();
  }

  /**
   * 完成动画：收缩到目标尺寸，结束后淡入对勾并停止叶片旋转
   */
  public void playCollapseAnimation() {
    // Shrinks from the last measured width to targetSize over 600 ms; the listener maps the
    // fraction to fadeProgress, e.g. a fraction of 0.4 gives 0.6.
    ObjectAnimator animator = ObjectAnimator.ofInt(this, "viewSize", viewWidth, targetSize).setDuration(600);
    animator.addUpdateListener(animation -> {
      fadeProgress = 1 - animation.getAnimatedFraction();
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      // Fades the check in over 240 ms, then marks the view collapsed and stops the loop; a
      // spin-up still running finishes but no longer starts the loop.
      @Override
      public void onAnimationEnd(Animator animation) {
        ObjectAnimator.ofFloat(HiboardResultCpuView.this, "finalEndOkAlpha", 0f, 1f).setDuration(240).start();
        collapsed = true;
        bladeLooping = false;
        if (rotationAnimator != null) {
          rotationAnimator.cancel();
        }
      }
    });
    animator.start();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (bladeLooping && !collapsed) {
      startBladeAnimation();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Cancels only the loop; bladeLooping is untouched so a later attach resumes it.
    if (rotationAnimator != null) {
      rotationAnimator.cancel();
    }
    super.onDetachedFromWindow();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    updateBounds();
  }

  private void updateBounds() {
    seatDrawable.setBounds(0, 0, viewWidth, viewHeight);
    // The blade and dot copy the seat bounds, so all three layers fill the whole view and the
    // blade turns about its centre.
    bladeDrawable.setBounds(seatDrawable.getBounds());
    dotDrawable.setBounds(seatDrawable.getBounds());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float centerX = viewWidth / 2f, centerY = viewHeight / 2f;
    // 进度降到 0.3 之前，底座、叶片与圆点逐渐淡出
    float seatFade = (fadeProgress - 0.3f) / (1 - 0.3f);
    // Example: fadeProgress 0.65 gives 0.35 / 0.7 = 0.5 and alpha 127; from 0.3 downwards the
    // layers are fully transparent, the point where drawFinishState begins.
    if (seatFade < 0) seatFade = 0;
    int alpha = (int) (seatFade * 255);
    drawSeat(canvas, alpha);
    // Drawn after the seat and before the dot, so the rotating blade sits between the base and the
    // unrotated centre dot.
    drawBlade(canvas, alpha, centerX, centerY);
    drawDot(canvas, alpha);
    drawFinishState(canvas, centerX, centerY);
  }

  /**
   * 进度低于 0.3 后绘制完成圆环和对勾
   */
  private void drawFinishState(Canvas canvas, float centerX, float centerY) {
    if (fadeProgress < 0.3f) {
      // Example: fadeProgress 0.15 gives alphaProgress 0.5, a half-opaque ring, and 0 gives a
      // fully opaque one.
      float alphaProgress = 1 - fadeProgress / 0.3f;
      paint.setAlpha(255);
      paint.setColor(Color.argb((int) (alphaProgress * 255), 255, 255, 255));
      canvas.drawCircle(centerX, centerY,
              seatDrawable.getBounds().width() / 2f - paint.getStrokeWidth(), paint);
      if (finalEndOkAlpha > 0) {
        Rect bound = seatDrawable.getBounds();
        // Insets the check by 20% of the width on each side, so a 150 px seat gives a 30 px offset
        // and a 90 px check.
        int offset = (int) (bound.width() * 0.2f);
        okDrawable.setBounds(bound.left + offset, bound.top + offset,
                bound.right - offset, bound.bottom - offset);
        okDrawable.setAlpha((int) (finalEndOkAlpha * 255));
        okDrawable.draw(canvas);
      }
    }
  }

  private void drawDot(Canvas canvas, int alpha) {
    dotDrawable.setAlpha(alpha);
    dotDrawable.draw(canvas);
  }

  private void drawBlade(Canvas canvas, int alpha, float centerX, float centerY) {
    canvas.save();
    canvas.rotate(bladeRotation, centerX, centerY);
    bladeDrawable.setAlpha(alpha);
    bladeDrawable.draw(canvas);
    canvas.restore();
  }

  private void drawSeat(Canvas canvas, int alpha) {
    seatDrawable.setAlpha(alpha);
    seatDrawable.draw(canvas);
  }
}
