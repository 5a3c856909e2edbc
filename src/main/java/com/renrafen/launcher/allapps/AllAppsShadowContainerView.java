/*
 * Holds one click-shadow view, sized to a cell height plus the shadow's extra size, and moves it
 * under the pressed drawer icon. An icon with a bitmap gets the shadow aligned and animated; a
 * null icon or bitmap clears the shadow and cancels its animation.
 */
package com.renrafen.launcher.allapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrafen.launcher.BubbleTextView;
import com.renrafen.launcher.ClickShadowView;
import com.renrafen.launcher.DynamicGrid;
import com.renrafen.launcher.Launcher;

public class AllAppsShadowContainerView extends FrameLayout implements BubbleTextView.BubbleTextShadowHandler {

    private final ClickShadowView shadowView;

    public AllAppsShadowContainerView(Context context) {
        this(context, null);
    }

    public AllAppsShadowContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsShadowContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be a Launcher for the grid lookup.
        DynamicGrid dyn = ((Launcher) context).getDynamicGrid();
        shadowView = new ClickShadowView(context);
        final int side = dyn.cellHeightPx + shadowView.getExtraSize();
        addView(shadowView, side, side);
    }

    @Override
    public void setPressedIcon(BubbleTextView child, Bitmap shadow) {
        if (child != null && shadow != null) {
            // Alignment and animation run only when setBitmap returns true.
            if (shadowView.setBitmap(shadow)) {
                shadowView.alignWithIconView(child, (ViewGroup) child.getParent());
                shadowView.animateShadow();
            }
        } else {
            shadowView.setBitmap(null);
            shadowView.animate().cancel();
        }

    }
}
