package android.support.transition;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Starts delayed transitions on scene roots and keeps track of the transitions
 * running on each root.
 */
public class TransitionManager {

    /**
     * Shared default used when beginDelayedTransition gets null; only the result of m() on it is
     * ever registered or run.
     */
    private static Transition a = new AutoTransition();

    /**
     * Per-thread map from scene root to its running transitions. It is held weakly, so
     * getRunningTransitions builds a new empty map whenever it has been cleared.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>
            b = new ThreadLocal<WeakReference<ArrayMap<ViewGroup,
            ArrayList<Transition>>>>();

    /**
     * Roots waiting for their next pre-draw. While a root is listed, further
     * beginDelayedTransition calls on it do nothing.
     */
    private static ArrayList<ViewGroup> c = new ArrayList<ViewGroup>();

    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions = b
                .get();
        if (runningTransitions == null || runningTransitions.get() == null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> transitions = new ArrayMap<ViewGroup,
                    ArrayList<Transition>>();
            runningTransitions = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(
                    transitions);
            b.set(runningTransitions);
        }
        return runningTransitions.get();
    }

    private static void b(ViewGroup sceneRoot, Transition transition) {
        if (transition != null && sceneRoot != null) {
            a_2 listener = new a_2(transition, sceneRoot);
            // One listener serves both events. Whichever fires first removes both, so the
            // transition either starts once or is dropped.
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    private static void c(ViewGroup sceneRoot, Transition transition) {
        ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (Transition runningTransition : runningTransitions) {
                runningTransition.d(sceneRoot);
            }
        }
        if (transition != null) {
            transition.a(sceneRoot, true);
        }
        final Scene currScene = Scene.a(sceneRoot);
        if (currScene != null) {
            currScene.a();
        }
    }

    /**
     * Starts a delayed transition on the given scene root using the default transition.
     *
     * @param sceneRoot The root of the view hierarchy to animate.
     */
    public static void beginDelayedTransition(ViewGroup sceneRoot) {
        beginDelayedTransition(sceneRoot, null);
    }

    /**
     * Starts a delayed transition on the given scene root. The transition runs on the
     * next draw of the root. A null transition means the default transition is used.
     * Nothing happens if the root already has a pending transition or is not laid out yet.
     *
     * @param sceneRoot  The root of the view hierarchy to animate.
     * @param transition The transition to use, or null for the default transition.
     */
    public static void beginDelayedTransition(final ViewGroup sceneRoot, Transition transition) {
        if (!c.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            c.add(sceneRoot);

            if (transition == null) {
                transition = a;
            }
            // The transition passed in is never registered itself; only the result of m() is.
            final Transition transitionClone = transition.m();

            c(sceneRoot, transitionClone);

            Scene.a(sceneRoot, null);
            b(sceneRoot, transitionClone);
        }
    }

    /**
     * Runs the pending transition on the next draw of the scene root, or drops it
     * when the root is detached first.
     */
    private static class a_2 implements ViewTreeObserver.OnPreDrawListener,
            View.OnAttachStateChangeListener {

        Transition a;

        ViewGroup b;

        a_2(Transition transition, ViewGroup sceneRoot) {
            this.a = transition;
            this.b = sceneRoot;
        }

        private void removeListeners() {
            b.getViewTreeObserver().removeOnPreDrawListener(this);
            b.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            removeListeners();

            // Unlisting the root lets a later beginDelayedTransition on it take effect again.
            c.remove(b);

            // Resume the running transitions on this view
            ArrayList<Transition> runningTransitions = getRunningTransitions().get(b);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition runningTransition : runningTransitions) {
                    runningTransition.e(b);
                }

            }
            a.a(true);
        }

        @Override
        public boolean onPreDraw() {
            removeListeners();
            // The root was already unlisted, for example by a detach, so nothing starts. Returning
            // true lets the draw go ahead.
            if (!c.remove(b)) {
                return true;
            }
            // Add to running list, handle end to remove it
            final ArrayMap<ViewGroup, ArrayList<Transition>> runningMap = TransitionManager
                    .getRunningTransitions();
            ArrayList<Transition> currentTransitions = runningMap.get(b);
            ArrayList<Transition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<Transition>();
                runningMap.put(b, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // Copied before the new transition is added, so the loop below calls e(b) only on
                // transitions that were already running.
                previousRunningTransitions = new ArrayList<Transition>(currentTransitions);
            }
            currentTransitions.add(a);
            a.a(new TransitionListenerAdapter() {
                @Override
                public void a(Transition transition) {
                    ArrayList<Transition> currentTransitions =
                            runningMap.get(a_2.this.b);
                    // Drops the finished transition from this root's list, so the list holds only
                    // live transitions.
                    currentTransitions.remove(transition);
                }
            });
            a.a(b, false);
            if (previousRunningTransitions != null) {
                for (Transition runningTransition : previousRunningTransitions) {
                    runningTransition.e(b);
                }
            }
            a.a(b);

            return true;
        }

    }

}
