/*
 * Callbacks of one PatternLockView stroke: start at touch down, progress per new dot, complete at
 * lift, cleared on reset.
 */
package com.renrafen.launcher.view.patternlock.listener;

import com.renrafen.launcher.view.patternlock.PatternLockView;

import java.util.List;

public interface PatternListener {

    void onPatternStart();

    void onPatternProgress(List<PatternLockView.Dot> progressPattern);

    void onPatternComplete(List<PatternLockView.Dot> pattern);

    void onPatternCleared();
}
