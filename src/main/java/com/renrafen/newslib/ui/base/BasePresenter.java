package com.renrafen.newslib.ui.base;

import android.content.Context;

import io.reactivex.a.a_2;
import io.reactivex.a.b_2;
import io.reactivex.c.f;
import io.reactivex.l;

import org.a.c_2;

public abstract class BasePresenter<V> {
    protected Context mContext;
    protected V mView;
    private a_2 mCompositeDisposable;

    public BasePresenter(V view, Context context) {
        this.mContext = context;
        attachView(view);
    }

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        // mView is null after detach, so callbacks still arriving must check it.
        mView = null;
        onUnsubscribe();
    }

    // Subscribes with the given schedulers, forwards results and errors to the subscriber,
    // and keeps the disposable so it can be released on detach.
    protected void addSubscription(l observable, final c_2 subscriber) {
        // Created on first subscription only; onUnsubscribe skips the null case when nothing was
        // ever subscribed.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new a_2();
        }
        b_2 disposable = observable.subscribeOn(io.reactivex.i.a_2.b()).observeOn(io.reactivex.android.b.a_2.a()).subscribe(new f() {
            @Override
            public void accept(Object object) throws Exception {
                // An exception thrown by onNext goes to the same subscriber's onError, so one item
                // can reach both onNext and onError.
                try {
                    subscriber.onNext(object);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }, new f<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                subscriber.onError(throwable);
            }
        });
        mCompositeDisposable.a(disposable);
    }

    private void onUnsubscribe() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.a();
        }
    }
}
