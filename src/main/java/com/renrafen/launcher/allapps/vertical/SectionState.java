package com.renrafen.launcher.allapps.vertical;

/**
 * Per-row mutable state: top-left-ish draw position and 0..1 alpha progress.
 */
public class SectionState {
    float posX;
    float posY;
    float alpha;
}
