/*
 * Builds a confirm dialog from chained setters after create(); onCreate reads the stored title,
 * content, button texts and show-once choice on the first show, so those setters must come before
 * show(). A button click calls its listener and then dismisses. Any other dismissal goes to the
 * cancel listener instead. With show-once on, ticking the box and pressing positive saves a flag
 * in shared preferences under the key. Once that flag is saved, show() opens no window and runs
 * the positive path instead.
 */
package com.renrafen.launcher.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.lib.R;

public class AskDialog extends BaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private Context context;
    /**
     * Set to true by each show() and cleared by a button click; onDismiss reads it to tell a
     * button dismissal from any other.
     */
    private boolean reportCancelOnDismiss = true;
    /**
     * -1 means no size was set; only positive values are ever applied to the content text.
     */
    private int textSize = -1;

    /**
     * 之前曾经显示过就不再显示
     */
    private boolean showOnce;
    /**
     * Preference key for the saved "once" flag; it is ignored unless showOnce is on.
     */
    private String onceKey;

    private TextView titleView;
    private TextView contentView;
    private TextView negativeView;
    private TextView positiveView;
    private CharSequence title;
    private CharSequence content;
    private CharSequence negativeText;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnCancelListener cancelListener;
    private LinearLayout onceLayout;
    private CheckBox onceCheckBox;

    private AskDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.dialog_ask, null);

        titleView = contentView.findViewById(R.id.text_ask_dialog_title);
        this.contentView = contentView.findViewById(R.id.text_ask_dialog_content);
        if (textSize > 0) {
            this.contentView.setTextSize(textSize);
        }
        negativeView = contentView.findViewById(R.id.text_ask_dialog_neg);
        positiveView = contentView.findViewById(R.id.text_ask_dialog_pos);
        onceLayout = contentView.findViewById(R.id.ll_ask_dialog_once);
        onceCheckBox = contentView.findViewById(R.id.cb_ask_dialog_once);

        // Title and content are both required. If either is unset or empty, onCreate throws, and
        // that includes a failed setTitleRes or setContentRes lookup.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            throw new RuntimeException("title can not be null");
        }
        titleView.setText(title);
        this.contentView.setText(content);
        // A button with no text is hidden and gets no listener, so the dialog can end up with two,
        // one or no buttons.
        if (TextUtils.isEmpty(negativeText)) {
            negativeView.setVisibility(View.GONE);
        } else {
            negativeView.setText(negativeText);
            negativeView.setOnClickListener(this);
        }
        if (TextUtils.isEmpty(positiveText)) {
            positiveView.setVisibility(View.GONE);
        } else {
            positiveView.setText(positiveText);
            positiveView.setOnClickListener(this);
        }
        // Tapping anywhere on the once row toggles the checkbox through onClick.
        if (!showOnce) {
            onceLayout.setVisibility(View.GONE);
        } else {
            onceLayout.setOnClickListener(this);
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is three quarters of the screen width in pixels, e.g. 1080 gives 810.
            params.width = (int) (width * 0.75D);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        setOnDismissListener(this);
    }

    /**
     * Stores the size for onCreate and, if the views already exist, applies it at once;
     * TextView.setTextSize reads the value in scaled pixels.
     */
    public AskDialog setContentTextSize(int textSize) {
        this.textSize = textSize;
        if (contentView != null && this.textSize > 0) {
            contentView.setTextSize(this.textSize);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // When show() skips the window before any onCreate, it calls this with positiveView still
        // null, and null equals null, so this branch still runs. onceCheckBox is then null as
        // well, so nothing is saved again.
        if (v == positiveView) {
            // Cleared before dismiss() so that onDismiss does not also report a cancel.
            reportCancelOnDismiss = false;
            if (positiveListener != null) {
                // Passes 1 as the which argument; the negative button passes 0.
                positiveListener.onClick(this, 1);
            }
            // The flag is saved only on the positive button and only when the box is ticked.
            if (showOnce && onceCheckBox != null && onceCheckBox.isChecked()) {
                markOnceShown(context, onceKey);
            }
            dismiss();
        } else if (v == negativeView) {
            reportCancelOnDismiss = false;
            if (negativeListener != null) {
                negativeListener.onClick(this, 0);
            }
            dismiss();
        } else if (v == onceLayout) {
            boolean isChecked = onceCheckBox.isChecked();
            onceCheckBox.setChecked(!isChecked);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reached for a back press, an outside touch or a direct dismiss() after show(), but not
        // for a button click.
        if (reportCancelOnDismiss && cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public AskDialog setTitleText(CharSequence title) {
        this.title = title;
        return this;
    }

    /**
     * If the lookup throws, the error is printed and the previous title is kept.
     */
    public AskDialog setTitleRes(int titleRes) {
        try {
            this.title = context.getResources().getString(titleRes);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return this;
    }

    public AskDialog setContentText(CharSequence content) {
        this.content = content;
        return this;
    }

    public AskDialog setContentRes(int contentRes) {
        try {
            this.content = context.getResources().getString(contentRes);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return this;
    }

    public AskDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public AskDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public AskDialog setCancelCallback(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public AskDialog setShowOnce(boolean showOnce, String onceKey) {
        // Show-once turns on only with a non-empty key, so onceKey can be stored while showOnce
        // stays false.
        this.showOnce = showOnce && !TextUtils.isEmpty(onceKey);
        this.onceKey = onceKey;
        return this;
    }

    @Override
    public void show() {
        reportCancelOnDismiss = true;
        // Reads with the application context while markOnceShown writes with the dialog context;
        // both open the same preferences file name.
        if (showOnce && !TextUtils.isEmpty(onceKey)) {
            boolean shown = isOnceShown(LauncherApplication.getContext(), onceKey);
            if (!shown) {
                super.show();
            } else {
                // Fires the positive listener and dismiss() without showing, so the cancel
                // listener is not called.
                onClick(positiveView);
            }
        } else {
            super.show();
        }
    }

    public static AskDialog create(Context context) {
        return new AskDialog(context);
    }

    private static void markOnceShown(Context context, String onceKey) {
        if (!TextUtils.isEmpty(onceKey)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ask_dialog_once", Context.MODE_PRIVATE);
            // commit() writes synchronously, so the flag is stored before the dialog closes.
            sharedPreferences.edit().putBoolean(onceKey, true).commit();
        }
    }

    private static boolean isOnceShown(Context context, String onceKey) {
        boolean shown = false;
        if (!TextUtils.isEmpty(onceKey)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("ask_dialog_once", Context.MODE_PRIVATE);
            shown = sharedPreferences.getBoolean(onceKey, false);
        }
        return shown;
    }
}
