/*
 * Marks a lifecycle owner that also exposes the LifecyclePublisher carrying its lifecycle events.
 */
package android.dev.base.life;

import android.arch.lifecycle.LifecycleOwner;

public interface PublisherLifecycleOwner extends LifecycleOwner {
    LifecyclePublisher getPublisher();
}
