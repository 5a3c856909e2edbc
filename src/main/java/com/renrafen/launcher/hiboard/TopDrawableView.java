/*
 * A FrameLayout that inflates a layout holding an icon, a title and a bubble label, and sets all
 * three up from XML attributes in its constructor. initViews reads the styled attributes once and
 * applies the text, colour, icon and bubble state. It then sizes the icon and sets the title's top
 * margin through their ConstraintLayout parameters. The bubble's visibility follows its text:
 * setBubbleText shows it for non-empty text and hides it otherwise, and showBubble, hideBubble and
 * isBubbleShowing all act on that same view.
 */
package com.renrafen.launcher.hiboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.lib.R;

public class TopDrawableView extends FrameLayout {

    private Drawable topDrawable;
    private String text;
    private int textColor;
    private int textSize;
    private int iconSize;
    private int centerMargin;
    private TextView titleView;
    private ImageView imageView;
    private TextView bubbleView;
    private String bubbleText;
    private boolean hasBubble;

    public TopDrawableView(Context context) {
        this(context, null);
    }

    public TopDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.hiboard_top_drawable_view, this);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopDrawableView);
        // The fallback 30 is used as raw pixels, because getDimensionPixelSize returns the default
        // value unchanged.
        iconSize = typedArray.getDimensionPixelSize(R.styleable.TopDrawableView_tdv_top_drawable_size, 30);
        topDrawable = typedArray.getDrawable(R.styleable.TopDrawableView_tdv_top_drawable_src);
        text = typedArray.getString(R.styleable.TopDrawableView_tdv_text);
        textSize = typedArray.getDimensionPixelSize(R.styleable.TopDrawableView_tdv_text_size, DisplayUtils.spToPx(14, dm));
        // Converts the pixel size back to sp, since TextView.setTextSize(float) reads its argument
        // as sp. For example, the 14sp default at scaledDensity 3 is 42px, and 42 / 3 rounds back
        // to 14.
        textSize = Math.round(textSize / dm.scaledDensity);
        textColor = typedArray.getColor(R.styleable.TopDrawableView_tdv_text_color, Color.GRAY);
        centerMargin = typedArray.getDimensionPixelSize(R.styleable.TopDrawableView_tdv_center_margin, DisplayUtils.dpToPx(2, dm));
        // The bubble is enabled unless the attribute turns it off.
        hasBubble = typedArray.getBoolean(R.styleable.TopDrawableView_tdv_has_bubble, true);
        bubbleText = typedArray.getString(R.styleable.TopDrawableView_tdv_bubble_text);
        typedArray.recycle();
        titleView = findViewById(R.id.text_htdv_title);
        imageView = findViewById(R.id.img_htdv_img);
        bubbleView = findViewById(R.id.text_htdv_bubble);
        titleView.setText(text != null ? text : "");
        titleView.setTextSize(textSize);
        titleView.setTextColor(textColor);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (topDrawable != null) {
            imageView.setImageDrawable(topDrawable);
        }
        // Runs before the hasBubble check, so a disabled bubble stays hidden even when bubble text
        // is set in XML. A later setBubbleText call with text will show it again.
        setBubbleText(bubbleText);
        if (!hasBubble) {
            hideBubble();
        }

        // The cast requires the image's parent in the inflated layout to be a ConstraintLayout,
        // otherwise it throws ClassCastException.
        ConstraintLayout.LayoutParams imgLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        imgLayoutParams.width = iconSize;
        imgLayoutParams.height = iconSize;
        imageView.setLayoutParams(imgLayoutParams);

        ConstraintLayout.LayoutParams textLayoutParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
        // centerMargin defaults to 2dp when the attribute is absent.
        textLayoutParams.topMargin = centerMargin;

        // Lets child views draw outside this view's bounds.
        setClipChildren(false);
    }

    public void showBubble() {
        if (bubbleView != null) {
            bubbleView.setVisibility(VISIBLE);
        }
    }

    public void hideBubble() {
        if (bubbleView != null) {
            // INVISIBLE keeps the bubble's layout space, so hiding it does not move the other
            // views.
            bubbleView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Accepts any object and converts it with String.valueOf, so 3 becomes "3". Null or an empty
     * string hides the bubble and clears its text.
     */
    public void setBubbleText(Object text) {
        String textString = text == null ? "" : String.valueOf(text);
        if (TextUtils.isEmpty(textString)) {
            hideBubble();
        } else {
            showBubble();
        }
        if (bubbleView != null) {
            bubbleView.setText(textString);
        }
    }

    public boolean isBubbleShowing() {
        return bubbleView != null && bubbleView.getVisibility() == VISIBLE;
    }
}
