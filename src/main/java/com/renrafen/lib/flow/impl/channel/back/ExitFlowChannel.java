/*
 * A channel whose messages are never shown automatically but displayed in an ExitFlowDialog, with
 * this channel acting as the dialog's callback. Subclasses therefore supply image loading and the
 * create and dismiss hooks. Requests are throttled by a TimeController built from a minimum
 * spacing in minutes, while retries are always allowed.
 */
package com.renrafen.lib.flow.impl.channel.back;

import android.content.Context;

import com.renrafen.lib.flow.callback.ICallbackInfo;
import com.renrafen.lib.flow.channel.IFlowChannel;
import com.renrafen.lib.flow.impl.channel.controller.TimeController;
import com.renrafen.lib.flow.mesage.FlowMessage;

import java.util.concurrent.TimeUnit;

public abstract class ExitFlowChannel extends IFlowChannel implements ExitFlowDialog.CallBack {

    private String channelId;
    private String downloadCampaign;
    private TimeController timeController;

    public ExitFlowChannel(String channelId, String downloadCampaign) {
        this(channelId, downloadCampaign, 0);
    }
    public ExitFlowChannel(String channelId, String downloadCampaign, int minSpace) {
        this.channelId = channelId;
        this.downloadCampaign = downloadCampaign;
        // minSpace 30 becomes 1,800,000 ms; zero or a negative value leaves the controller null
        // until canRequest creates one with 0 ms.
        if (minSpace > 0) {
            this.timeController = new TimeController(TimeUnit.MINUTES.toMillis(minSpace));
        }
    }

    @Override
    public final String getChannelId() {
        return channelId;
    }

    @Override
    public final String getDownloadCampaign() {
        return downloadCampaign;
    }

    @Override
    public final boolean isAutoShow() {
        return false;
    }



    @Override
    public boolean canRequest(Context context, int retryCount, long lastPushTime) {
        // Created lazily so canRequest never dereferences null; with 0 ms spacing the decision
        // rests on TimeController alone.
        if (timeController == null) {
            timeController = new TimeController(0L);
        }
        return timeController.canRequest(context, retryCount, lastPushTime);
    }

    @Override
    public boolean canRetry(Context context, int retryCount, long lastPushTime) {
        return true;
    }

    @Override
    public boolean onPrepareShow(Context context, FlowMessage message, ICallbackInfo info) {
        return true;
    }

    @Override
    public boolean onShow(Context context, FlowMessage message, ICallbackInfo info) {
        // show() can throw, for example when context has no usable window; that case returns
        // false, and retry_count is recorded on both paths.
        ExitFlowDialog dialog = new ExitFlowDialog(context, getDownloadCampaign(), this, message);
        try {
            dialog.show();
            info.addExtra("retry_count", String.valueOf(getRetryCount(context)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            info.addExtra("retry_count", String.valueOf(getRetryCount(context)));
            return false;
        }
    }
}
