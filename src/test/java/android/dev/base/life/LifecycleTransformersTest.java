package android.dev.base.life;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrafen.launcher.common.BaseRxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTransformersTest {

    @Test
    public void untilDestroyEndsTheStreamWhenTheActivityIsDestroyed() {
        ActivityController<BaseRxActivity> controller = Robolectric.buildActivity(BaseRxActivity.class).setup();
        PublishSubject<String> source = PublishSubject.create();
        TestObserver<String> observer = source.compose(controller.get().getLifecycleHelper().<String>untilDestroy()).test();

        source.onNext("page 1");
        controller.pause().stop();
        assertTrue(source.hasObservers());

        controller.destroy();
        observer.assertValues("page 1");
        observer.assertComplete();
        assertFalse(source.hasObservers());
    }
}
