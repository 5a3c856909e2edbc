/*
 * Builds RxJava transformers for a lifecycle owner. of takes the LifecyclePublisher from a
 * PublisherLifecycleOwner, and untilDestroy wraps its subject so a stream ends on ON_DESTROY. The
 * static schedulers moves subscription to the io scheduler and delivery to the Android main
 * thread.
 */
package android.dev.base.life;

import android.dev.base.life.transform.UntilDestroyTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LifecycleTransformers {

    private final LifecyclePublisher publisher;

    /**
     * Calling the no-argument constructor, even by reflection, throws IllegalAccessException, so
     * instances come from of.
     */
    private LifecycleTransformers() throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    private LifecycleTransformers(LifecyclePublisher publisher) {
        this.publisher = publisher;
    }

    public static LifecycleTransformers of(PublisherLifecycleOwner lifecycleOwner) {
        return new LifecycleTransformers(lifecycleOwner.getPublisher());
    }

    public <T> ObservableTransformer<T, T> untilDestroy() {
        return new UntilDestroyTransformer<>(publisher.getSubject());
    }

    static class SchedulersTransformer<T> implements ObservableTransformer<T, T> {

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            return upstream
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

    }

    /**
     * One raw instance is shared across all element types because it keeps no per-type state, so
     * schedulers returns the same object for any T.
     */
    private static final ObservableTransformer schedulersTransformer = new SchedulersTransformer<>();

    public static <T> ObservableTransformer<T, T> schedulers() {
        return schedulersTransformer;
    }



}
