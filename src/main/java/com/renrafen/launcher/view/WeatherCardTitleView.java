/*
 * Title row for a weather card, made of a title text and a "more" button laid out horizontally,
 * vertically centred, with 20dp top and bottom padding. XML attributes set the title's text, size
 * and colour and whether the button shows. The public setters change the title and the button's
 * visibility later.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;
import com.renrafen.lib.tools.ToolUtils;

/**
 * 天气卡片的标题View。
 */

public class WeatherCardTitleView extends LinearLayout {

    private TextView titleView;
    private TextView moreBtn;

    public WeatherCardTitleView(Context context) {
        this(context, null);
    }

    public WeatherCardTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherCardTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(attrs);
    }

    public WeatherCardTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.layout_weather_card_title, this);

        int padding = ToolUtils.dpToPx(getContext(), 20);
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        titleView = findViewById(R.id.tv_weather_card_title);
        moreBtn = findViewById(R.id.tv_weather_card_more);

        // The attributes are applied after the lookups because they write into the found views.
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.WeatherCardTitleView);

        String title = ta.getString(R.styleable.WeatherCardTitleView_wctv_title_text);
        // A missing or empty title keeps whatever text the inflated layout already holds.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // A value of -1 marks an unset size, so the layout's own size stays unless a positive
        // pixel size is given.
        int titleSize = ta.getDimensionPixelSize(R.styleable.WeatherCardTitleView_wctv_title_text_size, -1);
        if (titleSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }

        int titleColor = ta.getColor(R.styleable.WeatherCardTitleView_wctv_title_text_color, -1);
        // Unlike the text and size, the colour is always applied, falling back to -1 when the
        // attribute is absent.
        titleView.setTextColor(titleColor);

        // The button is hidden by default, and GONE also frees its space in the row.
        boolean showMoreBtn = ta.getBoolean(R.styleable.WeatherCardTitleView_wctv_title_show_more_btn, false);
        showMoreButton(showMoreBtn);

        // recycle hands the TypedArray back for reuse, so it must not be read after this line.
        ta.recycle();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    public void showMoreButton(boolean show) {
        moreBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
