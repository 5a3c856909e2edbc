package com.renrafen.lib.net;

import android.content.Context;

import b.ac;

import com.renrafen.lib.net.params.IHttpRequestParams;

// Posts a request and reports the result to the listener
class HttpManager$3 implements Runnable {
    Context context;
    String url;
    IHttpRequestParams params;
    IHttpListener listener;
    HttpManager manager;

    /**
     * All fields must be set before run, which blocks on the network. onFinish always follows
     * either onSuccess or onFail.
     */
    @Override
    public void run() {
        ac response = manager.executePost(context, url, params);
        if (response != null) {
            Object data = manager.readResponse(response.h(), listener);
            if (response.d() && data != null) {
                listener.onSuccess(context, 0, 0, data);
            } else {
                // -6 means no response or response.d() false; -3 means response.d() true but no
                // data was read.
                listener.onFail(context, 0, response.d() ? -3 : -6, null);
            }
        } else {
            listener.onFail(context, 0, -6, null);
        }
        listener.onFinish(context, 0);
    }
}
