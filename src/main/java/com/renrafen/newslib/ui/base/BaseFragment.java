package com.renrafen.newslib.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.newslib.ui.view.StateView;

/**
 * A page with a presenter: inflates its layout, lays a StateView over getStateViewRoot(), then
 * runs initView, initData, initListener and loadData in that order. The presenter is detached when
 * the page is destroyed.
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment {
    protected T mPresenter;
    protected Context mContext;
    protected Activity mActivity;
    protected StateView mStateView;
    private View mRootView;

    protected abstract T createPresenter();

    protected abstract int provideContentViewId();

    public void initView(View rootView) {
    }

    public abstract void initData();

    public abstract void initListener();

    protected abstract void loadData();

    /** The view the StateView covers; the whole page unless a subclass names a part. */
    public View getStateViewRoot() {
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(provideContentViewId(), container, false);
        initView(mRootView);
        mStateView = StateView.inject((ViewGroup) getStateViewRoot());
        initData();
        initListener();
        loadData();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}
