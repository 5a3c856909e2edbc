package com.renrafen.lib.net;

import android.content.Context;

/**
 * Hears the end of a request; the sub-interface a listener implements picks the type of the data.
 */
public interface IHttpListener {
    void onSuccess(Context context, int requestId, int code, Object data);

    void onFail(Context context, int requestId, int code, Object data);

    void onFinish(Context context, int requestId);
}
