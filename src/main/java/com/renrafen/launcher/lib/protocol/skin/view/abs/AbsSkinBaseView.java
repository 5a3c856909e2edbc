package com.renrafen.launcher.lib.protocol.skin.view.abs;

import android.content.Context;
import android.view.LayoutInflater;

import com.renrafen.launcher.lib.protocol.base.view.AbsBaseView;

/**
 * The base of the views a skin puts on the launcher's workspace.
 */
public abstract class AbsSkinBaseView extends AbsBaseView {

    public AbsSkinBaseView(Context skinContext, Context launcherContext) {
        super(skinContext, launcherContext);
    }

    /**
     * Inflates a layout of the skin, with the skin's own resources, as this view's content.
     */
    public void setContentView(int layoutResId) {
        LayoutInflater.from(getSelfContext()).inflate(layoutResId, this, true);
    }
}
