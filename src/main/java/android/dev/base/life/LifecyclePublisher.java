/*
 * Bridges Android lifecycle callbacks into an RxJava stream. Each annotated method pushes its
 * matching Lifecycle.Event into one shared PublishSubject, and subscribers reach that subject
 * through getSubject. Events flow only once this publisher is registered as an observer on a
 * Lifecycle.
 */
package android.dev.base.life;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import io.reactivex.subjects.PublishSubject;

public class LifecyclePublisher implements LifecycleObserver {

    /**
     * A PublishSubject replays nothing, so a subscriber that joins after ON_CREATE sees only the
     * events fired from then on.
     */
    private final PublishSubject<Lifecycle.Event> subject = PublishSubject.create();

    public PublishSubject<Lifecycle.Event> getSubject() {
        return subject;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        subject.onNext(Lifecycle.Event.ON_CREATE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        subject.onNext(Lifecycle.Event.ON_START);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        subject.onNext(Lifecycle.Event.ON_RESUME);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        subject.onNext(Lifecycle.Event.ON_PAUSE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        subject.onNext(Lifecycle.Event.ON_STOP);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        subject.onNext(Lifecycle.Event.ON_DESTROY);
    }

}
