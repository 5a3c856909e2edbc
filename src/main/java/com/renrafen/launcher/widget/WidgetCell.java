package com.renrafen.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.CellItemInfo;
import com.renrafen.launcher.lib.R;

/**
 * One item of the widgets panel's list: its preview and its name. The tag is the item
 * (WidgetInfo, WidgetShortcutInfo or a custom item's CustomItemWrapper).
 */
public class WidgetCell extends LinearLayout {

    private WidgetImageView preview;
    private TextView name;

    public WidgetCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        preview = findViewById(R.id.widget_preview);
        name = findViewById(R.id.widget_name);
    }

    public void apply(CellItemInfo item, CharSequence label, Bitmap previewBitmap) {
        setTag(item);
        name.setText(label);
        preview.setBitmap(previewBitmap);
        setContentDescription(label);
    }
}
