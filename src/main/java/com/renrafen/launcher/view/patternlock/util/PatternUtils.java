package com.renrafen.launcher.view.patternlock.util;

import com.renrafen.launcher.view.patternlock.PatternLockView;

import java.util.List;

public class PatternUtils {

    /**
     * Each dot as its index on the grid (row * dots per row + column), in the order drawn: on a
     * 3 x 3 grid the top row left to right and then down the right side gives "01258".
     */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getRow() * view.getDotCount() + dot.getColumn());
        }
        return builder.toString();
    }
}
