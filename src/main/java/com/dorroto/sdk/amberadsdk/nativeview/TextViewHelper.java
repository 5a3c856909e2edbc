/*
 * Sets a TextView's text. The view is cleared first, so a null text leaves it empty instead of
 * showing the previous text. A null view is only logged.
 */
package com.dorroto.sdk.amberadsdk.nativeview;

import android.widget.TextView;

import com.dorroto.sdk.amberadsdk.util.AmberLog;

public class TextViewHelper {

    public static void setTextSafely(TextView textView, String text) {
        if (null == textView) {
            AmberLog.config("Attempted to add text (" + text + ") to null TextView.");
            return;
        } else {
            textView.setText(null);
        }

        if (null == text) {
            AmberLog.config("Attempted to set TextView contents to null.");
        } else {
            textView.setText(text);
        }
    }
}
