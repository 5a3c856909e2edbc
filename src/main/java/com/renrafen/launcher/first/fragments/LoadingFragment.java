/*
 * Shows the intro layout and animates it 800 ms after the host activity is created: the icon fades
 * in, the title and description slide in from the right, then the init layout fades in. Step 1 is
 * reported to the host, which must implement FirstStepListener, when the title-and-layout sequence
 * ends or is canceled. onDetach removes a pending start and cancels a running sequence; the cancel
 * also reports step 1.
 */
package com.renrafen.launcher.first.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.renrafen.launcher.first.FirstStepListener;
import com.renrafen.launcher.lib.R;

public class LoadingFragment extends Fragment{
    ViewGroup rootLayout;
    LinearLayout initLayout;
    View iconView;
    View titleView;
    View descView;
    FirstStepListener stepListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stepListener = (FirstStepListener) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading_animate_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iconView = view.findViewById(R.id.img_first_icon);
        titleView = view.findViewById(R.id.text_first_title);
        descView = view.findViewById(R.id.text_first_desc);
        descView = view.findViewById(R.id.text_first_desc);
        rootLayout = view.findViewById(R.id.first_first_layout);
        initLayout = view.findViewById(R.id.ll_first_init);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The animation starts after an 800 ms delay.
        rootLayout.postDelayed(startAnimationTask, 800);
    }


    @Override
    public void onDetach() {
        // Removing the pending start keeps it from running after detach.
        rootLayout.removeCallbacks(startAnimationTask);
        if(animatorSet != null && animatorSet.isRunning()) animatorSet.cancel();
        super.onDetach();
    }

    /**
     * Held in a field so that onDetach can remove this same Runnable instance.
     */
    private final Runnable startAnimationTask = this::startAnimations;

    private void startAnimations() {
        // The icon fades to full alpha over 800 ms, independently of the set.
        iconView.animate().alpha(1).setDuration(800).start();
        // The start offset is parent width minus left edge, which puts the view's left edge at the
        // parent's right edge. For example, with a parent 1080 wide and a left edge of 48, the
        // slide starts at 1032, overshoots to -50 and settles at 0 over 1000 ms, accelerating.
        ObjectAnimator titleAnim = ObjectAnimator.ofFloat(titleView, "translationX", ((ViewGroup) titleView.getParent()).getWidth() - titleView.getLeft(),
                -50, 0).setDuration(1000);
        titleAnim.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator subtitleAnim = ObjectAnimator.ofFloat(descView, "translationX", ((ViewGroup) descView.getParent()).getWidth() - descView.getLeft(),
                -50, 0).setDuration(1000);
        subtitleAnim.setInterpolator(new AccelerateInterpolator());
        // The description gets the same slide 400 ms later. It runs outside the set and ends at
        // 1400 ms, so it does not delay step 1.
        subtitleAnim.setStartDelay(400);
        subtitleAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Its alpha is raised to 1 only when the delayed slide actually starts.
                descView.setAlpha(1f);
            }
        });

        ObjectAnimator layoutAnim = ObjectAnimator.ofFloat(initLayout, "alpha", 0f, 1f).setDuration(1000);


        animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                // The title's alpha is raised when the set starts.
                titleView.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel or end reports step 1 once, so the flow continues even if the animation
                // is cut short.
                canceled = true;
                if (stepListener != null) stepListener.onStepChanged(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && stepListener != null) stepListener.onStepChanged(1);
            }
        });
        // The title slide (1000 ms) is followed by the layout fade (1000 ms), so without
        // interruption step 1 comes about 2000 ms after start.
        animatorSet.playSequentially(titleAnim, layoutAnim);
        animatorSet.start();
        subtitleAnim.start();

    }

    /**
     * Null until startAnimations runs, which is why onDetach checks it.
     */
    private AnimatorSet animatorSet;
}
