/*
 * Base for presenters that hold a view and an Android context and run RxJava work for it.
 * addSubscription runs each observable on the IO scheduler, delivers results on the main thread
 * and collects its disposable, while detachView drops the view and disposes all collected
 * subscriptions.
 */
package com.renrafen.newslib.ui.base;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;

public abstract class BasePresenter<V> {
    protected Context mContext;
    protected V mView;
    private CompositeDisposable mCompositeDisposable;

    public BasePresenter(V view, Context context) {
        this.mContext = context;
        attachView(view);
    }

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
        onUnsubscribe();
    }

    // Subscribes with the given schedulers, forwards results and errors to the subscriber,
    // and keeps the disposable so it can be released on detach.
    protected void addSubscription(Observable observable, final Subscriber subscriber) {
        // Created lazily on the first subscription, so detaching before any subscription finds
        // null and has nothing to clear.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        Disposable disposable = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object object) throws Exception {
                // An exception thrown by the subscriber's onNext goes to its onError rather than
                // to RxJava's error handler.
                try {
                    subscriber.onNext(object);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                subscriber.onError(throwable);
            }
        });
        mCompositeDisposable.add(disposable);
    }

    private void onUnsubscribe() {
        if (mCompositeDisposable != null) {
            // clear disposes every pending subscription but keeps the container usable, so
            // subscriptions added after re-attaching can reuse it.
            mCompositeDisposable.clear();
        }
    }
}
