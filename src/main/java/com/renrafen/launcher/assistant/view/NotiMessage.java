/*
 * Models one notification conversation: app key, title or SMS number, latest summary, accumulated
 * lines, a timestamp and the targets for answering it. Its display key is the identity NotiManager
 * groups and compares by. A reply goes out by SMS when a phone number is set, or otherwise through
 * the notification's reply PendingIntent with the text packed as remote-input results.
 */
package com.renrafen.launcher.assistant.view;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.launcher.assistant.AssistantConfig;

import java.util.ArrayList;
import java.util.List;

public class NotiMessage {

    private Bitmap icon;
    private String appKey;
    /**
     * 联系人
     */
    private String title;
    private String summary;
    private String phoneNumber;

    /**
     * Public fields filled by the caller; sendReply uses replyIntent and replyResultKey.
     */
    public PendingIntent contentIntent;
    public PendingIntent replyIntent;
    /**
     * 用于直接回复聊天的关键字
     */
    public String replyResultKey;
    /**
     * 聊天内容
     */
    private List<String> lines = new ArrayList<>();
    /**
     * 通知时间戳
     */
    private long time;

    public NotiMessage(String appKey) {
        // Starts at creation time; setTime can move it later.
        time = System.currentTimeMillis();
        this.appKey = appKey;
    }

    /**
     * 判断一条消息时，使用唯一性标识
     */
    public String getDisplayKey() {
        // Uniqueness key: the app key plus phoneNumber (the SMS number) when it is set, otherwise
        // the app key plus the title.
        return TextUtils.isEmpty(getPhoneNumber()) ? getAppKey() + getTitle() : getAppKey() + getPhoneNumber();
    }

    public String getTitle() {
        // Falls back to phoneNumber when no title is set.
        return TextUtils.isEmpty(title) ? phoneNumber : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns the live list, which NotiManager.addNoti appends to directly.
     */
    public List<String> getLines() {
        return lines;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getTime() {
        return time;
    }

    public String getTimeAgo() {
        // The extra second keeps a fresh message from showing "0s"; divisions truncate, so 59.5 s
        // gives 60500 ms and "1m", and 90 minutes gives "1h".
        long diff = System.currentTimeMillis() - time + 1000;
        if (diff < 60 * 1000) { // 60s
            return diff / 1000 + "s";
        } else if (diff < 60 * 60 * 1000) { // 60m
            return diff / (60 * 1000) + "m";
        } else if (diff < 60 * 60 * 24 * 1000) {// 24h
            return diff / (60 * 60 * 1000) + "h";
        } else {
            return diff / (60 * 60 * 24 * 1000) + "d";
        }
    }

    /**
     * 更新此条信息的时间
     */
    public void setTime(long time) {
        this.time = time;
    }

    public int getLineCount() {
        return lines.size();
    }

    /**
     * app icon
     */
    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * 专用于sms，保存发短信的电话号码
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void reply(String reply) {
        // An empty phoneNumber means an app notification, answered through its reply intent. A
        // non-empty one is answered by SMS.
        if(TextUtils.isEmpty(phoneNumber)) {
            sendReply(reply);
        } else {
            sendSms(reply);
        }
    }

    private void sendSms(String reply) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // phoneNumber is used as the destination number. Send failures are logged.
            smsManager.sendTextMessage(phoneNumber, null, reply, null, null);
        } catch (Exception e) {
            Log.e("NotiMessage", "SMS reply failed", e);
        }
    }

    /**
     * 发送回复信息到app
     */
    private void sendReply(String reply) {
        Intent intent = buildReplyIntent(replyResultKey, reply);
        try {
            // Any failure, including a missing replyIntent, is logged.
            replyIntent.send(FloatWindowManager.getContext(), 1, intent);
        } catch (Exception e) {
            Log.e("NotiMessage", "App reply failed", e);
        }
    }

    /**
     * 构造回复信息的intent
     */
    private Intent buildReplyIntent(String tag, String reply) {
        // The reply is stored under the result key in a results bundle and wrapped as a ClipData
        // item under RESULTS_CLIP_LABEL, the form RemoteInput.getResultsFromIntent reads.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(tag, reply);
        intent.putExtra(RemoteInput.EXTRA_RESULTS_DATA, bundle);
        ClipData clipData = new ClipData(
                RemoteInput.RESULTS_CLIP_LABEL, new String[]{"text/vnd.android.intent"},
                new ClipData.Item(null, null, intent, null));

        // Only the clip data goes on the intent that is sent; the inner intent travels inside it.
        Intent sendIntent = new Intent();
        sendIntent.setClipData(clipData);
        return sendIntent;
    }

    /**
     * Icon resource and app name are both looked up in AssistantConfig by the app key.
     */
    public int getIconRes() {
        return AssistantConfig.getIconRes(appKey);
    }

    public String getAppName() {
        return AssistantConfig.getTag(appKey);
    }
}
