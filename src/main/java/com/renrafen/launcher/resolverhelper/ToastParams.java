/*
 * Carries the view, anchoring, target ids and per-target shift flags that ResolverTitleToaster
 * needs to place title toasts. The fields are set once by the builder but remain public and
 * mutable. Unset values default to null or false, and the validity check in ResolverTitleToaster
 * rejects params missing the required parts.
 */
package com.renrafen.launcher.resolverhelper;

import android.app.Activity;
import android.view.View;

import java.lang.ref.SoftReference;

public class ToastParams {
    public SoftReference<Activity> activityRef;
    public View anchorView;
    public View view;
    public boolean anchored;
    /**
     * Paired by index with shiftAbove; the two arrays must have the same length.
     */
    public int[] targetIds;
    public boolean[] shiftAbove;
    /**
     * Only takes effect above KITKAT, where it widens the toast to full width.
     */
    public boolean endAligned;

    private ToastParams(ToastParamsBuilder builder) {
        this.view = builder.view;
        this.anchored = builder.anchored;
        this.anchorView = builder.anchorView;
        this.endAligned = builder.endAligned;
        this.shiftAbove = builder.shiftAbove;
        this.targetIds = builder.targetIds;
        this.activityRef = builder.activityRef;
    }

    /**
     * ResolverListPresenter reuses one builder, so values set earlier persist into later build()
     * calls.
     */
    public static class ToastParamsBuilder {
        private View anchorView;
        private View view;
        private boolean anchored;
        private int[] targetIds;
        private boolean[] shiftAbove;
        private boolean endAligned;
        private SoftReference<Activity> activityRef;

        public ToastParamsBuilder() {
        }

        public ToastParamsBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public ToastParamsBuilder setAnchored(boolean anchored) {
            this.anchored = anchored;
            return this;
        }

        public ToastParamsBuilder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public ToastParamsBuilder setEndAligned(boolean endAligned) {
            this.endAligned = endAligned;
            return this;
        }

        public ToastParamsBuilder setShiftAbove(boolean[] shiftAbove) {
            this.shiftAbove = shiftAbove;
            return this;
        }

        public ToastParamsBuilder setTargetIds(int[] targetIds) {
            this.targetIds = targetIds;
            return this;
        }

        public ToastParamsBuilder setActivityRef(SoftReference<Activity> activityRef) {
            this.activityRef = activityRef;
            return this;
        }

        /**
         * Copies references only, so the arrays are shared between the builder and every
         * ToastParams built from it.
         */
        public ToastParams build() {
            return new ToastParams(this);
        }
    }
}
