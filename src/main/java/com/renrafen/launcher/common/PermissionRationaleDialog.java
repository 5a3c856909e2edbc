/*
 * Non-cancelable dialog that explains why permissions are needed. It shows a message, a positive
 * button, an optional negative button, and a row of icons for the groups set in a bit mask.
 * Setters configure it before show. onCreate reads texts from the arguments bundle, fills gaps
 * from resources chosen by askAgain, builds the icon row and sizes the window to four fifths of
 * the screen width. Both buttons go through onClick, which forwards to the optional listener and
 * dismisses.
 */
package com.renrafen.launcher.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;

public class PermissionRationaleDialog extends Dialog implements DialogInterface.OnClickListener {

    private static final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    /**
     * When true, the default positive text and message switch to their ask-again variants.
     */
    private boolean askAgain = false;
    /**
     * Bit mask tested by hasPermission; each set bit adds one icon.
     */
    private int permissionFlags = 0;
    private Bundle arguments;
    private DialogInterface.OnClickListener clickListener;
    /**
     * The titleBar layout that receives the icon row.
     */
    private LinearLayout container;

    public PermissionRationaleDialog(Context context) {
        super(context, R.style.BaseDialog);
    }

    public PermissionRationaleDialog setAskAgain(boolean askAgain) {
        this.askAgain = askAgain;
        return this;
    }

    public PermissionRationaleDialog setClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public PermissionRationaleDialog setArguments(Bundle arguments) {
        this.arguments = arguments;
        return this;
    }

    public PermissionRationaleDialog setPermissionFlags(int permissionFlags) {
        this.permissionFlags = permissionFlags;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_rationale);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        container = findViewById(R.id.titleBar);
        TextView tvMessage = findViewById(R.id.rationaleMessage);
        TextView tvPositive = findViewById(R.id.positiveButton);
        TextView tvNegative = findViewById(R.id.negativeButton);

        boolean showBothButton = true;
        String positive = null;
        String negative = null;
        String rationale = null;
        if (arguments != null) {
            positive = arguments.getString("key_positive");
            negative = arguments.getString("key_negative");
            rationale = arguments.getString("key_rationale");
            // Reads the same key as the negative text, but as a boolean. It stays true when the
            // key is missing or holds a string, so only an explicit false hides the negative
            // button.
            showBothButton = arguments.getBoolean("key_negative", true);
        }

        Context context = getContext();
        // Each text comes from the arguments when non-empty, otherwise from resources; askAgain
        // picks the positive and message defaults.
        if (TextUtils.isEmpty(positive)) {
            positive = askAgain ? context.getString(R.string.go) : context.getString(R.string.positive_rationale);
        }

        if (TextUtils.isEmpty(negative)) {
            negative = context.getString(R.string.negative_rationale);
        }

        if (TextUtils.isEmpty(rationale)) {
            rationale = askAgain ? context.getString(R.string.rationale_ask_again) : context.getString(R.string.rationale_ask);
        }

        tvMessage.setText(rationale);
        tvPositive.setText(positive);
        tvNegative.setText(negative);


        // A hidden negative button gets no click listener.
        if (!showBothButton) {
            tvNegative.setVisibility(View.GONE);
        } else {
            tvNegative.setOnClickListener(v -> onClick(this, BUTTON_NEGATIVE));
        }

        tvPositive.setOnClickListener(v -> onClick(this, BUTTON_POSITIVE));

        // Must run after container is found above, since icons are added to it.
        addPermissionIcons();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = screenWidth / 5 * 4;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }
    }

    // only the first icon is shown without a leading "+"
    private void addPermissionIcons() {
        // Counts icons added so far; e.g. flags 16 | 256 = 272 give the location icon, a "+", then
        // the file icon.
        int idx = 0;
        if (hasPermission(16)) {
            addPermissionIcon(R.drawable.ic_location_on_black_24dp, idx++ < 1);
        }
        if (hasPermission(4096)) {
            addPermissionIcon(R.drawable.ic_camera_alt_black_24dp, idx++ < 1);
        }
        if (hasPermission(65536)) {
            addPermissionIcon(R.drawable.ic_perm_phone, idx++ < 1);
        }
        if (hasPermission(1)) {
            addPermissionIcon(R.drawable.ic_perm_device_information_black_24dp, idx++ < 1);
        }
        if (hasPermission(256)) {
            addPermissionIcon(R.drawable.ic_perm_file, idx++ < 1);
        }
        if (hasPermission(1048576)) {
            addPermissionIcon(R.drawable.ic_perm_message, idx++ < 1);
        }
    }

    /**
     * The "+" uses 30 pixels of padding on each side and text size 20 in the default scaled unit,
     * to space the icons apart.
     */
    private void addPermissionIcon(int iconId, boolean first) {
        if (!first) {
            TextView plusSpan = new TextView(getContext());
            plusSpan.setTextSize(20);
            plusSpan.setText("+");
            plusSpan.setTextColor(Color.WHITE);
            plusSpan.setPadding(30, 0, 30, 0);
            container.addView(plusSpan);
        }

        ImageView iconSpan = new ImageView(getContext());
        iconSpan.setImageResource(iconId);
        container.addView(iconSpan);
    }

    private boolean hasPermission(int group) {
        // True when any bit of group is set in permissionFlags.
        return (permissionFlags & group) != 0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (clickListener != null) {
            clickListener.onClick(dialog, which);
        }
        dismiss();
    }
}
