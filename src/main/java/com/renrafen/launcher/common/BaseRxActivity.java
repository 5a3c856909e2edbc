/*
 * Activity base that adds a LifecyclePublisher as an observer of its own lifecycle in onCreate and
 * exposes it as a PublisherLifecycleOwner. getLifecycleHelper builds a new LifecycleTransformers
 * for this owner on each call.
 */
package com.renrafen.launcher.common;

import android.dev.base.life.LifecyclePublisher;
import android.dev.base.life.LifecycleTransformers;
import android.dev.base.life.PublisherLifecycleOwner;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseRxActivity extends AppCompatActivity implements PublisherLifecycleOwner {

    private final LifecyclePublisher lifecyclePublisher = new LifecyclePublisher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(lifecyclePublisher);
    }

    @Override
    public LifecyclePublisher getPublisher() {
        return lifecyclePublisher;
    }

    public LifecycleTransformers getLifecycleHelper() {
        return LifecycleTransformers.of(this);
    }
}
