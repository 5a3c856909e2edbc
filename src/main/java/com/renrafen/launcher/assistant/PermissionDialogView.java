/*
 * Inflates a single-permission dialog body and exposes chainable setters for its description,
 * icon, name, close handler and grant handler. Each setter returns the view itself, so a caller
 * can build the whole dialog in one expression. The setters that take resource ids resolve their
 * strings through the context given at construction.
 */
package com.renrafen.launcher.assistant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.lib.R;

public class PermissionDialogView extends FrameLayout {

    private View rootView;
    private View closeView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView iconView;
    private TextView nameView;
    private TextView statusView;
    private Button grantButton;

    /**
     * Used by setDescriptionRes and setNameRes to resolve string resource ids.
     */
    private Context context;

    public PermissionDialogView(Context context) {
        this(context, null);
    }

    public PermissionDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PermissionDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Inflating with this view as the root attaches the layout to this FrameLayout, so the
        // lookups below search this view's children.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_assis_permission, this);

        closeView = rootView.findViewById(R.id.dialog_close);
        titleView = rootView.findViewById(R.id.tv_title);
        descriptionView = rootView.findViewById(R.id.tv_description);
        iconView = rootView.findViewById(R.id.iv_icon);
        nameView = rootView.findViewById(R.id.tv_name);
        statusView = rootView.findViewById(R.id.tv_status);
        grantButton = rootView.findViewById(R.id.btn_grant);
    }

    /**
     * Returns this for chaining; the listener decides how the dialog is dismissed.
     */
    public PermissionDialogView setOnCloseClickListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
        return this;
    }

    /**
     * resId must be a string resource; getString throws Resources.NotFoundException for an unknown
     * id.
     */
    public PermissionDialogView setDescriptionRes(int resId) {
        descriptionView.setText(context.getString(resId));
        return this;
    }

    /**
     * Takes text built at runtime, such as a formatted or styled message, instead of a resource
     * id.
     */
    public PermissionDialogView setDescriptionText(CharSequence text) {
        descriptionView.setText(text);
        return this;
    }

    /**
     * resId must be a drawable resource, shown through setImageResource.
     */
    public PermissionDialogView setIconRes(int resId) {
        iconView.setImageResource(resId);
        return this;
    }

    /**
     * Resolves a string resource for the name label in the same way as setDescriptionRes.
     */
    public PermissionDialogView setNameRes(int resId) {
        nameView.setText(context.getString(resId));
        return this;
    }

    /**
     * Sets the grant button's click handler and returns this for chaining.
     */
    public PermissionDialogView setGrantClickListener(OnClickListener listener) {
        grantButton.setOnClickListener(listener);
        return this;
    }
}
