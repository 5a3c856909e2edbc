/*
 * Emits the single list produced by a ResultCallable, calling it synchronously on the subscribing
 * thread, and then completes. A null list, or any error thrown before completion, goes to onError
 * instead.
 */
package com.renrafen.launcher.rx;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.List;

public final class ListObservable<T> extends Observable<List<T>> {

    private final ResultCallable<List<T>> source;

    public ListObservable(ResultCallable<List<T>> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super List<T>> observer) {
        FlagDisposable fd = new FlagDisposable();
        observer.onSubscribe(fd);

        // Marks that onComplete was reached, so an exception thrown from it goes to RxJavaPlugins
        // rather than to a second terminal onError.
        boolean completed = false;

        try {
            List<T> list = source.call();
            if (list == null) {
                throw new NullPointerException("list is null or empty");
            }
            // Disposal is checked before each signal, so a subscriber that disposed during
            // onSubscribe or onNext receives nothing further.
            if (!fd.isDisposed()) {
                observer.onNext(list);
            }
            if (!fd.isDisposed()) {
                completed = true;
                observer.onComplete();
            }
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            if (completed) {
                RxJavaPlugins.onError(e);
            } else {
                if (!fd.isDisposed()) {
                    try {
                        observer.onError(e);
                    } catch (Throwable innerError) {
                        Exceptions.throwIfFatal(innerError);
                        RxJavaPlugins
                                .onError(new CompositeException(e, innerError));
                    }
                }
            }
        }
    }

    /**
     * 用于标志判断，是否被回收，和手动的回收功能
     */
    private static final class FlagDisposable implements Disposable {
        /**
         * volatile so that a dispose call from another thread is seen by the checks in
         * subscribeActual.
         */
        private volatile boolean disposed;

        @Override
        public void dispose() {
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
