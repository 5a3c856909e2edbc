/*
 * Vertical container that keeps a divider and a "set default" row at its end, inflating each once
 * and re-adding both on every refresh. It starts with alpha 0, so it stays invisible until a
 * caller raises its alpha.
 */
package com.renrafen.launcher.resolverhelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renrafen.launcher.lib.R;

public class AnchorLayout extends LinearLayout {

    private View dividerView;
    private View setDefaultView;

    public AnchorLayout(Context context) {
        this(context, null);
    }

    public AnchorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnchorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setAlpha(0);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot false gives the views this layout's parameters without adding them; refresh
        // adds them.
        dividerView = inflater.inflate(R.layout.layout_divider_indrawer, this, false);
        setDefaultView = inflater.inflate(R.layout.layout_setdefault_in_drawer, this, false);
    }

    /**
     * 每次调用都刷新子View，这样保证在最下方
     */
    public void refresh() {
        removeChildViews();
        addView(dividerView);
        addView(setDefaultView);
    }

    private void removeChildViews() {
        // Both views are detached first so refresh can run repeatedly, since addView rejects a
        // view that still has a parent.
        if (setDefaultView != null && setDefaultView.getParent() != null) {
            removeView(setDefaultView);

        }
        if (dividerView != null && dividerView.getParent() != null) {
            removeView(dividerView);

        }
    }
}
