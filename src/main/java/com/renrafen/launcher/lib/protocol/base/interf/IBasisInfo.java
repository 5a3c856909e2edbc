package com.renrafen.launcher.lib.protocol.base.interf;

/**
 * What a skin's view tells the launcher about itself: its kind and the sizes, in lattice cells,
 * it can take on a grid of the given size.
 */
public interface IBasisInfo {

    String getBasisType();

    int getMinWidthLattice(int lattice);

    int getMaxWidthLattice(int lattice);

    int getMinHeightLattice(int lattice);

    int getMaxHeightLattice(int lattice);
}
