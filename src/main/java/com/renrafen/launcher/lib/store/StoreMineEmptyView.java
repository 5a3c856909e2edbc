/*
 * Loading/empty panel for the "mine" list. It inflates its own layout and starts in the loading
 * state with its image turning one full circle per second. setState(STATE_LOADING) starts the
 * rotation and shows only the loading view. STATE_EMPTY cancels the rotation and shows only the
 * empty view. Any other value hides both views. Unlike StoreEmptyView it offers no way to set a
 * click listener on the empty view.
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

public class StoreMineEmptyView extends FrameLayout {
    /**
     * Only compared inside setState; any other int hides both views.
     */
    public static final int STATE_LOADING = 101;
    public static final int STATE_EMPTY = 102;

    private ViewGroup mLoadingView;
    private ViewGroup mEmptyView;
    private ImageView mLoadingImg;
    private ObjectAnimator animator;

    public StoreMineEmptyView(Context context) {
        this(context, null);
    }


    public StoreMineEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.store_mine_empty_view, this);
        mLoadingView = findViewById(R.id.store_mine_empty_loading);
        mEmptyView = findViewById(R.id.store_mine_empty);
        mLoadingImg = findViewById(R.id.img_mine_empty_view_loading);
        // initAnim must run before setState(STATE_LOADING), which starts the animator.
        initAnim();
        setState(STATE_LOADING);
    }

    private void initAnim() {
        // 0 to 360 degrees in 1000 ms, linear and restarting, gives a steady spin with no visible
        // jump at the wrap.
        animator = ObjectAnimator.ofFloat(mLoadingImg, "rotation", 0f, 360f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000L);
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
            // Hides both views and leaves the animator as it is.
            default:
                mLoadingView.setVisibility(GONE);
                mEmptyView.setVisibility(GONE);
                break;
        }
    }
}
