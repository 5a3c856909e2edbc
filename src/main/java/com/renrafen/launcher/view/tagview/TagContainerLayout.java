/*
 * setTags builds one TagView per string, giving each its index and the current listener. onMeasure
 * and onLayout walk the children with the same wrap test, so the rows that are counted for the
 * height are the rows that get placed. The measured height is the sum of the row heights, plus one
 * gap between each pair of rows, plus the vertical padding.
 */
package com.renrafen.launcher.view.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Lays out a list of tags in rows, wrapping to a new row when one is full.
 */
public class TagContainerLayout extends ViewGroup {
    /**
     * 8 dp in pixels, used both between tags in a row and between rows; at density 2 this is 16
     * px.
     */
    private final int spacing;
    private TagView.OnTagClickListener listener;
    private List<String> tags;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (getResources().getDisplayMetrics().density * 8);
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
        removeAllViews();
        // A null list leaves the container empty. The list is kept by reference so that
        // setOnTagClickListener can rebuild from it.
        for (int i = 0; tags != null && i < tags.size(); i++) {
            addView(new TagView(getContext(), i, tags.get(i), listener));
        }
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
        // Each TagView captures its listener when it is built, so the tags are rebuilt here to use
        // the new one.
        setTags(tags);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST the padded width keeps a tag no wider than a row, and the height is left
            // unconstrained.
            child.measure(MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A tag wraps only when its row already holds one (x > 0), so a tag as wide as the row
            // still gets a row of its own. Example: available 300 and spacing 16 with tags 120,
            // 150 and 50: after the first tag x is 136, and 136 + 150 fits; after the second, x is
            // 302 and 302 + 50 > 300 wraps the third.
            if (x > 0 && x + child.getMeasuredWidth() > available) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The loop adds a row's height only when it wraps, so the last row is added here; with no
        // children the height is just the padding.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Same wrap test as in onMeasure, so the positions match the rows counted there.
            if (x > 0 && x + child.getMeasuredWidth() > available) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
