/*
 * Callback for one asynchronous value: AbsOptimizable calls onSuccess or onError, then onComplete.
 */
package com.renrafen.lib.systemcleaner.interf;

import android.content.Context;

public interface IDataResult<T> {
    void onSuccess(Context context, T data);

    void onError(Context context, int errorCode, String error);

    void onComplete(Context context);
}
