package com.renrafen.launcher.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame holding the views of a page's states, one child per state in the order of the state
 * numbers (state 2 is the error view).
 */
public class MultiStateLayout extends FrameLayout {

    public MultiStateLayout(Context context) {
        super(context);
    }

    public MultiStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first MultiStateLayout in the view tree of root (root included), or null.
     */
    public static MultiStateLayout find(View root) {
        if (root instanceof MultiStateLayout) {
            return (MultiStateLayout) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                MultiStateLayout found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public StateViewProvider getStateViewProvider() {
        return state -> state >= 0 && state < getChildCount() ? getChildAt(state) : null;
    }

    public interface StateViewProvider {
        View getStateView(int state);
    }
}
