/*
 * Ends an upstream Observable when the shared lifecycle subject emits ON_DESTROY and ignores every
 * other event.
 */
package android.dev.base.life.transform;

import android.arch.lifecycle.Lifecycle;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

public class UntilDestroyTransformer<T> implements ObservableTransformer<T,T> {

    private final PublishSubject<Lifecycle.Event> lifecycleSubject;

    //Hide default constructor;
    private UntilDestroyTransformer() throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public UntilDestroyTransformer(PublishSubject<Lifecycle.Event> lifecycle) {
        this.lifecycleSubject = lifecycle;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // takeUntil completes the stream and disposes the upstream on the first event that passes
        // the filter, and hide stops the subject's identity from passing downstream. An ON_DESTROY
        // fired before subscription is not seen, because the subject does not replay.
        return upstream.takeUntil(lifecycleSubject
                .filter(new Predicate<Lifecycle.Event>() {
                    @Override
                    public boolean test(Lifecycle.Event event) throws Exception {
                        return event == Lifecycle.Event.ON_DESTROY;
                    }
                }).hide());
    }
}
