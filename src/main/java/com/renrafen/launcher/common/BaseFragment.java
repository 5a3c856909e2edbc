/*
 * Base fragment that splits view setup into createView, bindView and initData, and decides when
 * loadData runs. In onCreate it picks a FragmentDelegate based on isLazy(). onCreateView asks the
 * delegate whether a view must be built, onViewCreated and onDestroyView mark it attached or
 * detached, and onActivityCreated or setUserVisibleHint call loadData when the delegate allows it.
 */
package com.renrafen.launcher.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.view.layout.MultiStateLayout;

public abstract class BaseFragment<RContext extends Activity> extends Fragment {
    private RContext activity;

    private FragmentDelegate delegate;
    /**
     * The last value passed to setUserVisibleHint, kept so onActivityCreated can load a lazy
     * fragment that became visible early.
     */
    private boolean userVisible;
    /**
     * Never changed here, so fragments are eager unless a subclass overrides isLazy().
     */
    private boolean lazy = false;
    private MultiStateLayout.StateViewProvider stateLayout;

    @Override
    public Context getContext() {
        // Null until onCreate has filled the activity field.
        return getHostActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (RContext) super.getActivity();
        if (activity == null) {
            throw new IllegalArgumentException("Activity can not be null when init Fragment");
        }
        // setUserVisibleHint can run before onCreate, so it null-checks the delegate; once made,
        // the delegate outlives view recreation.
        if (delegate == null) {
            delegate = FragmentDelegateFactory.createDelegate(!isLazy());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View componentView = null;

        // The eager delegate always reports a missing view, so the layout is rebuilt every time;
        // the lazy one reuses its stored root, leaving componentView null.
        if (delegate.isViewMissing()) {
            componentView = createView(inflater, container, savedInstanceState);
            bindView(componentView, savedInstanceState);

            stateLayout = createStateLayout(componentView);


        }

        // A null view here makes the lazy delegate's hasView false, so initData is skipped for a
        // reused view.
        delegate.attachView(componentView, savedInstanceState);

        return delegate.getRootView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        delegate.markViewCreated(view, savedInstanceState);
        onViewReady(savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (delegate.hasView()) {
            initData(savedInstanceState);
        }
        // Eager fragments always load here; lazy ones load only if already visible, attached and
        // not yet loaded.
        if (!isLazy() || (userVisible && delegate.shouldLoad(false))) {
            loadData();
            delegate.markLoaded();
        }
    }

    @Override
    public final void onDestroyView() {
        delegate.detach();
        onViewDestroyed();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // The eager delegate refuses visibility-driven loads, so only lazy fragments load here,
        // and markLoaded keeps it to one load.
        if (userVisible && delegate != null && delegate.shouldLoad(true)) {
            loadData();
            delegate.markLoaded();
        }
    }

    /**
     * 绑定了View之后都进行此回调，一般用于设置调监听器等操作
     */
    protected void onViewReady(Bundle savedInstanceState) {
    }

    /**
     * 绑定的View销毁的时候进行回调
     */
    protected void onViewDestroyed() {
    }

    /**
     * 加载数据，此时Activity完全创建好
     * 如果是{@link #isLazy()}为true的懒加载类型的Fragment，将会在{@link #setUserVisibleHint(boolean)}方法
     * 或者{@link #onActivityCreated(Bundle)}中调用
     */
    public void loadData() {
    }

    public RContext getHostActivity() {
        return activity;
    }

    public boolean isLazy() {
        return lazy;
    }

    protected abstract View createView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState);

    protected abstract void bindView(View view, Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);


    protected MultiStateLayout.StateViewProvider createStateLayout(View root) {
        MultiStateLayout multiStateLayout = MultiStateLayout.find(root);

        MultiStateLayout.StateViewProvider correctState = StateLayoutHelper.resolveStateLayout(multiStateLayout);

        // state 2 is the error view; clicking it reloads
        correctState.getStateView(2)
                .setOnClickListener(v -> BaseFragment.this.loadData());

        return correctState;
    }
}
