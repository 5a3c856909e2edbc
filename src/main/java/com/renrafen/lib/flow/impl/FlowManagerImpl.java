/*
 * Implements FlowManager: it keeps the registered channels, the process callbacks, the config and
 * a SQLite-backed message store, and runs check-get and check-show passes over the channels.
 * tryCheckGet and tryCheckShow post to FlowHandle, which starts FlowIntentService; the service
 * calls back into checkGet or checkShow, or the handler runs the pass itself when the service
 * can't start. A check-get lets each matching channel request, parse and store a message, and a
 * check-show asks each matching auto-show channel to show. init must run first, because the checks
 * use the context and database it sets up.
 */
package com.renrafen.lib.flow.impl;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renrafen.lib.device.DeviceId;
import com.renrafen.lib.flow.FlowManager;
import com.renrafen.lib.flow.callback.CallbackInfo;
import com.renrafen.lib.flow.callback.IFlowCallback;
import com.renrafen.lib.flow.channel.IFlowChannel;
import com.renrafen.lib.flow.config.FlowConfig;
import com.renrafen.lib.flow.mesage.FlowMessage;
import com.renrafen.lib.net.HttpManager;
import com.renrafen.lib.net.NetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@Keep
public final class FlowManagerImpl extends FlowManager {

    /**
     * Built on the class-wide handler thread's looper; the static block has started that thread
     * before any instance exists, and getLooper waits until its looper is ready.
     */
    private final FlowHandle mFlowHandle = new FlowHandle(FlowManagerImpl.sHandlerThread.getLooper());

    private final static String URL = "https://push.flowservice.example/api/v1/message";

    /**
     * One thread for the class. Every check-get and check-show from every instance is queued on it
     * and handed in order to FlowIntentService, which runs them one at a time.
     */
    private final static HandlerThread sHandlerThread = new HandlerThread("flow_request_thread");

    static  {
        sHandlerThread.start();
    }

    /**
     * Guarded by mCallbackLock; holds each callback once.
     */
    private final List<IFlowCallback> mPushCallback = new ArrayList<IFlowCallback>();

    /**
     * Keyed by each channel's getChannelId, so adding a second channel with the same id replaces
     * the first. Guarded by mChannelLock.
     */
    private final Map<String,IFlowChannel> mPushChannel = new HashMap<String,IFlowChannel >();

    private FlowMessageDB mFlowMessageDB;

    private FlowConfig mFlowConfig;

    /**
     * Set only by the init call that creates the database; later init calls leave it unchanged.
     */
    private Context mApplicationContext;

    /**
     * init uses this once and then clears it, so it only has an effect if it is set before init
     * runs.
     */
    private FlowManager.HistoryCompat mHistoryCompat;

    private ReadWriteLock mChannelLock = new ReentrantReadWriteLock();

    private ReadWriteLock mCallbackLock = new ReentrantReadWriteLock();


    /**
     * Creates the message database once per instance under a class lock, using the application
     * context of the given context. If a history compat is set and reports that it is needed, each
     * non-null id in its history is copied into the history table before finishCompat is called.
     * The compat is dropped afterwards whether or not it ran.
     */
    @Override
    public void init(Context application){
        Context  tempContext = null;
        if (mFlowMessageDB == null) {
            synchronized (FlowManagerImpl.class) {
                if (mFlowMessageDB == null) {
                    tempContext = application instanceof Application ? application
                            : application.getApplicationContext();
                    mFlowMessageDB = new FlowMessageDB(tempContext);
                }
            }
        }
        if(mHistoryCompat != null && mHistoryCompat.needCompat(application)){
            List<Integer> historys = mHistoryCompat.getHistory();
            if(historys != null){
                for (int i = 0; i < historys.size(); i++){
                    Integer tempInteger = historys.get(i);
                    if(tempInteger != null){
                        this.mFlowMessageDB.addHistory(tempInteger);
                    }
                }
            }
            mHistoryCompat.finishCompat(application);
        }
        mHistoryCompat = null;
        // tempContext is non-null only on the call that built the database.
        if (tempContext != null) {
            this.mApplicationContext = tempContext;
        }
    }

