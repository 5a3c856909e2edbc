/*
 * Generic over the item type a scan finds and the unit its amounts use. It pairs scanning with
 * optimizing the scanned list, and a TimeController is passed in to pace each step. Scores come
 * back either synchronously or through IDataResult. scanAndOptimize chains scan and optimize, with
 * a separate controller for each.
 */
package com.renrafen.lib.systemcleaner.interf;

import android.content.Context;

import com.renrafen.lib.systemcleaner.listener.IExecListener;
import com.renrafen.lib.systemcleaner.listener.IScanExecListener;
import com.renrafen.lib.systemcleaner.listener.IScanListener;
import com.renrafen.lib.systemcleaner.time.TimeController;

import java.util.List;

/**
 * A module that can be scanned, optimized and scored: memory, junk, battery, CPU.
 */
public interface IOptimizable<Data, Unit> {
    boolean shouldScan(Context context);

    void scanAsync(Context context, IScanListener<Data, Unit> listener, IDataResult<List<Data>> result, TimeController controller);

    void optimize(Context context, List<Data> list, IExecListener<Data, Unit> listener, TimeController controller);

    void getScoreAsync(Context context, IDataResult<Integer> result);

    int getScore(Context context);

    void getFloatScoreAsync(Context context, IDataResult<Float> result);

    void scanAndOptimize(Context context, IScanExecListener<Data, Unit> listener, TimeController scanController, TimeController optimizeController);
}
