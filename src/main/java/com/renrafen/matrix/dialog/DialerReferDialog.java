/*
 * Dialog that leads the user from a launcher icon to a store page for a companion app, in one of
 * two modes chosen by msgMode. Constructing it already clears the icon's marks and sets the mode's
 * preference flag to false. onCreate swaps the image and labels in message mode. Its buttons
 * either open the store page or dismiss the dialog and replay the icon's own click. show and
 * downloadApp log a separate analytics event for each mode.
 */
package com.renrafen.matrix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.BubbleTextView;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.lib.gpmanager.DownloadAppManager;

public class DialerReferDialog extends Dialog{

    private Context context;
    private BubbleTextView bubbleView;
    private boolean msgMode;

    /**
     * These side effects run at construction, not on show. The star is hidden, message mode also
     * clears the bubble's message mark, and the mode's preference flag is written as false.
     * invalidate then redraws the icon without those marks.
     */
    public DialerReferDialog(Context context, BubbleTextView bubbleView, boolean msgMode) {
        super(context);
        this.msgMode = msgMode;
        this.context = context;
        this.bubbleView = bubbleView;
        this.bubbleView.setIsNeedDrawStar(false);
        if (msgMode) {
            this.bubbleView.setIsMsg(false);
            LauncherPrefs.setDialerNeedMsg(context, false);
        } else {
            LauncherPrefs.setDialerNeedShow(context, false);
        }
        bubbleView.invalidate();
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_refer_dialog);
        ImageView img = findViewById(R.id.img_dialer);
        TextView btnDownload = findViewById(R.id.btn_download);
        TextView btnNow = findViewById(R.id.btn_call_now);

        if (msgMode) {
            //replace resources
            img.setImageResource(R.drawable.msg_guide);
            btnDownload.setText(R.string.msg_protect_now);
            btnNow.setText(R.string.msg_forget_tips);
        }

        // The download button and the image share one handler, so tapping either leads to the
        // store page.
        findViewById(R.id.btn_download).setOnClickListener(view -> downloadApp());
        findViewById(R.id.img_dialer).setOnClickListener(view -> downloadApp());
        findViewById(R.id.btn_call_now).setOnClickListener(view -> {
            // Dismissing first and then performing the bubble's click lets the icon's normal
            // action run as if the dialog had not appeared.
            dismiss();
            bubbleView.performClick();
        });
    }

    @Override
    public void show() {
        super.show();
        if (msgMode) {
            AnalyticsEvents.logEvent("msg_guide_show");
        } else {
            AnalyticsEvents.logEvent("dialer_guide_show");
        }
    }

    /**
     * Dismisses, logs the mode's event and opens the store page of a fixed package, passing a
     * source tag that tells the two modes apart.
     */
    private void downloadApp() {
        this.dismiss();
        if (msgMode) {
            AnalyticsEvents.logEvent("msg_download");
            DownloadAppManager.getInstance().openAppPage(context, "com.melonsapp.privacymessenger", "launcher_msg");
        } else {
            AnalyticsEvents.logEvent("dialer_download");
            DownloadAppManager.getInstance().openAppPage(context, "com.melons.avatar3d.dialer.os", "os_dial");
        }
    }
}
