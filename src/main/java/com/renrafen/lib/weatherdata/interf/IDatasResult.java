package com.renrafen.lib.weatherdata.interf;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * Result of a request that gives a list. resultCode -1 means success.
 */
public interface IDatasResult<T> {
    void onResult(Context context, int resultCode, List<T> datas, Bundle extra);
}
