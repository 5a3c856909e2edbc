/*
 * A FrameLayout with a centred ProgressBar and a full-size message TextView, added over a parent
 * by inject and hidden until a show call. Each show picks one child, makes the whole view visible
 * and brings it to the front. Being clickable, it takes taps meant for the content beneath. Only
 * showRetry wires the message to the listener, and showEmpty removes that again.
 */
package com.renrafen.newslib.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.newslib.R;

/**
 * Covers a page while its content is loading, empty or failed; showContent uncovers it. A tap on
 * the failed state asks the retry listener to load again.
 */
public class StateView extends FrameLayout {
    private final ProgressBar mLoadingView;
    private final TextView mMessageView;
    private OnRetryClickListener mRetryClickListener;

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    public StateView(Context context) {
        super(context);
        setClickable(true);
        mLoadingView = new ProgressBar(context);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mMessageView = new TextView(context);
        mMessageView.setGravity(Gravity.CENTER);
        addView(mMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    /** Adds a state view over the content of parent. */
    public static StateView inject(ViewGroup parent) {
        // Added as the parent's last child, filling it both ways; it lies over the content only
        // where the parent stacks its children, as a FrameLayout does.
        StateView stateView = new StateView(parent.getContext());
        parent.addView(stateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return stateView;
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        mRetryClickListener = listener;
    }

    public void showLoading() {
        show(true, null);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public void showEmpty() {
        show(false, getContext().getString(R.string.news_state_empty));
        // A tap on the empty message would otherwise still call retry after an earlier failure.
        mMessageView.setOnClickListener(null);
    }

    public void showRetry() {
        show(false, getContext().getString(R.string.news_state_retry));
        mMessageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRetryClickListener != null) {
                    mRetryClickListener.onRetryClick();
                }
            }
        });
    }

    /**
     * setText runs in both cases, so a loading state also clears any earlier message.
     */
    private void show(boolean loading, String message) {
        mLoadingView.setVisibility(loading ? VISIBLE : GONE);
        mMessageView.setVisibility(loading ? GONE : VISIBLE);
        mMessageView.setText(message);
        setVisibility(VISIBLE);
        // Keeps it above views added to the parent after inject.
        bringToFront();
    }
}
