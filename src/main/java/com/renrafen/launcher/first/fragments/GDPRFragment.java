/*
 * Checks privacy consent once the host activity is created. If PrivacyHelper reports statistics as
 * enabled, step 2 is reported at once. Otherwise the privacy dialog is shown and step 2 is
 * reported on its result. The host must implement FirstStepListener.
 */
package com.renrafen.launcher.first.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.renrafen.settings.PrivacyHelper;
import com.renrafen.launcher.first.FirstStepListener;

public class GDPRFragment extends Fragment {
    private FirstStepListener stepListener;
    private Context context;
    /**
     * True from onActivityCreated until onDetach, and part of the liveness check.
     */
    private boolean isViewReady = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        stepListener = (FirstStepListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before checkConsent so that the liveness check can pass.
        isViewReady = true;
        checkConsent();
    }

    @Override
    public void onDetach() {
        isViewReady = false;
        super.onDetach();
    }

    private boolean isFragmentAlive(){
        Activity activity = getActivity();
        boolean alive = activity != null && !activity.isFinishing() && isViewReady;
        // Activity.isDestroyed exists only from API 17, so older versions rely on the other checks
        // alone.
        if(alive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            if(activity.isDestroyed()){
                alive = false;
            }
        }
        return alive;
    }

    private void notifyStepDone() {
        if (stepListener != null) stepListener.onStepChanged(2);
    }

    private void checkConsent(){
        // If the fragment is not alive, nothing happens and step 2 is not reported.
        if(isFragmentAlive()){
            if (PrivacyHelper.isStatisticsEnabled(context)) {
                notifyStepDone();
            }else{
                PrivacyHelper.showPrivacyDialogIfNeeded(getActivity(), new PrivacyHelper.PrivacyDialogListener() {
                    @Override
                    public void onDialogResult(int action) {
                        notifyStepDone();
                    }
                });
            }
        }
    }

}
