package com.renrafen.launcher.lib.protocol.base.interf;

/**
 * What the launcher calls to lead a skin's view through its life cycle.
 */
public interface ILifeCycleController {

    void performCreate(int widthLattice, int heightLattice, int cellWidth, int cellHeight);

    void performStart();

    void performResume();

    void performPause();

    void performStop();

    void performDestroy();

    void latticeChange(int curScreenIndex, int curScreenLeft, int curScreenRight,
                       int preScreenIndex, int preScreenLeft, int preScreenRight);
}
