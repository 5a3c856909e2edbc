/*
 * Each method receives the CallbackInfo of one step. IFlowChannel calls the matching method on
 * every registered callback in turn.
 */
package com.renrafen.lib.flow.callback;

/**
 * Receives every step a channel reports, through FlowManager.addProcessCallback.
 */
public interface IFlowCallback {

    void onStart(CallbackInfo info);

    void onRequestStart(CallbackInfo info);

    void onRequestFailed(CallbackInfo info);

    void onRequestSuccess(CallbackInfo info);

    void onParseFailed(CallbackInfo info);

    void onParseSuccess(CallbackInfo info);

    void onComplete(CallbackInfo info);

    void onAction(CallbackInfo info);

    void onCancel(CallbackInfo info);
}
