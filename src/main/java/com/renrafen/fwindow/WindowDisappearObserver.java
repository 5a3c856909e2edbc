/*
 * Carries dismiss requests for floating windows over a local, in-process broadcast. A sender calls
 * broadcastCancel with a component id, and every registered observer receives it. An observer
 * forwards the trigger flag to its callback only when it has a callback and its bound id matches.
 * An observer must be given its id and callback through bind and be attached with register before
 * it can react; unregister detaches it.
 */
package com.renrafen.fwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

public class WindowDisappearObserver extends BroadcastReceiver {

	/**
	 * LocalBroadcastManager delivers only to receivers registered in this process, and this sender
	 * always tags the request with the app trigger value.
	 */
	public static void broadcastCancel(Context context, String componentId) {
        Intent intent = new Intent(CANCEL_ACTION);
        intent.putExtra(FLAG_KEY, ACE_ACTION_TRIGGER_FROM_APP);
        intent.putExtra(COMPONENT_ID_KEY, componentId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
	
	public void bind(String componentId, DismissCallback callback) {
    	this.componentId = componentId;
    	this.callback = callback;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	if(callback != null) {
            String action = intent.getAction();
            if (CANCEL_ACTION.equals(action)) {
            	// A missing flag extra falls back to the app trigger value.
            	int triggerFrom = intent.getIntExtra(FLAG_KEY, ACE_ACTION_TRIGGER_FROM_APP);
            	String componentId = intent.getStringExtra(COMPONENT_ID_KEY);
				// TextUtils.equals also treats two null ids as a match.
				if(TextUtils.equals(this.componentId, componentId)) {
					callback.onDismiss(triggerFrom);
				}
            }
    	}
    }

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CANCEL_ACTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
    
    public interface DismissCallback {
    	void onDismiss(int triggerFrom);
    }
    
    private DismissCallback callback;
    private String componentId;
    
    private static final String CANCEL_ACTION = "com.renrafen.ace.window.cancel.pop";
    private static final String COMPONENT_ID_KEY = "componentId";
    private static final String FLAG_KEY = "action_trigger_from";
    public static final int ACE_ACTION_TRIGGER_FROM_APP = 0x01; 			//应用点击召回


}
