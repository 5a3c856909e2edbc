package com.renrafen.launcher;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * An app icon with its label below, sized by the Launcher's grid.
 */
public class BubbleTextView extends TextView {

    private int iconSize;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DeviceProfile profile = DeviceProfileHolder.getInstance().getDeviceProfile();
        iconSize = DisplayUtils.dpToPx(profile.iconSizeDp, getResources().getDisplayMetrics());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, profile.iconTextSizeSp);
    }

    public void applyFromAppInfo(AppItemInfo info) {
        Drawable icon = new BitmapDrawable(getResources(), info.iconBitmap);
        icon.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, icon, null, null);
        setText(info.title);
        setContentDescription(info.title);
        setTag(info);
    }

    public int getIconSize() {
        return iconSize;
    }
}