    /**
     * Returns at once and the check runs later, off the caller's thread. Null or empty channel ids
     * mean all channels.
     */
    @Override
    public void tryCheckGet(Context context,String... channelId) {
        mFlowHandle.postCheckGet(channelId);
    }

    @Override
    public void tryCheckShow(Context context,String... channelId) {
        mFlowHandle.postCheckShow(channelId);
    }

    @Override
    public FlowManager setFlowConfig(FlowConfig flowConfig) {
        this.mFlowConfig = flowConfig;
        return this;
    }

    @Override
    public FlowConfig getFlowConfig() {
        return this.mFlowConfig;
    }

    @Override
    public FlowManager addFlowChannel(IFlowChannel channel) {
        if(channel!=null){
            mChannelLock.writeLock().lock();
            mPushChannel.put(channel.getChannelId(), channel);
            mChannelLock.writeLock().unlock();
        }
        return this;
    }

    @Override
    public FlowManager removeChannel(IFlowChannel channel) {
        if(channel!=null) {
            mChannelLock.writeLock().lock();
            if (mPushChannel.containsKey(channel.getChannelId())) {
                mPushChannel.remove(channel.getChannelId());
            }
            mChannelLock.writeLock().unlock();
        }
        return this;
    }

    @Override
    public IFlowChannel getFlowChannel(String channelId) {
        mChannelLock.readLock().lock();
        IFlowChannel channel = mPushChannel.get(channelId) ;
        mChannelLock.readLock().unlock();
        return channel;
    }

    @Override
    public FlowManager setHistoryCompat(HistoryCompat historyCompat) {
        this.mHistoryCompat = historyCompat;
        return this;
    }

    @Override
    public FlowManager addProcessCallback(IFlowCallback callback) {
        // contains compares with equals, so a callback that is already present is not added again.
        mCallbackLock.writeLock().lock();
        if(!mPushCallback.contains(callback)){
            mPushCallback.add(callback);
        }
        mCallbackLock.writeLock().unlock();
        return this;
    }

    @Override
    public FlowManager removeProcessCallback(IFlowCallback callback) {
        mCallbackLock.writeLock().lock();
        if(mPushCallback.contains(callback)){
            mPushCallback.remove(callback);
        }
        mCallbackLock.writeLock().unlock();
        return this;
    }

    @Override
    public List<IFlowCallback> getProcessCallback() {
        // Copies the list under the read lock so the caller can iterate it while others add or
        // remove callbacks.
        mCallbackLock.readLock().lock();
        List<IFlowCallback> result = new ArrayList<IFlowCallback>(mPushCallback);
        mCallbackLock.readLock().unlock();
        return result;
    }


    @Override
    public FlowMessage getNextMessage(Context context,String channelId) {
        return  mFlowMessageDB.queryMessageByChannel(channelId);
    }

    @Override
    public boolean addMessage(Context context,FlowMessage message) {
        return  mFlowMessageDB.saveMessage(message);
    }

    @Override
    public boolean deleteMessage(Context context,int messageId) {
        return  mFlowMessageDB.deleteMessageById(messageId);
    }

    @Override
    public boolean addHistory(Context applicationContext,FlowMessage message) {
        // A null message or a negative id returns false without touching the database.
        if(message!=null&& message.getId()>=0){
            return mFlowMessageDB.addHistory(message.getId());
        }
        return false;
    }

    @Override
    public boolean addHistory(Context context,int messageId) {
        return  mFlowMessageDB.addHistory(messageId);
    }

    @Override
    public boolean inHistory(Context context,int messageId) {
        return mFlowMessageDB.isInHistory(messageId);
    }

    protected List<Integer> getHistory(Context applicationContext){
        return mFlowMessageDB.getHistory();
    }

    /** Run by FlowIntentService for a check-get. */
    void checkGet(String requestId, String[] channelIds) {
        mFlowHandle.checkGetChannels(mApplicationContext, requestId, channelIds);
    }

    /** Run by FlowIntentService for a check-show. */
    void checkShow(String[] channelIds) {
        mFlowHandle.checkAutoShowChannels(mApplicationContext, channelIds);
    }


    /**
     * Runs on the shared handler thread. It turns each posted request into a FlowIntentService
     * intent, and it also holds the channel passes that the service or the fallback path runs.
     */
    private class FlowHandle extends Handler {

