/*
 * A floating chat panel for one notification: it lists the notification's lines and sends a typed
 * reply through the notification object. The constructor that takes the notification runs the
 * three-argument constructor first, which inflates the layout and finds the views, then wires the
 * list, keyboard and buttons. Sending non-empty text, tapping back or releasing Back each remove
 * the notification from NotiManager and ask FloatWindowManager to remove this view. fromReplay
 * marks a panel opened from a reply action; it opens the keyboard and changes the analytics
 * source.
 */
package com.renrafen.launcher.assistant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrafen.launcher.assistant.StatsTracker;
import com.renrafen.launcher.lib.R;

import java.util.List;

public class ChatView extends FrameLayout {

    private Context context;
    private View rootView;
    private ListView messageList;
    private ImageView userIcon;
    private View backButton;
    private NotiMessage notificationItem;
    private EditText inputField;
    private View sendButton;
    private List<String> messages;
    /**
     * Lets the input-box tap be reported once per view; cleared after the first report.
     */
    private boolean inputReportPending =true;
    /**
     * notificationItem must be non-null, since getIcon is called on it straight away.
     */
    public ChatView(Context context,NotiMessage notificationItem,boolean fromReplay) {
        this(context);
        this.notificationItem =notificationItem;
        Bitmap icon = this.notificationItem.getIcon();
        if(icon!=null) userIcon.setImageBitmap(icon);
        messages = this.notificationItem.getLines();
        // Each line from getLines becomes one row of assis_item_chat.
        final ArrayAdapter arrayAdapter = new ArrayAdapter<String>(context, R.layout.assis_item_chat, messages);
        messageList.setAdapter(arrayAdapter);
        inputField.requestFocus();
        if(fromReplay){ // 点击回复直接打开键盘
            // The keyboard is requested 300 ms later, on the UI thread, after focus was
            // requested above.
            inputField.postDelayed(() -> {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputField,0);
            },300);
        }
        inputField.setOnClickListener(v -> {
            // Not reported for reply-opened panels, because the list already logs
            // msga_message_replay with "replay_cli" before opening them.
            if(inputReportPending && !fromReplay){
                StatsTracker.trackEventWithParam("msga_message_replay","from","input_box");
                inputReportPending =false;
            }
        });
        backButton.setOnClickListener(v->{
            closeChat();
        });
        sendButton.setOnClickListener(v->{
            String msg = inputField.getText().toString();
            // Empty input does nothing: the panel stays open and no reply is sent.
            if(!TextUtils.isEmpty(msg)) {
                // Order is remove, reply, report, then close.
                NotiManager.getInstance().removeNoti(notificationItem);
                this.notificationItem.reply(msg);
                reportSend(fromReplay);
                closeChat();
            }
        });
    }

    /**
     * Back closes the view on key release and is reported as handled. Other key events are
     * passed to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { // 监听返回键
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            closeChat();
        }
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }

    private void closeChat(){
        NotiManager.getInstance().removeNoti(notificationItem);
        FloatWindowManager.getInstance(context).removeChatView();
    }

    private void reportSend(boolean fromReplay){
        // The source is "replay_cli" for reply-opened panels and "input_box" otherwise.
        StatsTracker.trackEventWithParam("msga_message_send","from",fromReplay?"replay_cli":"input_box");
    }

    public ChatView(Context context) {
        this(context,null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Every constructor ends here, so the views exist before the notification constructor's body
     * uses them.
     */
    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        rootView = LayoutInflater.from(context).inflate(R.layout.assis_view_chat,this);
        messageList = rootView.findViewById(R.id.chat_list);
        userIcon = rootView.findViewById(R.id.icon_user);
        backButton = rootView.findViewById(R.id.back);
        inputField = rootView.findViewById(R.id.send_msg);
        sendButton = rootView.findViewById(R.id.send);
    }

}
