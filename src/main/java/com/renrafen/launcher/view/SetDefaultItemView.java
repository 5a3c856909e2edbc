/*
 * Keeps one repeating 1.5-second animator whose updates store progress and invalidate.
 * dispatchDraw turns progress into the width and alpha of a centered fill rectangle painted under
 * the row's children. The animator is built idle in the constructor and is started or restarted
 * through startFillAnimation.
 */
package com.renrafen.launcher.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.renrafen.launcher.lib.R;

/**
 * A settings row whose children sit on top of a colored rectangle that keeps expanding. The
 * animation runs only after startFillAnimation() is called.
 */
public class SetDefaultItemView extends SettingsItemView {

    private ValueAnimator animator;
    private float progress;

    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;
    private Paint paint;
    private Context context;

    public SetDefaultItemView(Context context) {
        this(context, null);
    }

    public SetDefaultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFillAnimator();
    }

    private void initFillAnimator() {
        // The inherited clickable row draws above the fill, so its background is cleared here to
        // let the fill show through.
        getClickContent().setBackground(null);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.settings_set_default));

        animator = ValueAnimator
                .ofFloat(0.0f, 1.0f)
                .setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(anim -> {
            progress = (float) anim.getAnimatedValue();
            invalidate();
        });
    }

    /**
     * Cancelling first makes every call restart the sweep from progress 0. Before the first call
     * progress is 0, which gives a zero-width, fully transparent rectangle.
     */
    public void startFillAnimation() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // The animator is cancelled but kept, so startFillAnimation() can start it again after
            // the view is attached again.
            animator.cancel();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing in dispatchDraw runs even though a LinearLayout without a background skips
        // onDraw, and painting before super.dispatchDraw keeps the children on top. With a zero
        // size, the early return skips the children too.
        if (viewWidth == 0 || viewHeight == 0) return;
        float alpha = 1.0f;
        if (progress >= 0 && progress < 0.30) {
            alpha = 1.0f * (progress / 0.30f);
        }
        else if(progress > 0.95 && progress <= 1) {
            // The fade runs in over the first 0.30 of progress and out over the last 0.05; at
            // 0.975 alpha is 0.5, or 127.
            alpha = 1.0f * ((1.0f - progress) / 0.05f);
        }
        paint.setAlpha((int) (alpha * 255.0f));
        float halfFillWidth = (float) (viewWidth / 2.0 * progress);
        canvas.drawRect(centerX - halfFillWidth, 0, centerX + halfFillWidth, viewHeight, paint);
        super.dispatchDraw(canvas);
    }
}