        private final int msgGet = 1;

        private final int msgShow = 2;

        private FlowHandle(Looper looper) {
            super(looper);
        }

        void  postCheckGet(String[] channelId){
            Message message = new Message();
            message.what = msgGet;
            message.obj =channelId;
            sendMessage(message);
        }

        void  postCheckShow(String[] channelId){
            Message message = new Message();
            message.what = msgShow;
            message.obj = channelId;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }

            if (msg.what == msgGet || msg.what == msgShow) {
                // The request id is the device id, an underscore and the current time in ms, e.g.
                // "dev_1000". Each channel then appends "_" and its key, giving "dev_1000_news".
                String reqID = DeviceId.getDeviceId(mApplicationContext)
                        + "_" + System.currentTimeMillis();
                Intent intent = new Intent(mApplicationContext, FlowIntentService.class)
                        .putExtra(FlowIntentService.REQUEST_ID, reqID)
                        .putExtra(FlowIntentService.CHANNEL_ID, (String[]) msg.obj)
                        .putExtra(FlowIntentService.TYPE, msg.what == msgGet ? FlowIntentService.REQUEST : FlowIntentService.CHECKSHOW);
                try {
                    mApplicationContext.startService(intent);
                } catch (IllegalStateException e) {
                    // Android 8+ refuses a service start while the app is in the background: the
                    // check runs on this thread instead.
                    if (msg.what == msgGet) {
                        checkGetChannels(mApplicationContext, reqID, (String[]) msg.obj);
                    } else {
                        checkAutoShowChannels(mApplicationContext, (String[]) msg.obj);
                    }
                }
            }
        }


        /**
         * Runs processChannel for each registered channel whose key is non-empty and, when ids are
         * given, in that list; null or empty ids mean every channel. The channel read lock is held
         * for the whole loop, including each network request, so addFlowChannel and removeChannel
         * block until the pass ends.
         */
        void checkGetChannels(Context context,String requestId,String... channelIds){
            List<String> channelFilter;
            boolean hasFilter = false;
            if (channelIds != null && channelIds.length > 0) {
                channelFilter = Arrays.asList(channelIds);
                hasFilter = true;
            } else {
                channelFilter = null;
            }
            mChannelLock.readLock().lock();
            Set<Map.Entry<String, IFlowChannel>> channelSet = mPushChannel.entrySet();
            for (Map.Entry<String, IFlowChannel> entry : channelSet){
                if(entry!=null && entry.getValue()!=null){
                    String key = entry.getKey();
                    if(TextUtils.isEmpty(key)){
                        continue;
                    }
                    if(hasFilter && !channelFilter.contains(key)){
                        continue;
                    }
                    if(entry.getValue()!= null){
                        processChannel(context,requestId+ "_" + key, entry.getValue());
                    }
                }
            }
            mChannelLock.readLock().unlock();
        }

