/*
 * Dialog with a "set as default" action and a close icon that reports through
 * SetAsDefaultListener. The action calls onSetAsDefault and suppresses onDismissed; the close icon
 * leads to onDismissed(false). Other dismissals, such as back, lead to onDismissed(true).
 */
package com.renrafen.launcher.resolverhelper;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renrafen.launcher.lib.R;

public class SetAsDefaultDialog extends AlertDialog {
    /**
     * Public, so it can be set directly as well as through setListener.
     */
    public SetAsDefaultListener listener;
    private boolean defaultRequested;
    private boolean shouldNotify = true;

    public SetAsDefaultDialog(Context context) {
        super(context);

        initLayout(context);
    }

    /**
     * The given layout needs the same ids as the default one; a missing id simply leaves that
     * control without a handler.
     */
    public SetAsDefaultDialog(Context context, int resId) {
        super(context);
        inflateLayout(context, resId);
    }

    public void setListener(SetAsDefaultListener listener) {
        this.listener = listener;
    }

    public interface SetAsDefaultListener {
        void onDismissed(boolean shouldNotify);

        void onSetAsDefault();
    }

    private void initLayout(Context context) {
        inflateLayout(context, R.layout.layout_try_again_setasdefault);
    }

    /**
     * shouldNotify is reset to true after each reported dismissal, but defaultRequested is only
     * cleared by the close icon, so after the action is tapped later dismissals stay silent until
     * close is used.
     */
    private void inflateLayout(Context context, int viewId) {
        View myView = LayoutInflater.from(context).inflate(viewId, null);
        if (myView != null) {
            View setAsDefaultTv = myView.findViewById(R.id.tv_action_setasdefault);
            if (setAsDefaultTv != null) {
                setAsDefaultTv.setOnClickListener(v -> {
                    defaultRequested = true;
                    // Dismissing before the callback means the dismiss listener runs with
                    // defaultRequested already true and skips onDismissed.
                    dismiss();
                    if (listener != null) {
                        listener.onSetAsDefault();
                    }
                });
            }

            View closeIcon = myView.findViewById(R.id.iv_action_close);
            if (closeIcon != null) {
                closeIcon.setOnClickListener(v -> {
                    defaultRequested = false;
                    shouldNotify = false;
                    dismiss();
                });
            }

            this.setOnDismissListener(dialog -> {
                if (!defaultRequested) {
                    if (listener != null) {
                        listener.onDismissed(shouldNotify);
                    }
                    shouldNotify = true;
                }
            });

            this.setView(myView);
        }
    }
}
