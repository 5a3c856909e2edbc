package com.renrafen.newslib.api;

import org.reactivestreams.Subscriber;

/**
 * A subscriber that hands a result to onSuccess and any failure to onError().
 */
public abstract class SubscriberCallBack<T> implements Subscriber<T> {

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        onError();
    }

    protected abstract void onSuccess(T response);

    protected abstract void onError();
}
