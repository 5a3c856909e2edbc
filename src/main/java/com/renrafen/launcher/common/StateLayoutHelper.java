/*
 * Returns a MultiStateLayout's state view provider. When no layout was found, it returns a shared
 * fallback whose getStateView always gives null.
 */
package com.renrafen.launcher.common;

import android.view.View;

import com.renrafen.launcher.view.layout.MultiStateLayout;

public class StateLayoutHelper {
    public static MultiStateLayout.StateViewProvider resolveStateLayout(MultiStateLayout multiStateLayout) {
        return multiStateLayout != null ? multiStateLayout.getStateViewProvider() : EmptyStateHolder.emptyState;
    }

    /**
     * A nested holder, so the fallback is created only on the first call that needs it.
     */
    private static class EmptyStateHolder {
        private static final MultiStateLayout.StateViewProvider emptyState = new MultiStateLayout.StateViewProvider() {
            @Override
            public View getStateView(int state) {
                return null;
            }
        };
    }
}
