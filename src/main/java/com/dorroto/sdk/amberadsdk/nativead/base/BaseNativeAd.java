/*
 * Adds to AdInfo the identity of one ad request (unit, placement, source name, mode) and the
 * listener and context it reports to. It also creates the AdEventReporter. Controllers call that
 * reporter for request, fill, click and impression events, and ad classes call it for errors.
 */
package com.dorroto.sdk.amberadsdk.nativead.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.analytics.AdEventReporter;

import java.lang.ref.WeakReference;

public abstract class BaseNativeAd extends AdInfo {
    protected final String unitId;
    protected final String appId;
    protected final String placementId;
    protected AdEventReporter reporter;
    protected final NativeAdListener listener;
    protected final Context context;

    protected BaseNativeAd(int priority, Context context, String sourceName,
                           String unitId, String placementId, NativeAdListener listener, int mode, WeakReference<Context> contextRef) {
        this.context = context;
        this.listener = listener;
        this.unitId = unitId;
        this.placementId = placementId;
        this.appId = sourceName;
        setPriority(priority);
        // getAdType() is called from the base constructor, so a subclass must return its type
        // without relying on its own fields, which are not assigned yet. The type reaches the
        // reporter as a decimal string: 50001 becomes "50001".
        reporter = new AdEventReporter(
                priority,
                context,
                String.valueOf(getAdType()),
                sourceName,
                unitId,
                placementId,
                1,
                mode,
                contextRef);
    }

    public AdEventReporter getReporter() {
        return reporter;
    }

    public abstract int getAdType();


}
