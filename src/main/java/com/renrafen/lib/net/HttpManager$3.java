package com.renrafen.lib.net;

import android.content.Context;

import okhttp3.Response;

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
        Response response = manager.executePost(context, url, params);
        if (response != null) {
            Object data = manager.readResponse(response.body(), listener);
            if (response.isSuccessful() && data != null) {
                listener.onSuccess(context, 0, 0, data);
            } else {
                // -6 means no response or response.isSuccessful() false; -3 means
                // response.isSuccessful() true but no data was read.
                listener.onFail(context, 0, response.isSuccessful() ? -3 : -6, null);
            }
        } else {
            listener.onFail(context, 0, -6, null);
        }
        listener.onFinish(context, 0);
    }
}
