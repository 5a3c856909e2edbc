package com.renrafen.newslib.uikit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrafen.newslib.R;

/**
 * A strip over the top of a list that shows a short message for a while: how a load went, or that
 * the network can't be reached.
 */
public class TipView extends TextView {
    private static final long SHOW_TIME = 2000;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** Tells that the network can't be reached. */
    public void show() {
        show(getContext().getString(R.string.news_net_error));
    }

    public void show(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        setText(content);
        setVisibility(VISIBLE);
        removeCallbacks(mHide);
        postDelayed(mHide, SHOW_TIME);
    }
}
