/*
 * Non-cancelable guide dialog that shows a rationale text and two buttons while a switch in its
 * layout flips on and off. The view is built in the constructor, the window is sized in onCreate,
 * and the flipping runs from window attach until detach. Both buttons go through onClick, which
 * forwards to the optional listener and then dismisses.
 */
package com.renrafen.launcher.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;

public class BlurayGuideDialog extends Dialog implements DialogInterface.OnClickListener {
    /**
     * Read once at class load from the system display metrics, not from the dialog's context.
     */
    private static final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    private final Bundle arguments;

    private DialogInterface.OnClickListener clickListener;

    private SwitchCompat switchView;

    // toggles the demo switch every two seconds
    private Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            if (switchView != null) {
                switchView.setChecked(!switchView.isChecked());
            }
            switchView.postDelayed(this, 2000);
        }
    };

    public BlurayGuideDialog(Context context, Bundle arguments) {
        super(context, R.style.BaseDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.arguments = arguments;

        // The content view is set here, before onCreate, which then only sizes the window.
        initViews();
    }

    public BlurayGuideDialog setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Integer division happens first: 1080 gives 864, while 1079 gives 215 * 4 = 860.
            params.width = screenWidth / 5 * 4;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.bluray_guide_dialog_view, null);

        switchView = contentView.findViewById(R.id.bluray_switchcompat);

        TextView tvContent = contentView.findViewById(R.id.tv_guide_content);

        // Falls back to the rationale_ask string when there are no arguments or the text is null
        // or empty.
        String content = arguments != null ? arguments.getString("key_rationale") : null;
        tvContent.setText(TextUtils.isEmpty(content) ? getContext().getString(R.string.rationale_ask) : content);

        contentView.findViewById(R.id.negativeButton).setOnClickListener(v -> onClick(this, BUTTON_NEGATIVE));
        contentView.findViewById(R.id.positiveButton).setOnClickListener(v -> onClick(this, BUTTON_POSITIVE));
        setContentView(contentView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // First flip comes one second after attach, then every two seconds.
        switchView.postDelayed(blinkTask, 1000);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (switchView != null) {
            switchView.removeCallbacks(blinkTask);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (clickListener != null) {
            clickListener.onClick(dialog, which);
        }
        dismiss();
    }
}
