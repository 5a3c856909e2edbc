package com.renrafen.lib.weatherdata.interf;

import android.content.Context;
import android.os.Bundle;

/**
 * Result of one data request. resultCode -1 means success; any other value is an error code.
 */
public interface IDataResult<T> {
    void onResult(Context context, int resultCode, T data, Bundle extInfo);
}