        /**
         * Takes one channel through a fixed order: onStart, then canRequest decides whether to go
         * on; then onRequestStart, a network check and the POST; then onRequestSuccess, parsing,
         * onParseSuccess and storing. Every path after canRequest ends in onComplete, while a
         * refusal by canRequest returns after onStart alone. The retry count is read once at the
         * start, so each CallbackInfo carries that value even after addRetryCount.
         */
        @SuppressLint("MissingPermission")
        private void processChannel(Context context,String requestId, IFlowChannel channel) {

            if(channel == null){
                return;
            }
            int retryCount = channel.getRetryCount(context);
            long lastPushTime = channel.getLastPushTime(context);

            channel.onStart(new CallbackInfo.Builder(channel.getChannelId(), requestId,0).setRetryCount(retryCount).build());

            boolean canPush = channel.canRequest(context, retryCount, lastPushTime);
            if (!canPush) {
                return ;
            }

            // Saved before the request, so the attempt counts as a push even if the network or the
            // server then fails.
            channel.saveLastPushTime(context);

            HttpParams params = new HttpParams(context, mFlowConfig,channel.getChannelId());

            channel.onRequestStart(new CallbackInfo.Builder(channel.getChannelId(), requestId,1).setRetryCount(retryCount).build());

            boolean isNetCanUse = NetUtil.isNetworkAvailable(context);
            if (!isNetCanUse) {
                channel.onRequestFailed(
                        new CallbackInfo.Builder(channel.getChannelId(), requestId,3)
                                .setRetryCount(retryCount).setErrorCode(1).setErrorMsg("network can't use").setNetType(NetUtil.getNetworkTypeName(context))
                                .build());
                channel.onComplete(
                        new CallbackInfo.Builder(channel.getChannelId(), requestId,-1)
                                .setRetryCount(retryCount).build());
                // Having no network counts as one retry, and the next pass hands the raised count
                // to canRequest.
                channel.addRetryCount(context);
                return;
            }

            String netType = NetUtil.getNetworkTypeName(context);
            // Blocks until the reply string is back, so the whole pass and its channel lock wait
            // on the network.
            String msg = HttpManager.getInstance(context).postString(context, URL, params);
            //request 失败
            if(TextUtils.isEmpty(msg)){
                channel.onRequestFailed(
                        new CallbackInfo.Builder(channel.getChannelId(), requestId,3)
                                .setRetryCount(retryCount).setErrorCode(-1).setErrorMsg("msg is null")
                                .setNetType(netType)
                                .build());
                channel.onComplete(
                        new CallbackInfo.Builder(channel.getChannelId(), requestId,-1)
                                .setRetryCount(retryCount).build());
                // Same retry handling as the no-network branch.
                channel.addRetryCount(context);
                return ;
            }
            channel.onRequestSuccess(
                    new CallbackInfo.Builder(channel.getChannelId(), requestId,2)
                            .setRetryCount(retryCount)
                            .setNetType(netType)
                            .build());

            FlowMessage flowMessage = FlowMessageParser.parseMessage(context,channel, msg,requestId,retryCount);

            if(flowMessage == null){
                channel.onComplete(
                        new CallbackInfo.Builder(channel.getChannelId(), requestId,-1)
                                .setRetryCount(retryCount).build());
                // A reply did arrive, so the retry count is reset even though no message could be
                // parsed.
                channel.resetRetryCount(context);
                return;
            }

            channel.onParseSuccess(
                    new CallbackInfo.Builder(channel.getChannelId(), requestId,4)
                            .setRetryCount(retryCount)
                            .setMessageId(flowMessage.getId())
                            .setGid(flowMessage.getGid())
                            .setHasImage(flowMessage.getImageBitmap() != null)
                            .setHasIcon(flowMessage.getIconBitmap() != null)
                            .build());

                // Stored by message id: an existing row with that id is overwritten, otherwise a
                // new row is inserted.
                mFlowMessageDB.saveMessage(flowMessage);

            channel.onComplete(
                    new CallbackInfo.Builder(channel.getChannelId(), requestId,-1)
                            .setRetryCount(retryCount).build());
            channel.resetRetryCount(context);

        }


        /**
         * Calls tryShow on each channel that is auto-show and whose getChannelId is non-empty and
         * in the given list; null or empty ids mean all channels. Unlike checkGetChannels, the
         * filter matches the channel's own id rather than the map key. The read lock is held
         * across every tryShow call.
         */
        void checkAutoShowChannels(Context context,String... channelIds){
            List<String> channelFilter;
            boolean hasFilter = false;
            if (channelIds != null && channelIds.length > 0) {
                channelFilter = Arrays.asList(channelIds);
                hasFilter = true;
            } else {
                channelFilter = null;
            }
            mChannelLock.readLock().lock();
            Set<Map.Entry<String, IFlowChannel>> channelSet = mPushChannel.entrySet();
            for (Map.Entry<String, IFlowChannel> entry : channelSet){
                if(entry==null||entry.getValue()==null){
                    continue;
                }
                IFlowChannel tempChannel = entry.getValue();
                if(tempChannel == null){
                    continue;
                }
                String id = tempChannel.getChannelId();

                if(TextUtils.isEmpty(id)){
                    continue;
                }
                if(hasFilter && !channelFilter.contains(id)){
                    continue;
                }

                if(!entry.getValue().isAutoShow()){
                    continue;
                }
                tryShowChannel(context,entry.getValue());
            }
            mChannelLock.readLock().unlock();
        }

        private void tryShowChannel(Context context,IFlowChannel channel){
            if(channel != null){
                channel.tryShow(context);
            }
        }

    }
}
