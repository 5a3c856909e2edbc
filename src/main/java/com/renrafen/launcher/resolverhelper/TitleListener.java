package com.renrafen.launcher.resolverhelper;

/**
 * Receives the laid-out chooser copy and shows a title over each highlighted view.
 */
public interface TitleListener {
    void showTitles(ToastParams params, int... highlightIds);
}
