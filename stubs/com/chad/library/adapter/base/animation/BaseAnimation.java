/*
 * Replacement for BaseRecyclerViewAdapterHelper (com.chad.library, not served by a registry): the
 * animation a row runs when it first comes on screen.
 */
package com.chad.library.adapter.base.animation;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
