/*
 * Builds a single-line, centred tag on the search-tag background. The listener, position and text
 * are captured when the tag is constructed, so a tag keeps reporting them until it is rebuilt.
 */
package com.renrafen.launcher.view.tagview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;

/**
 * One tag of a TagContainerLayout: its text, told to the listener with its position when tapped
 * or long pressed.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, final int position, final String text, final OnTagClickListener listener) {
        super(context);
        setText(text);
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.bg_search_tag);
        // 10 dp of horizontal padding and half that vertically; at density 3 this is 30 px and 15
        // px.
        int padding = (int) (getResources().getDisplayMetrics().density * 10);
        setPadding(padding, padding / 2, padding, padding / 2);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onTagClick(position, text);
            }
        });
        setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onTagLongClick(position, text);
            }
            // Returning true consumes the long press even with a null listener, so no tap follows
            // it.
            return true;
        });
    }
}
