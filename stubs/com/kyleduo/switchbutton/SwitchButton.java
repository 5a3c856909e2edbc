/*
 * Replacement for SwitchButton (com.kyleduo.switchbutton, not served by a registry): a checkable switch
 * with a sliding thumb, here the support library's SwitchCompat. Only the members the project calls.
 */
package com.kyleduo.switchbutton;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class SwitchButton extends SwitchCompat {
    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the state with the thumb already in place, without the slide. */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }
}
