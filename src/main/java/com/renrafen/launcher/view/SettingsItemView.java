/*
 * Builds one settings row from the view_settings_item layout: an optional category header, a
 * clickable row with icon, title, description, right-side text, switch or image, and a bottom
 * divider. The constructor inflates the layout, copies XML attributes into fields and binds the
 * child views, in that order. Every setter then stores its field and calls refreshViews, which
 * reapplies the whole state to the children. Clicks set on this view go to the inner row, and
 * setItemEnabled dims the row and keeps touches from reaching the children.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.lib.R;
import com.kyleduo.switchbutton.SwitchButton;

public class SettingsItemView extends LinearLayout {

    private String category;
    private CharSequence title;
    private CharSequence desc;
    private CharSequence rightDesc;
    private boolean showSwitch;
    private boolean showBottomLine;
    private Drawable icon;
    /**
     * 0 means no tint; refreshViews applies a color filter only for non-zero values.
     */
    private int iconTint;
    private int titleColor;
    private int rightDescColor;
    /**
     * 1 selects the white row background, 2 the gray one, and any other value none; the XML
     * default is 1.
     */
    private int bgStyle;
    private boolean showRightImg;
    private Drawable rightImgDrawable;

    private TextView categoryView;
    private AppCompatImageView iconView;
    private LinearLayout clickContent;
    private TextView titleView;
    private TextView descView;
    private TextView rightDescView;
    private SwitchButton switchButton;
    private ImageView rightImgView;
    private View bottomDivider;

    private Context context;

    public SettingsItemView(Context context) {
        this(context, null);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // refreshViews runs at the end of initViews and needs both the attributes read and the
        // children bound, so this order matters.
        inflate(context, R.layout.view_settings_item, this);
        readAttributes(attrs);
        initViews();
    }

    private void readAttributes(AttributeSet attrs) {
        // Unset string and drawable attributes come back null, which refreshViews treats as absent
        // and hides the matching view.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);
        category = ta.getString(R.styleable.SettingsItemView_siv_category);
        title = ta.getString(R.styleable.SettingsItemView_siv_title);
        desc = ta.getString(R.styleable.SettingsItemView_siv_desc);
        icon = ta.getDrawable(R.styleable.SettingsItemView_siv_icon_src);
        iconTint = ta.getColor(R.styleable.SettingsItemView_siv_icon_tint, 0);
        titleColor = ta.getColor(R.styleable.SettingsItemView_siv_title_color,
                getResources().getColor(R.color.black_80));
        rightDescColor = ta.getColor(R.styleable.SettingsItemView_siv_right_desc_color,
                getResources().getColor(R.color.black_60));
        showSwitch = ta.getBoolean(R.styleable.SettingsItemView_siv_show_right_switch, false);
        bgStyle = ta.getInt(R.styleable.SettingsItemView_siv_bg_color, 1);
        showBottomLine = ta.getBoolean(R.styleable.SettingsItemView_siv_show_bottom_line, true);
        showRightImg = ta.getBoolean(R.styleable.SettingsItemView_siv_show_right_img, false);
        rightImgDrawable = ta.getDrawable(R.styleable.SettingsItemView_siv_right_img_drawable);

        // The TypedArray must not be read after recycle, so every value is copied to a field
        // first.
        ta.recycle();
    }

    public void setItemBg(int bg) {
        bgStyle = bg;
        refreshViews();
    }

    public void setIconDrawable(Drawable drawable) {
        icon = drawable;
        refreshViews();
    }

    public void setTitleColor(int color) {
        titleColor = color;
        refreshViews();
    }

    public void setCategoryText(String text) {
        this.category = text;
        refreshViews();
    }

    public void setDescText(CharSequence text) {
        this.desc = text;
        refreshViews();
    }

    public void setTitleText(CharSequence text) {
        this.title = text;
        refreshViews();
    }

    public void setRightDescText(CharSequence text) {
        this.rightDesc = text;
        refreshViews();
    }

    public void setShowSwitch(boolean isShow) {
        showSwitch = isShow;
        refreshViews();
    }

    public void setRightImg(Drawable drawable) {
        rightImgDrawable = drawable;
        refreshViews();
    }

    public void setShowRightImg(boolean isShow) {
        showRightImg = isShow;
        refreshViews();
    }

    /**
     * This overload also calls setClickable(false) on the switch before animating it to the new
     * state. The two-argument overload leaves clickability as it is.
     */
    public void setSwitchChecked(boolean isChecked) {
        switchButton.setClickable(false);
        setSwitchChecked(isChecked, true);
    }

    public void setSwitchChecked(boolean isChecked, boolean withAnimation) {
        if (withAnimation) {
            switchButton.setChecked(isChecked);
        } else {
            switchButton.setCheckedImmediately(isChecked);
        }
    }

    public boolean isSwitchChecked() {
        return switchButton.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Registration happens only when showSwitch is already true, so setShowSwitch(true) or the
        // XML attribute must come first. A null listener is ignored rather than clearing the old
        // one.
        if (listener != null && showSwitch) {
            switchButton.setOnCheckedChangeListener(listener);
        }
    }

    public void setSwitchButtonOnClickListener(OnClickListener l) {
        // The same rule as setOnCheckedChangeListener applies: showSwitch must already be true,
        // and null is ignored.
        if (l != null && showSwitch) {
            switchButton.setOnClickListener(l);
        }
    }

    private void initViews() {
        setOrientation(VERTICAL);
        categoryView = findViewById(R.id.text_setting_item_category);
        iconView = findViewById(R.id.img_setting_item);
        clickContent = findViewById(R.id.ll_setting_item_click);
        titleView = findViewById(R.id.text_setting_item_title);
        descView = findViewById(R.id.text_setting_item_desc);
        rightDescView = findViewById(R.id.text_setting_item_right_desc);
        switchButton = findViewById(R.id.switch_setting_item_right);
        rightImgView = findViewById(R.id.img_settings_item_right);
        bottomDivider = findViewById(R.id.setting_item_bottom_divider);
        // Divider visibility is set only here and in setBottomLineVisible; refreshViews changes
        // just its left margin.
        bottomDivider.setVisibility(showBottomLine ? VISIBLE : GONE);
        refreshViews();
    }

    public void setBottomLineVisible(boolean isVisible) {
        showBottomLine = isVisible;
        bottomDivider.setVisibility(showBottomLine ? VISIBLE : GONE);
    }

    protected View getClickContent() {
        return clickContent;
    }

    private void refreshViews() {
        switch (bgStyle) {
            case 1:
                clickContent.setBackgroundResource(R.drawable.setting_item_bg_white);
                break;
            case 2:
                clickContent.setBackgroundResource(R.drawable.setting_item_bg_gray);
                break;
            default:
                clickContent.setBackgroundResource(R.drawable.setting_item_bg_none);
                break;
        }

        // Without an icon the divider spans the full width; with one it starts 66dp in. The layout
        // params are reassigned so that the margin change is applied.
        if (icon == null) {
            iconView.setVisibility(GONE);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) bottomDivider.getLayoutParams();
            mlp.leftMargin = 0;
            bottomDivider.setLayoutParams(mlp);
        } else {
            iconView.setVisibility(VISIBLE);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) bottomDivider.getLayoutParams();
            mlp.leftMargin = DisplayUtils.dpToPx(66.0F, getResources().getDisplayMetrics());
            bottomDivider.setLayoutParams(mlp);
            iconView.setImageDrawable(icon);
            if (iconTint != 0) {
                iconView.setColorFilter(iconTint);
            }
        }

        // Empty and null text both hide their view, so passing null or an empty string to
        // setCategoryText, setDescText or setRightDescText hides that line.
        if (TextUtils.isEmpty(category)) {
            categoryView.setVisibility(GONE);
        } else {
            categoryView.setVisibility(VISIBLE);
            categoryView.setText(category);
        }

        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(GONE);
        } else {
            descView.setVisibility(VISIBLE);
            descView.setText(desc);
        }

        if (TextUtils.isEmpty(rightDesc)) {
            rightDescView.setVisibility(GONE);
        } else {
            rightDescView.setVisibility(VISIBLE);
            rightDescView.setText(rightDesc);
        }

        if (showSwitch) {
            switchButton.setVisibility(VISIBLE);
        } else {
            switchButton.setVisibility(GONE);
        }

        // The drawable is pushed even while hidden, so a later setShowRightImg(true) shows the
        // latest image.
        rightImgView.setImageDrawable(rightImgDrawable);
        if (showRightImg) {
            rightImgView.setVisibility(VISIBLE);
        } else {
            rightImgView.setVisibility(GONE);
        }

        titleView.setTextColor(titleColor);
        // A null title shows as empty text, while getTitle still returns null.
        titleView.setText(title == null ? "" : title);
        rightDescView.setTextColor(rightDescColor);
    }

    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks are handled by the inner clickable row rather than this outer layout;
        // getClickContent exposes that row to subclasses.
        clickContent.setOnClickListener(l);
    }

    /**
     * Kept apart from the View's own enabled flag because onInterceptTouchEvent reads it to decide
     * whether children see touches.
     */
    private boolean enabled = true;

    public void setItemEnabled(boolean enabled) {
        // Both branches end with the switch made non-clickable, so re-enabling the row does not
        // turn its clickability back on.
        super.setEnabled(enabled);
        this.enabled = enabled;
        if (enabled) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.5f);
        }
        switchButton.setClickable(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while disabled takes every touch away from the children and routes it to
        // this view's own onTouchEvent.
        if (!enabled) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
