/*
 * Base for the app's dialogs: applies the BaseDialog theme and makes dismiss() print, not throw,
 * any exception.
 */
package com.renrafen.launcher.dialog;

import android.app.Dialog;
import android.content.Context;

import com.renrafen.launcher.lib.R;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog);
    }

    /**
     * Final, so subclasses cannot override setTitle(int).
     */
    @Override
    public final void setTitle(int titleId) {
        super.setTitle(titleId);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
