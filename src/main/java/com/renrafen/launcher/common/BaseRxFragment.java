/*
 * Gives BaseFragment the same lifecycle publishing as BaseRxActivity. Each fragment gets its own
 * LifecyclePublisher, added as a lifecycle observer after BaseFragment.onCreate has resolved the
 * activity and delegate.
 */
package com.renrafen.launcher.common;

import android.app.Activity;
import android.dev.base.life.LifecyclePublisher;
import android.dev.base.life.PublisherLifecycleOwner;
import android.os.Bundle;

public abstract class BaseRxFragment<RContext extends Activity> extends BaseFragment<RContext> implements PublisherLifecycleOwner {
    private final LifecyclePublisher lifecyclePublisher = new LifecyclePublisher();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(lifecyclePublisher);
    }

    @Override
    public LifecyclePublisher getPublisher() {
        return lifecyclePublisher;
    }
}
