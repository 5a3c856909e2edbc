/*
 * Framework DialogFragment that asks whether to download, with a download button and a cancel
 * text. It builds its view from its own layout, drops the title and window background, and blocks
 * outside-touch cancelling. Either button reports to the listener and then dismisses.
 */
package com.renrafen.launcher.lib.store;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AnyWallpaperDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Must be set before a click arrives; onClick calls it without a null check.
     */
    private OnAnyWallpaperDialogClickListener mListener;

    private Button mBtnYes;
    private TextView mTvNo;

    public AnyWallpaperDialog() {
    }

    public void setListener(OnAnyWallpaperDialogClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The default Dialog made here is the one onCreateView configures through getDialog().
     */
    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        return super.onCreateDialog(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_any_wallpaper_dialog, container);
        mBtnYes = view.findViewById(R.id.store_button_download);
        mTvNo = view.findViewById(R.id.store_text_cancel);
        // Done here because window features must be requested before the dialog receives its
        // content, which the fragment sets after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close it, so closing goes through the buttons or the back key.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        // Transparent window background so only the inflated layout's own drawing is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // getTag() must not be null, so the dialog has to be shown with a tag; with the launcher
        // tag the custom window animation is skipped.
        if (!getTag().equals("anyWallpaperDialog_fromLauncher")){
            window.setWindowAnimations(R.style.AnyWallpaperDialogAnimation);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTvNo.setOnClickListener(this);
        mBtnYes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is told first, then the dialog dismisses itself.
        int id = v.getId();
        if (id == R.id.store_text_cancel) {
            mListener.onCancelClick();
            dismiss();
        } else if (id == R.id.store_button_download) {
            mListener.onDownloadClick();
            dismiss();
        }
    }

    public interface OnAnyWallpaperDialogClickListener {
        void onCancelClick();

        void onDownloadClick();
    }
}
