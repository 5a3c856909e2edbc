/*
 * A ScrollView that lets one listener see every touch event before the normal dispatch handles it.
 * The listener has no return value, so it can observe events but cannot consume them or change how
 * they are delivered.
 */
package com.renrafen.module.search.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SearchScrollView extends ScrollView {

    private OnDispatchTouchListener dispatchListener;

    public SearchScrollView(Context context) {
        this(context, null);
    }

    public SearchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchListener != null) {
            // Called first for each event, including events a child or the scroll view itself
            // later intercepts.
            dispatchListener.onDispatchTouch(ev);
        }
        return super.dispatchTouchEvent(ev);

    }



    /**
     * Only one listener is kept; a new call replaces the old one, and null stops the
     * notifications.
     */
    public void setOnDispatchTouchListener(OnDispatchTouchListener listener){
        dispatchListener = listener;
    }

    public interface OnDispatchTouchListener{
        void onDispatchTouch(MotionEvent ev);
    }

}
