/*
 * Support-library DialogFragment confirming a wallpaper deletion with no and yes buttons. A button
 * press calls onCancelClick or onDeleteClick and then dismisses. Every dismissal, including one
 * from the back key or an outside touch, also calls onDialogClose. A button press therefore yields
 * two callbacks, the button one first.
 */
package com.renrafen.launcher.lib.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class DeleteWallpaperDialog extends DialogFragment implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Must be set before showing; onClick and onDismiss use it without a null check.
     */
    private OnDeleteWallpaperDialogClickListener mListener;

    private Button mBtnNo;
    private Button mBtnYes;

    public DeleteWallpaperDialog() {
    }

    public void setListener(OnDeleteWallpaperDialogClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        return super.onCreateDialog(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_delete_wallpaper_dialog, container);
        mBtnNo = view.findViewById(R.id.button_delete_wallpaper_no);
        mBtnYes = view.findViewById(R.id.button_delete_wallpaper_yes);
        // Requested here because window features must precede the dialog's content, which is set
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBtnNo.setOnClickListener(this);
        mBtnYes.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dismissing here also runs onDismiss, so onDialogClose follows the button callback.
        int id = v.getId();
        if (id == R.id.button_delete_wallpaper_no) {
            mListener.onCancelClick();
            dismiss();
        } else if (id == R.id.button_delete_wallpaper_yes) {
            mListener.onDeleteClick();
            dismiss();
        }
    }

    /**
     * Runs for button dismissals and for cancels by back key or outside touch alike.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mListener.onDialogClose();

    }

    public interface OnDeleteWallpaperDialogClickListener {
        void onCancelClick();

        void onDeleteClick();

        void onDialogClose();
    }
}
