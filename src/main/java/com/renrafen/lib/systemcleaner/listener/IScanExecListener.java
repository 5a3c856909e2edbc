/*
 * A single listener for scanAndOptimize, receiving both scan and exec events.
 */
package com.renrafen.lib.systemcleaner.listener;

public interface IScanExecListener<Data, Unit> extends IExecListener<Data, Unit>, IScanListener<Data, Unit>{
}
