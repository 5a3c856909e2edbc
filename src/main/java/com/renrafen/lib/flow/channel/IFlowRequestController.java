package com.renrafen.lib.flow.channel;

import android.content.Context;

/**
 * Decides from a count and the time of the last run whether a channel may run again.
 */
public interface IFlowRequestController {

    boolean canRequest(Context context, int executeTimes, long lastExecuteTime);
}
