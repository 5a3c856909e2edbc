/*
 * Skin-widget base of basis type "default" that fixes grid limits: at least 4 lattice cells wide
 * and 2 tall, and at most the passed lattice count in each direction.
 */
package com.renrafen.launcher.lib.protocol.skin.view;

import android.content.Context;

import com.renrafen.launcher.lib.protocol.skin.view.abs.AbsSkinBaseView;

public abstract class AbsSkinDefaultWidget extends AbsSkinBaseView {

    public AbsSkinDefaultWidget(Context skinContext, Context launcherContext) {
        super(skinContext, launcherContext);
    }

    @Override
    public String getBasisType() {
        return "default";
    }


    @Override
    public int getMinWidthLattice(int lattice) {
        return 4;
    }

    @Override
    public int getMaxWidthLattice(int lattice) {
        return lattice;
    }

    @Override
    public int getMinHeightLattice(int lattice) {
        return 2;
    }

    @Override
    public int getMaxHeightLattice(int lattice) {
        return lattice;
    }

}
