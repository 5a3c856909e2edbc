/*
 * Cleanup callbacks: BatteryManager calls onExecStart, then onExecProgress for each item, then
 * onExecResult, then onExecFinished.
 */
package com.renrafen.lib.systemcleaner.listener;

import android.content.Context;

public interface IExecListener<Data, Unit> {
    void onExecProgress(Context context, int index, int all, int progress, Unit size, Unit doneSize, Unit totalSize, Data object);

    void onExecStart(Context context, Unit before, Unit cleaned);

    void onExecResult(Context context, Unit before, Unit cleaned, Unit extra);

    void onExecFinished(Context context);
}
