/*
 * Placeholder panel that switches between a loading view with a spinning image and an empty view.
 * It starts in the loading state. setState(STATE_LOADING) starts the rotation and shows only the
 * loading view. STATE_EMPTY cancels the rotation and shows only the empty view. Any other value
 * hides both panels. A click listener can be attached to the empty view only.
 */
package com.renrafen.launcher.lib.store;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class StoreEmptyView extends FrameLayout {

    /**
     * Only compared inside setState; callers pass one of these two values or any other int to hide
     * both panels.
     */
    public static final int STATE_LOADING = 101;
    public static final int STATE_EMPTY = 102;

    private ViewGroup mLoadingView;
    private ViewGroup mEmptyView;
    private ImageView mLoadingImg;
    private ObjectAnimator animator;

    public StoreEmptyView(Context context) {
        this(context, null);
    }

    public StoreEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.store_empty_view, this);
        mLoadingView = findViewById(R.id.store_empty_loading);
        mEmptyView = findViewById(R.id.store_empty_empty);
        mLoadingImg = findViewById(R.id.img_empty_view_loading);
        // The animator must exist before setState(STATE_LOADING) starts it.
        initAnim();
        setState(STATE_LOADING);
    }

    private void initAnim() {
        // 0 to 360 degrees over 1000 ms, linear and restarting, gives one full turn per second at
        // constant speed with no visible jump, since 360 looks the same as 0.
        animator = ObjectAnimator.ofFloat(mLoadingImg, "rotation", 0f, 360f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000L);
    }

    public void setOnclickListenerOnEmptyState(OnClickListener onClickListener) {
        // A null listener is ignored and leaves any earlier one in place.
        if (onClickListener != null) {
            mEmptyView.setOnClickListener(onClickListener);
        }
    }

    public void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                animator.start();
                mLoadingView.setVisibility(VISIBLE);
                mEmptyView.setVisibility(GONE);
                break;
            case STATE_EMPTY:
                animator.cancel();
                mLoadingView.setVisibility(GONE);
                mEmptyView.setVisibility(VISIBLE);
                break;
            // Hides both panels without touching the animator.
            default:
                mLoadingView.setVisibility(GONE);
                mEmptyView.setVisibility(GONE);
                break;
        }
    }
}
