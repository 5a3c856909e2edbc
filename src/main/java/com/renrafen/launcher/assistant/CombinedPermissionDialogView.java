/*
 * Inflates a dialog body with two permission sections, one for notification access and one for
 * floating-window access, each with a granted layout and a not-granted layout. A caller chains the
 * setters after construction. Passing a listener to a section's setter wires its grant button and
 * shows that section's not-granted layout. Passing null shows its granted layout instead.
 */
package com.renrafen.launcher.assistant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renrafen.launcher.lib.R;

public class CombinedPermissionDialogView extends FrameLayout {

    private View rootView;
    private View notiGrantLayout;
    private View notiNograntLayout;
    private View floatGrantLayout;
    private View floatNograntLayout;
    private View closeView;
    private Button notiGrantButton;
    private Button floatGrantButton;

    /**
     * Stored at construction but not read by any method shown here.
     */
    private Context context;

    public CombinedPermissionDialogView(Context context) {
        this(context, null);
    }

    public CombinedPermissionDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombinedPermissionDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Inflating with this view as the root attaches the layout to this FrameLayout and returns
        // the FrameLayout itself, so every lookup below searches this view's own children.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_assis_permission2, this);

        notiGrantLayout = rootView.findViewById(R.id.layout_noti_grant);
        notiNograntLayout = rootView.findViewById(R.id.layout_noti_nogrant);

        floatGrantLayout = rootView.findViewById(R.id.layout_float_grant);
        floatNograntLayout = rootView.findViewById(R.id.layout_float_nogrant);

        closeView = rootView.findViewById(R.id.dialog_close);

        notiGrantButton = rootView.findViewById(R.id.btn_noti_grant);
        floatGrantButton = rootView.findViewById(R.id.btn_float_grant);
    }

    /**
     * Returns this so the setters can be chained when building the dialog.
     */
    public CombinedPermissionDialogView setOnCloseClickListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
        return this;
    }

    /**
     * The listener also carries the state: non-null means the permission is still missing, so the
     * not-granted layout is made visible. Null means it is granted. Neither branch hides the other
     * layout.
     */
    public CombinedPermissionDialogView setNotiGrantClickListener(OnClickListener listener) {
        if(listener != null) {
            notiGrantButton.setOnClickListener(listener);
            notiNograntLayout.setVisibility(View.VISIBLE);
        } else {
            notiGrantLayout.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Uses the same null-means-granted rule as setNotiGrantClickListener, applied to the
     * floating-window section.
     */
    public CombinedPermissionDialogView setFloatGrantClickListener(OnClickListener listener) {
        if(listener != null) {
            floatGrantButton.setOnClickListener(listener);
            floatNograntLayout.setVisibility(View.VISIBLE);
        } else {
            floatGrantLayout.setVisibility(View.VISIBLE);
        }
        return this;
    }
}
