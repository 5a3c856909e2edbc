package com.renrafen.launcher.lib.protocol.skin.view.abs;

import android.content.Context;

import com.renrafen.launcher.lib.protocol.base.view.AbsBaseView;

/**
 * The base of the views a skin puts on the launcher's workspace.
 */
public abstract class AbsSkinBaseView extends AbsBaseView {

    public AbsSkinBaseView(Context skinContext, Context launcherContext) {
        super(skinContext, launcherContext);
    }
}
