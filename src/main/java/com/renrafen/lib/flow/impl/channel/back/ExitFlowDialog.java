/*
 * Displays one FlowMessage as a centered card and reports the user's choice to the message's
 * channel, found through FlowManager by channel id. Tapping the call-to-action opens the link
 * through PushLibUtils and reports onAction. Any other dismissal, such as the close button, back
 * or an outside touch, reports onCancel. The clicked flag shared by the click handler and
 * onDismiss keeps the two reports exclusive. The CallBack hears of creation and dismissal and
 * loads any image or icon that came without a preloaded bitmap.
 */
package com.renrafen.lib.flow.impl.channel.back;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.flow.callback.CallbackInfo;
import com.renrafen.lib.flow.channel.IFlowChannel;
import com.renrafen.lib.flow.impl.channel.R;
import com.renrafen.lib.flow.impl.channel.util.PushLibUtils;
import com.renrafen.lib.flow.mesage.FlowMessage;

import java.util.List;

class ExitFlowDialog extends Dialog implements DialogInterface.OnDismissListener {

    private Context context;
    private String downloadCampaign;
    private FlowMessage message;
    private ImageView imageView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private TextView todoView;
    private CallBack callback;
    /**
     * Set before dismiss() in the click handler, so onDismiss, which runs afterwards, skips the
     * cancel report.
     */
    private boolean clicked = false;

    public ExitFlowDialog(Context context, String downloadCampaign, CallBack callback, FlowMessage message) {
        super(context, R.style.FlowDialogExitFlow);
        this.context = context;
        this.downloadCampaign = downloadCampaign;
        // setCanceledOnTouchOutside(true) in onCreate makes the dialog cancelable again, so back
        // presses and outside touches do close it.
        setCancelable(false);
        this.message = message;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_push);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Size uses the system display density rather than the context's: 325 dp wide and 97% of
        // that tall, so density 2.0 gives 650 by 630 pixels.
        params.width = (int) (Resources.getSystem().getDisplayMetrics().density * 325.0F);
        params.height = (int) (Resources.getSystem().getDisplayMetrics().density * 325.0F * 0.97d);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);

        imageView = findViewById(R.id.iv_locker_push_image);
        iconView = findViewById(R.id.iv_locker_push_icon);
        titleView = findViewById(R.id.tv_locker_push_title);
        descView = findViewById(R.id.tv_locker_push_desc);
        todoView = findViewById(R.id.tv_locker_push_todo);

        todoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked before the early return, so a tap on a message with no link still counts
                // as a click and no cancel is reported.
                clicked = true;
                String link = message.getLink();
                if (TextUtils.isEmpty(link)) {
                    dismiss();
                    return;
                }

                // A startActivity failure, such as no activity for the intent, is caught and
                // reported as jump_success false instead of crashing.
                Intent intent = PushLibUtils.getJumpIntent(context, link, downloadCampaign);
                boolean isJumpSuccess = true;
                try {
                    getContext().startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    isJumpSuccess = false;
                }
                // The report is skipped when the channel is no longer registered, but the dialog
                // is still dismissed.
                IFlowChannel flowChannel = FlowManager.getInstance().getFlowChannel(message.getChannelId());

                if (flowChannel != null) {
                    List<String> mediationList = PushLibUtils.getMediationList(context);
                    boolean isIntersect = PushLibUtils.isIntersect(context, mediationList);

                    flowChannel.onAction(new CallbackInfo.Builder(message.getChannelId(),message.getUniqueId(),11)
                            .setMessage("user click")
                            .setIntersect(isIntersect)
                            .addExtra("jump_success", String.valueOf(isJumpSuccess))
                            .setStatusInfo(PushLibUtils.getStatusInfo(context)).build());
                }

                dismiss();
            }
        });
        findViewById(R.id.iv_locker_push_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Registered before fillContent and onDialogCreated, so any later dismissal reaches
        // onDismiss.
        setOnDismissListener(this);
        fillContent();
        if (callback != null) {
            callback.onDialogCreated(context);
        }
    }

    private void fillContent() {
        if (message != null) {
            // String.valueOf turns a null description or title into the text "null"; the button
            // keeps its layout text when the message has no call-to-action.
            descView.setText(String.valueOf(message.getDescription()));
            titleView.setText(String.valueOf(message.getTitle()));
            if (!TextUtils.isEmpty(message.getCallToAction())) {
                todoView.setText(message.getCallToAction());
            }
            // Bitmaps preloaded by the parser are used directly; otherwise the callback loads the
            // URL, and with no callback the view stays empty.
            if (message.getImageBitmap() != null) {
                imageView.setImageBitmap(message.getImageBitmap());
            } else {
                if (callback != null) {
                    callback.loadImage(context, message.getImage(), imageView);
                }
            }
            if (message.getIconBitmap() != null) {
                iconView.setImageBitmap(message.getIconBitmap());
            } else {
                if (callback != null) {
                    callback.loadImage(context, message.getIcon(), iconView);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is cancelable after onCreate, back cancels it, which leads to
        // onDismiss and a cancel report.
        super.onBackPressed();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The dismissed callback fires first, for a click as well as a cancel.
        if (callback != null) {
            callback.onDialogDismissed(context);
        }
        if (!clicked) {
            IFlowChannel flowChannel = FlowManager.getInstance().getFlowChannel(message.getChannelId());
            if (flowChannel != null) {
                flowChannel.onCancel(new CallbackInfo.Builder(message.getChannelId(), message.getUniqueId(), 10).build());
            }
        }

    }

    /**
     * Implemented by ExitFlowChannel subclasses; onDialogCreated runs at the end of onCreate,
     * after the content is filled.
     */
    public interface CallBack {
        void onDialogCreated(Context context);

        void onDialogDismissed(Context context);

        void loadImage(Context context, String imageUrl, ImageView imageView);
    }

}
