/*
 * Subclasses supply the id, campaign, auto-show flag and the display itself in onShow. They may
 * override canRetry, isAvailable, canShow and onPrepareShow, which allow everything by default.
 * Counters live in one private preferences file shared by all channels, with each key prefixed by
 * the channel id, so channels with equal ids share counts. The on* methods pass each step to every
 * process callback FlowManager holds.
 */
package com.renrafen.lib.flow.channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.flow.callback.CallbackInfo;
import com.renrafen.lib.flow.callback.ICallbackInfo;
import com.renrafen.lib.flow.callback.IFlowCallback;
import com.renrafen.lib.flow.mesage.FlowMessage;

/**
 * One way of showing push messages. FlowManager requests messages for it and asks it to show
 * them; it keeps its own counts in preferences and passes every step on to the process callbacks.
 */
public abstract class IFlowChannel {

    /**
     * One preferences file for every channel; key() keeps each channel's entries apart.
     */
    private static final String PREFS = "lib_flow_channel";

    public abstract String getChannelId();

    public abstract String getDownloadCampaign();

    public abstract boolean isAutoShow();

    public abstract boolean onShow(Context context, FlowMessage message, ICallbackInfo callbackInfo);

    /**
     * After failed requests (retryCount above 0) a new request waits for canRetry.
     */
    public boolean canRequest(Context context, int retryCount, long lastPushTime) {
        // Example: retryCount 0 always allows a request, while retryCount 2 defers to canRetry,
        // which allows it unless it is overridden.
        return retryCount == 0 || canRetry(context, retryCount, lastPushTime);
    }

    public boolean canRetry(Context context, int retryCount, long lastPushTime) {
        return true;
    }

    public boolean isAvailable(Context context, int showTimes, long lastShowTime) {
        return true;
    }

    public boolean canShow(Context context, int showTimes, long lastShowTime) {
        return true;
    }

    public boolean onPrepareShow(Context context, FlowMessage message, ICallbackInfo callbackInfo) {
        return true;
    }

    /**
     * Shows the channel's next stored message if the channel allows it now. A shown message goes
     * to the history and leaves the store; one that is not shown is reported with the reason
     * onPrepareShow or onShow gave.
     */
    public void tryShow(Context context) {
        FlowManager manager = FlowManager.getInstance();
        FlowMessage message = manager.getNextMessage(context, getChannelId());
        if (message == null) {
            return;
        }
        // Both read as 0 when never stored, so a channel that has never shown a message sees 0
        // shows at time 0.
        int showTimes = getInt(context, "show_times");
        long lastShowTime = getLong(context, "last_show_time");
        // canShow runs only if isAvailable passes. A refusal here returns without calling
        // onComplete, unlike a failed show below.
        if (!isAvailable(context, showTimes, lastShowTime) || !canShow(context, showTimes, lastShowTime)) {
            return;
        }
        // The status code starts at -1, and the message's unique id serves as the request id.
        // onPrepareShow and onShow may change the status or add extras on this same object before
        // it is reported.
        CallbackInfo info = new CallbackInfo.Builder(getChannelId(), message.getUniqueId(), -1)
                .setMessageId(message.getId()).setGid(message.getGid()).build();
        // onShow runs only when onPrepareShow returns true; either returning false skips the
        // bookkeeping.
        if (onPrepareShow(context, message, info) && onShow(context, message, info)) {
            manager.addHistory(context, message);
            // The message is deleted only after it is added to the history, so the next
            // getNextMessage call returns a different message.
            manager.deleteMessage(context, message);
            // The show count goes up by one and the last show time becomes now in milliseconds;
            // apply makes the new values visible to readers of the file at once and writes them to
            // disk later.
            prefs(context).edit().putInt(key("show_times"), showTimes + 1)
                    .putLong(key("last_show_time"), System.currentTimeMillis()).apply();
            // Only a message that was shown gets the status message "show".
            info.changeStatusMsg("show");
        }
        // Reached whether or not the message was shown, once the gates above have passed.
        onComplete(info);
    }

    public int getRetryCount(Context context) {
        return getInt(context, "retry_count");
    }

    public long getLastPushTime(Context context) {
        return getLong(context, "last_push_time");
    }

    /**
     * Stores the current time in milliseconds, which getLastPushTime later passes to canRequest.
     */
    public void saveLastPushTime(Context context) {
        prefs(context).edit().putLong(key("last_push_time"), System.currentTimeMillis()).apply();
    }

    public void addRetryCount(Context context) {
        // Reads the current count (0 if unset) and stores one more, so 2 becomes 3.
        prefs(context).edit().putInt(key("retry_count"), getRetryCount(context) + 1).apply();
    }

    /**
     * Back at 0, canRequest allows the next request without asking canRetry.
     */
    public void resetRetryCount(Context context) {
        prefs(context).edit().putInt(key("retry_count"), 0).apply();
    }

    public void onStart(CallbackInfo info) {
        // The callbacks run in the order FlowManager returns them, on the calling thread.
        for (IFlowCallback callback : FlowManager.getInstance().getProcessCallback()) {
            callback.onStart(info);
        }
    }

    public void onRequestStart(CallbackInfo info) {
        for (IFlowCallback callback : FlowManager.getInstance().getProcessCallback()) {
            callback.onRequestStart(info);
        }
    }

    public void onRequestFailed(CallbackInfo info) {
        for (IFlowCallback callback : FlowManager.getInstance().getProcessCallback()) {
            callback.onRequestFailed(info);
        }
    }

    public void onRequestSuccess(CallbackInfo info) {
        for (IFlowCallback callback : FlowManager.getInstance().getProcessCallback()) {
            callback.onRequestSuccess(info);
        }
    }

    public void onParseFailed(CallbackInfo info) {
        for (IFlowCallback callback : FlowManager.getInstance().getProcessCallback()) {
            callback.onParseFailed(info);
        }
    }

    public void onParseSuccess(CallbackInfo info) {
        for (IFlowCallback callback : FlowManager.getInstance().getProcessCallback()) {
            callback.onParseSuccess(info);
        }
    }

    public void onComplete(CallbackInfo info) {
        for (IFlowCallback callback : FlowManager.getInstance().getProcessCallback()) {
            callback.onComplete(info);
        }
    }

    public void onAction(CallbackInfo info) {
        for (IFlowCallback callback : FlowManager.getInstance().getProcessCallback()) {
            callback.onAction(info);
        }
    }

    public void onCancel(CallbackInfo info) {
        for (IFlowCallback callback : FlowManager.getInstance().getProcessCallback()) {
            callback.onCancel(info);
        }
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String key(String name) {
        // Example: channel id "push" with the name "show_times" gives the key "push_show_times".
        return getChannelId() + "_" + name;
    }

    private int getInt(Context context, String name) {
        return prefs(context).getInt(key(name), 0);
    }

    private long getLong(Context context, String name) {
        return prefs(context).getLong(key(name), 0);
    }
}
