/*
 * Leaves the subscription, error and completion callbacks empty, so subclasses implement only
 * onNext and errors are dropped.
 */
package com.renrafen.launcher.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 空的回调
 */

public abstract class EmptyObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable disposable) {
    }
    @Override
    public void onError(Throwable e) {
    }
    @Override
    public void onComplete() {
    }
}
