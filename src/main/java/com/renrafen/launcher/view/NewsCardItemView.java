/*
 * Builds a flat, rounded card for one news item. It inflates its layout into itself and keeps
 * references to the child views: date, title, text block, image, video-play icon, loading spinner
 * and failure view.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.lib.tools.ToolUtils;

class NewsCardItemView extends CardView {

    /**
     * These fields are package-visible, so code in the same package can reach the child views
     * directly.
     */
    TextView dateView;
    TextView titleView;
    LinearLayout textContent;
    ImageView imageView;
    ImageView videoIcon;
    ProgressBar loadingView;
    View failedView;

    public NewsCardItemView(Context context) {
        this(context,null);
    }

    public NewsCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_news_card_item,this);

        // The lookups must follow the inflate call, because the children exist only once the
        // layout is attached to this card.
        findViews();
        setupCard();
    }

    private void setupCard() {
        // Zero elevation removes the shadow, while compat padding keeps CardView's inner padding
        // consistent around the 6dp rounded corners.
        setCardElevation(0);
        setRadius(ToolUtils.dpToPx(getContext(), 6));
        setUseCompatPadding(true);
    }

    private void findViews() {
        dateView = findViewById(R.id.tv_news_time);
        titleView = findViewById(R.id.tv_news_title);
        imageView = findViewById(R.id.iv_news_img);
        loadingView = findViewById(R.id.progress_bar_news);
        videoIcon = findViewById(R.id.iv_news_play_video);
        failedView = findViewById(R.id.iv_news_card_refresh);
        textContent = findViewById(R.id.ll_news_text_content);
    }
}
