/*
 * Holds a fragment's view and load state; BaseFragment asks it whether to build the view, run
 * initData and call loadData.
 */
package com.renrafen.launcher.common;

import android.os.Bundle;
import android.view.View;

public interface FragmentDelegate {
    void attachView(View componentView, Bundle savedInstanceState);

    void markViewCreated(View componentView, Bundle savedInstanceState);

    void detach();

    void markLoaded();

    boolean shouldLoad(boolean fromVisibleHint);

    boolean hasView();

    boolean isViewMissing();

    View getRootView();
}
