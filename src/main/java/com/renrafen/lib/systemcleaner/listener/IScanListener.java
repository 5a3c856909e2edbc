/*
 * Scan event callbacks; AbsOptimizable re-posts each one to the main thread before it reaches the
 * caller's listener.
 */
package com.renrafen.lib.systemcleaner.listener;

import android.content.Context;

import java.util.List;

public interface IScanListener<Data, Unit> {

    void onScanStart(Context context);

    void onScanItem(Context context, int index, int all, int progress, Unit size, Data object);

    void onScanProgress(Context context, int index, int all, int progress, Unit size, Unit total, Data object);

    void onScanFinished(Context context, int total, Unit size, List<Data> list);
}
