package com.renrafen.launcher.rx;

import java.util.concurrent.Callable;

/**
 * 结果回调的基类
 *
 *
 * @param <T> 结果类型
 */

public abstract class ResultCallable<T> implements Callable<T> {

}
