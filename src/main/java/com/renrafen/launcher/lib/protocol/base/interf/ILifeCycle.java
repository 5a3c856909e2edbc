package com.renrafen.launcher.lib.protocol.base.interf;

/**
 * The life cycle of a skin's view on the launcher's workspace. Sizes are in lattice cells.
 */
public interface ILifeCycle {

    void onCreate(int widthLattice, int heightLattice, int cellWidth, int cellHeight);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onLatticeChange(int curScreenIndex, int curScreenLeft, int curScreenRight,
                         int preScreenIndex, int preScreenLeft, int preScreenRight);
}
