/*
 * Shows the junk-clean result as a base drawable that collapses into a completion mark.
 * playCollapseAnimation shrinks the layout to 50dp over 600 ms while taking fadeProgress from 1 to
 * 0. onDraw fades the base out above 0.3 and fades a white ring in below it. When the shrink ends,
 * the check drawable fades in over 240 ms. onSizeChanged supplies the base's bounds, and the ring
 * and check are placed from them.
 */
package com.renrafen.launcher.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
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

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.lib.R;

public class HiboardResultJunkView extends View {
  /**
   * 1 before the collapse and 0 after it; the 0.3 threshold splits the base fade-out from the ring
   * fade-in.
   */
  private float fadeProgress = 1;
  private Drawable seatDrawable, okDrawable;
  private Paint paint;
  private int viewWidth, viewHeight; // VIEW 尺寸
  private int targetSize;
  private Context context;
  /**
   * Check opacity, 0 to 1, raised only by the animator started when the collapse ends.
   */
  private float finalEndOkAlpha;

  public HiboardResultJunkView(Context context) {
    this(context, null);
  }

  public HiboardResultJunkView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    loadDrawables();
    initSize();
    initPaint();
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
    okDrawable = res.getDrawable(R.drawable.ic_ok);
  }

  /**
   * Reached by ObjectAnimator only through the property name "finalEndOkAlpha"; Keep protects it
   * from code shrinking.
   */
  @Keep
  private void setFinalEndOkAlpha(float alpha) {
    finalEndOkAlpha = alpha;
    invalidate();
  }

  /**
   * Needs layout params, so the view must be in a parent before playCollapseAnimation runs; width
   * and height are set alike.
   */
  @Keep
  private void setViewSize(int size) {
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    layoutParams.width = size;
    layoutParams.height = size;
    requestLayout();
  }

  /**
   * 完成动画：收缩到目标尺寸，结束后淡入对勾
   */
  public void playCollapseAnimation() {
    // Starts from viewWidth, the last size given to onSizeChanged, so before the first layout the
    // shrink would start from 0.
    ObjectAnimator animator = ObjectAnimator.ofInt(this, "viewSize", viewWidth, targetSize).setDuration(600);
    animator.addUpdateListener(animation -> {
      fadeProgress = 1 - animation.getAnimatedFraction();
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        ObjectAnimator.ofFloat(HiboardResultJunkView.this, "finalEndOkAlpha", 0f, 1f).setDuration(240).start();
      }
    });
    animator.start();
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
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float centerX = viewWidth / 2f, centerY = viewHeight / 2f;
    // Example: fadeProgress 0.65 maps to 0.5 and alpha 127; at or below 0.3 the base is fully
    // transparent.
    float seatFade = (fadeProgress - 0.3f) / (1 - 0.3f);
    if (seatFade < 0) seatFade = 0;
    int alpha = (int) (seatFade * 255);
    drawSeat(canvas, alpha);
    drawFinishState(canvas, centerX, centerY);
  }

  /**
   * 进度低于 0.3 后绘制完成圆环和对勾
   */
  private void drawFinishState(Canvas canvas, float centerX, float centerY) {
    if (fadeProgress < 0.3f) {
      float alphaProgress = 1 - fadeProgress / 0.3f;
      paint.setAlpha(255);
      paint.setColor(Color.argb((int) (alphaProgress * 255), 255, 255, 255));
      canvas.drawCircle(centerX, centerY,
              seatDrawable.getBounds().width() / 2f - paint.getStrokeWidth(), paint);
      if (finalEndOkAlpha > 0) {
        Rect bound = seatDrawable.getBounds();
        // A 150 px base gives a 30 px inset and a 90 px check centred in it.
        int offset = (int) (bound.width() * 0.2f);
        okDrawable.setBounds(bound.left + offset, bound.top + offset,
                bound.right - offset, bound.bottom - offset);
        okDrawable.setAlpha((int) (finalEndOkAlpha * 255));
        okDrawable.draw(canvas);
      }
    }
  }

  private void drawSeat(Canvas canvas, int alpha) {
    seatDrawable.setAlpha(alpha);
    seatDrawable.draw(canvas);
  }
}
