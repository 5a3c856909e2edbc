/*
 * Links interstitial loaders into a chain of nodes. Each node holds the shared AdListener and a
 * ChainListener, which subclasses pass to their ad. In mode 1 (serial) a node forwards a loaded ad
 * at once and, on error, loads the next node. In mode 2 (parallel) every node loads together; only
 * the primary node may deliver before start() is called, and an error hands primacy down the chain
 * through complete(). Delivery in mode 2 runs the shared ChainCallback, which AdLoader uses to
 * cancel every node.
 */
package com.dorroto.sdk.amberadsdk.interstitial.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.loader.AdLoader.ChainCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class AdChain {
    protected final ChainListener chainListener;
    protected final Context appContext;
    protected final String amberAppId;
    private AdListener listener;
    private AdChain next;
    private boolean started = false;
    private boolean cancelled = false;
    /**
     * True for position 0 and for any node reached by complete(); in mode 2 only a primary or
     * started node may deliver its ad.
     */
    private boolean primary = false;
    private boolean errored = false;
    /**
     * Ad held in mode 2 until this node is allowed to deliver it.
     */
    private BaseAd loadedAd;
    protected final int position;
    protected final String appId;
    protected final String unitId;
    protected final String placementId;
    protected final int mode;
    protected final WeakReference<Context> contextRef;

    protected AdChain(int position, Context context, String amberAppId, Map<String, String> config, AdListener listener, int mode) {
        // The application context outlives the caller, while contextRef keeps the caller's own
        // context only weakly.
        appContext = context.getApplicationContext();
        this.listener = listener;
        this.amberAppId = amberAppId;
        this.position = position;

        chainListener = new ChainListener();

        appId = config.get("ad_extras_key_app_id");
        unitId = config.get("ad_extras_key_unit_id");
        placementId = config.get("ad_extras_key_placement_id");
        this.mode = mode;
        contextRef = new WeakReference<>(context);
        if (position == 0) {
            primary = true;
        }
    }

    public AdChain getNext() {
        return next;
    }

    public boolean hasNext() {
        return next != null;
    }

    public AdChain setNext(AdChain chain) {
        next = chain;
        return next;
    }

    /**
     * Called by AdLoader once the parallel wait ends; a node that already holds an ad delivers it
     * now, even if it is not primary.
     */
    public void start() {
        started = true;

        if (cancelled) {
            return;
        }

        if (loadedAd != null) {
            if (listener != null) {
                listener.onLoaded(loadedAd);
            }
            loadedAd.reporter.reportFilled(true);
            if (callback != null) {
                callback.execute();
            }
        }
    }

    /**
     * Makes this node primary after the node before it failed. Example with nodes A, B, C in mode
     * 2: B loads first and holds its ad; A then errors and calls B.complete(), and B delivers. If
     * B had failed as well, complete() recurses to C; past the last node the listener gets an
     * error with an empty message.
     */
    private void complete() {
        primary = true;

        if (!cancelled && loadedAd != null) {
            if (listener != null) {
                listener.onLoaded(loadedAd);
            }
            loadedAd.reporter.reportFilled(true);
            if (callback != null) {
                callback.execute();
            }
        }

        if (errored) {
            if (hasNext()) {
                getNext().complete();
            } else {
                if (listener != null) {
                    listener.onError("");
                }
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }

    private ChainCallback callback;

    public void setCallback(ChainCallback callback) {
        this.callback = callback;
    }

    public abstract void load();

    public class ChainListener implements AdListener {

        protected ChainListener() {
        }

        @Override
        public void onLoaded(BaseAd ad) {
            // Mode 1 nodes run one at a time, so the ad is forwarded without gating or callback.
            if (mode == 1) {
                if (listener != null) {
                    listener.onLoaded(ad);
                    ad.reporter.reportFilled(true);
                }
            } else {
                // Stored before the check so that a later start() or complete() can still deliver
                // it.
                loadedAd = ad;

                // 这里还需要再判断一次是否被cancel
                // start方法已经执行才回调，或者是primary，而且要保证是next广告的时候，前面的广告已经失败，才会往上面回调
                if (!cancelled && (started || primary)) {
                    if (listener != null) {
                        listener.onLoaded(ad);
                    }
                    ad.reporter.reportFilled(true);
                    if (callback != null) {
                        callback.execute();
                    }
                }
            }
            ad.reporter.reportFilled(false);
        }

        @Override
        public void onLoading(BaseAd ad) {
            ad.loadTime = System.currentTimeMillis();
            ad.reporter.reportRequest();
            if (listener != null) {
                listener.onLoading(ad);
            }
        }

        @Override
        public void onError(String errMsg) {
            // Set first so that a later complete() on this node knows it must pass on to the next
            // node.
            errored = true;
            if (mode == 1) {
                if (hasNext()) {
                    next.load();
                } else {
                    if (listener != null) {
                        listener.onError(errMsg);
                    }
                }
            } else {
                // A non-primary failure waits here and is passed on only when complete() makes
                // this node primary.
                if (primary) {
                    if (hasNext()) {
                        getNext().complete();
                    } else {
                        if (listener != null) {
                            listener.onError(errMsg);
                        }
                    }
                }
            }

        }

        @Override
        public void onImpression(BaseAd ad) {
            if (listener != null) {
                listener.onImpression(ad);
            }
            ad.reporter.reportImpression();
        }

        @Override
        public void onDismissed(BaseAd ad) {
            if (listener != null) {
                listener.onDismissed(ad);
            }
        }

        @Override
        public void onClicked(BaseAd ad) {
            if (listener != null) {
                listener.onClicked(ad);
            }
            ad.reporter.reportClick();
        }
    }
}
