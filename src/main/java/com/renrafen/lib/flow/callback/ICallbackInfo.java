package com.renrafen.lib.flow.callback;

/**
 * The report of one step of a channel, which the channel may still change before it is passed on.
 */
public interface ICallbackInfo {

    ICallbackInfo addExtra(String key, String value);

    ICallbackInfo changeStatusCode(int statusCode);

    ICallbackInfo changeStatusMsg(String statusMsg);
}
