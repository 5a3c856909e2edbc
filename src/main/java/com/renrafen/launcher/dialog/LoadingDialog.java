/*
 * Modal spinner with an optional message. setMessage stores the text and onCreate builds the views
 * plus an endless rotation of the icon. Window attach and detach start and cancel that rotation,
 * so it runs only while the dialog is on screen.
 */
package com.renrafen.launcher.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;

public class LoadingDialog extends BaseDialog {
    private ImageView iconView;
    private TextView titleView;
    private CharSequence message;
    private ObjectAnimator spinAnimator;
    private Context context;

    private LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.dialog_loading,null);
        titleView = contentView.findViewById(R.id.text_loading_dialog_msg);
        iconView = contentView.findViewById(R.id.img_loading_dialog_icon);
        // One full turn every 1000 ms at constant speed, restarting from 0 forever.
        spinAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0, 360);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.setDuration(1000L);
        spinAnimator.start();
        // The message is read only here, and onCreate runs once per instance, so setMessage must
        // come before the first show; an empty message hides the text view.
        if (!TextUtils.isEmpty(message)) {
            titleView.setText(message);
        } else {
            titleView.setVisibility(View.GONE);
        }
        setContentView(contentView);
    }

    public LoadingDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restart the spin on every later show of the same instance.
        if (spinAnimator != null && !spinAnimator.isStarted()) {
            spinAnimator.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After cancel() the animator is no longer started, which lets onAttachedToWindow start it
        // again on the next show.
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }
}
