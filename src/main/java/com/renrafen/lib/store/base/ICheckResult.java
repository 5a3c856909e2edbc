/*
 * Update-check callbacks, posted on the main thread: onSuccess or onError, then onFinish.
 */
package com.renrafen.lib.store.base;

import android.content.Context;

public interface ICheckResult {

	void onSuccess(Context context, UpdateMessage message);

	void onError(Context context, int errorCode, String errorMsg);

	void onFinish(Context context);

}
