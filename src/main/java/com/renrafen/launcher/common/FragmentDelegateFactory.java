/*
 * Supplies the two FragmentDelegate strategies that BaseFragment uses. The lazy one keeps its root
 * view after detach, so the layout is built once, and it loads once it is attached and not yet
 * loaded. The eager one drops its root on detach, always asks for a new view, and never loads from
 * a visibility change.
 */
package com.renrafen.launcher.common;

import android.os.Bundle;
import android.view.View;

public final class FragmentDelegateFactory {
    /**
     * isEager is true for fragments whose isLazy() is false.
     */
    public static FragmentDelegate createDelegate(boolean isEager) {
        return isEager ? new EagerFragmentDelegate() : new LazyFragmentDelegate();
    }


    private static final class LazyFragmentDelegate implements FragmentDelegate {
        private boolean viewReady = false;
        private boolean loaded = false;
        private View rootView;
        private boolean attached = false;

        @Override
        public void attachView(View componentView, Bundle savedInstanceState) {
            // Null on reuse, which turns hasView off so BaseFragment skips initData for the kept
            // view.
            viewReady = componentView != null;

            if (componentView != null) {
                // Keeps the top of componentView's hierarchy at this point; BaseFragment returns
                // it from onCreateView.
                rootView = componentView.getRootView();
            }
        }

        @Override
        public void markViewCreated(View view, Bundle savedInstanceState) {
            this.attached = true;
        }

        @Override
        public void detach() {
            this.attached = false;
        }

        @Override
        public void markLoaded() {
            this.loaded = true;
        }

        @Override
        public boolean shouldLoad(boolean fromVisibleHint) {
            // fromVisibleHint is ignored; loading depends only on being attached and not yet
            // loaded.
            return attached && !loaded;
        }

        @Override
        public boolean hasView() {
            return viewReady;
        }

        @Override
        public boolean isViewMissing() {
            return rootView == null;
        }

        @Override
        public View getRootView() {
            return rootView;
        }
    }

    private static final class EagerFragmentDelegate implements FragmentDelegate {
        private View rootView = null;

        @Override
        public void attachView(View componentView, Bundle savedInstanceState) {
            if (componentView != null) {
                rootView = componentView.getRootView();
            }
        }

        @Override
        public void markViewCreated(View view, Bundle savedInstanceState) {
        }

        @Override
        public void detach() {
            rootView = null;
        }

        @Override
        public void markLoaded() {
        }

        @Override
        public boolean shouldLoad(boolean fromVisibleHint) {
            // Visibility changes never trigger a load; otherwise it loads only while a root view
            // is held.
            if (fromVisibleHint) {
                return false;
            } else {
                return rootView != null;
            }
        }

        @Override
        public boolean hasView() {
            // Always true, so eager fragments run initData on every onActivityCreated.
            return true;
        }

        @Override
        public boolean isViewMissing() {
            return true;
        }

        @Override
        public View getRootView() {
            return rootView;
        }
    }
}
