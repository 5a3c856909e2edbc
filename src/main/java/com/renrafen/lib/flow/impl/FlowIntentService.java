/*
 * Runs the flow checks that FlowManagerImpl's handler sends as intents, on the IntentService
 * worker thread, one intent at a time. It reads a request id, an optional channel id array and a
 * type, then calls checkGet or checkShow on the shared FlowManager instance, cast to
 * FlowManagerImpl.
 */
package com.renrafen.lib.flow.impl;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.renrafen.lib.flow.FlowManager;

public class FlowIntentService extends IntentService {
    public static final String REQUEST_ID = "request_id";
    public  static final String CHANNEL_ID = "channelId";
    public static final String TYPE = "type";
    public static final String REQUEST = "request";
    public static final String CHECKSHOW = "tryShow";


    public FlowIntentService() {
        super("lib_push");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null){
            return;
        }

        String requestID = intent.getStringExtra(REQUEST_ID );
        // An intent without a request id is dropped and no check runs.
        if(TextUtils.isEmpty(requestID)){
            return;
        }
        String[]  channelIds = intent.getStringArrayExtra(CHANNEL_ID);
        // An empty array becomes null, which the manager treats as no filter, so every registered
        // channel is checked.
        if(channelIds!=null && channelIds.length == 0){
            channelIds = null;
        }
        String type = intent.getStringExtra(TYPE);
        FlowManagerImpl manager = (FlowManagerImpl) FlowManager.getInstance();
        if (TextUtils.equals(type, REQUEST)){
            manager.checkGet(requestID, channelIds);
        } else if (TextUtils.equals(type, CHECKSHOW)) {
            manager.checkShow(channelIds);
        }
    }
}
