/*
 * A dialog that shows one SMS contact's name, number and message body, with two buttons that start
 * a call or an SMS activity for that contact. Callers get it from createFor, call setContact, may
 * add listeners, and then show it. onCreate reads the copied fields once to fill the text. It
 * wires both buttons and sizes the window to three quarters of the screen width. Each button
 * dismisses the dialog, tries to start its intent, and then notifies its own listener.
 */
package com.renrafen.module.search.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrafen.launcher.dialog.BaseDialog;
import com.renrafen.launcher.lib.R;
import com.renrafen.module.search.sms.SmsContactAction;
import com.renrafen.module.search.sms.SmsQuery;

public class ContactActionDialog extends BaseDialog {
    /**
     * Kept for inflating, resource lookup and starting activities from the button handlers.
     */
    private Context context;

    /**
     * Must be set through setContact before a button is tapped, because both click handlers build
     * their intents from it.
     */
    private SmsContactAction contact;

    private String contactName;
    private String contactNumber;
    private String contactContent;

    private TextView nameView;
    private TextView numberView;
    private TextView contentView;
    private View callButton;
    private View smsButton;

    private DialogActionListener callListener;
    private DialogActionListener smsListener;

    public ContactActionDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.message_dialog, null);
        nameView = dialogView.findViewById(R.id.text_message_dialog_name);
        numberView = dialogView.findViewById(R.id.text_message_dialog_number);
        this.contentView= dialogView.findViewById(R.id.text_message_dialog_content);
        callButton = dialogView.findViewById(R.id.btn_message_dialog_call);
        smsButton = dialogView.findViewById(R.id.btn_message_dialog_sms);

        // Name and number are shown on separate lines only when the name is non-empty and differs
        // from the number. For example, name "Ann" with number "555" shows both lines, while an
        // empty name or a name equal to "555" puts the number in the name line and hides the
        // second line.
        if (!TextUtils.isEmpty(contactName) && !contactName.equals(contactNumber)) {
            nameView.setText(contactName);
            numberView.setText(contactNumber);
            numberView.setVisibility(View.VISIBLE);
        } else {
            nameView.setText(contactNumber);
            numberView.setVisibility(View.GONE);
        }
        // The body is set from the value copied in setContact, so text shown here reflects the
        // contact set before the dialog was created.
        this.contentView.setText(contactContent);

        callButton.setOnClickListener((v)->{
            // Dismissing happens before the launch, so the dialog closes even when startActivity
            // throws.
            dismiss();
            Intent intent = contact.createCallIntent(context, true);
            // Any exception from the launch is only printed, so the listener below still runs
            // after a failed launch.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener runs after dismiss and after the launch attempt, whether that attempt
            // succeeded or not.
            if (callListener != null) {
                callListener.onAction(this);
            }
        });

        smsButton.setOnClickListener((v)->{
            dismiss();
            Intent intent = contact.createSmsIntent(context);
            try {
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (smsListener != null) {
                smsListener.onAction(this);
            }
        });
        setContentView(dialogView);
        // Window attributes are applied after the content view is set, replacing the size the
        // layout would otherwise take.
        applyDialogWidth();
    }

    private void applyDialogWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The width is a fixed fraction of the screen; on a 1080 px wide display this gives
            // 810, and the int cast drops any fraction.
            attributes.width = (int) (width * 0.75);
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
    }

    /**
     * Copies the message's name, address and body into fields that are read only in onCreate. A
     * call after the dialog was created changes what the buttons launch, but not the text already
     * shown.
     */
    public ContactActionDialog setContact(SmsContactAction item){
        contact = item;
        SmsQuery.SmsMessage message = item.getMessage();
        contactName = message.contactName;
        contactNumber = message.address;
        contactContent = message.body;
        return this;
    }

    public ContactActionDialog setCallListener(DialogActionListener listener){
        callListener = listener;
        return this;
    }

    public ContactActionDialog setSmsListener(DialogActionListener listener){
        smsListener = listener;
        return this;
    }

    public static ContactActionDialog createFor(Context context){
        return new ContactActionDialog(context);
    }

    public interface DialogActionListener{
        void onAction(ContactActionDialog dialog);
    }
}
