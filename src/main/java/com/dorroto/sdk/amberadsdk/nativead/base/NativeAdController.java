/*
 * Drives one ad source inside a chain of fallback controllers and turns the source's raw callbacks
 * into what the caller's listener sees. Each subclass's load builds an ad with the inner
 * ControllerListener, so every result comes back through it. That listener reports analytics, then
 * hands the ad on, stores it for deliver or activate, or passes the turn to the next link.
 * Per-link state lives in four flags: requested is set by deliver, ready by priority 0 or
 * activate, failed by a failed load, and cancelled by cancel.
 */
package com.dorroto.sdk.amberadsdk.nativead.base;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.loader.NativeAdLoader.LoadChainCallback;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.dorroto.sdk.amberadsdk.util.AmberLog;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 广告控制器
 */
public abstract class NativeAdController {

    /**
     * This controller is one link in a chain built with append. In mode 1 the links load
     * one after another; in any other mode the links may load at once, and ready/requested decide
     * which result is passed on.
     */
    private boolean requested = false;
    private boolean cancelled = false;
    private boolean ready = false;
    private boolean failed = false;
    private BaseNativeAd loadedAd;
    private NativeAdController next;
    private NativeAdListener externalListener;
    private LoadChainCallback loadCallback;

    protected final int priority;
    protected final String sourceName;
    protected final String appId;
    protected final String unitId;
    protected final String placementId;
    protected final int mode;
    protected final NativeAdListener listener;
    protected final Context appContext;
    protected final ViewIds config;
    protected final WeakReference<Context> contextRef;

    protected NativeAdController(
            int priority,
            Context context,
            String sourceName,
            ViewIds settings,
            Map<String, String> extras,
            NativeAdListener externalListener,
            int mode) {
        this.priority = priority;
        // A controller built with priority 0 starts ready, so outside mode 1 its ad is handed on
        // as soon as it loads. Any other priority waits for deliver or activate.
        if (this.priority == 0) {
            ready = true;
        }
        this.config = settings;
        this.sourceName = sourceName;
        // Ads are built with the application context. contextRef holds the caller's context only
        // weakly, so the controller does not keep something like an Activity alive.
        appContext = context.getApplicationContext();
        // Subclasses must give this listener, not externalListener, to the ads they build;
        // otherwise none of the chain logic below runs.
        listener = new ControllerListener();
        this.externalListener = externalListener;
        // Missing keys leave these IDs null, which FacebookNativeAdController.load turns into a
        // failure.
        appId = extras.get("ad_extras_key_app_id");
        unitId = extras.get("ad_extras_key_unit_id");
        placementId = extras.get("ad_extras_key_placement_id");
        this.mode = mode;
        contextRef = new WeakReference<>(context);
    }

    /**
     * controller 管理
     * 即将加载的
     *
     * @return next
     */
    public NativeAdController getNext() {
        return next;
    }

    /**
     * controller 管理
     * 是否有下一个
     *
     * @return hasNext
     */
    public boolean hasNext() {
        return null != next;
    }

    /**
     * controller 管理
     * 设置下一个Controller
     *
     * @param next 下一个Controller
     * @return 下一个的Controller
     */
    public NativeAdController append(NativeAdController next) {
        // Links the next controller and returns it, so a chain can be written as
        // a.append(b).append(c).
        this.next = next;
        return next;
    }

    /**
     * 标记为已请求，如果广告已经加载完成则立即交付
     */
    public void deliver() {
        // requested is set before loadedAd is checked, so an ad that arrives later is handed on by
        // ControllerListener instead. An ad already stored is handed on here, and its fill is
        // reported even when the controller is cancelled.
        requested = true;
        if (null != loadedAd) {
            if (!cancelled && null != externalListener) {
                externalListener.onNativeAdLoaded(loadedAd);
            }
            loadedAd.getReporter().reportFilled(true);
            if (null != loadCallback) {
                loadCallback.execute();
            }
        }
    }

    /**
     * 如果之前请求失败， 再次处理
     */
    private void activate() {
        // Called on the next link after a failure outside mode 1. Marking it ready lets a stored
        // or future ad through, and a link that has already failed passes the turn on again.
        // Example: A fails and activates B; B had failed earlier, so it activates C; C holds a
        // loaded ad, which is delivered.
        ready = true;
        if (null != loadedAd) {
            if (!cancelled && null != externalListener) {
                externalListener.onNativeAdLoaded(loadedAd);
            }
            loadedAd.getReporter().reportFilled(true);
            if (null != loadCallback) {
                loadCallback.execute();
            }
        }
        //本Controller的请求也已失败，继续交给下一个
        if (failed) {
            if (hasNext()) {
                getNext().activate();
            } else if (null != externalListener) {
                externalListener.onNativeAdFailed("");
            }
        }
    }

    /**
     * 取消请求
     */
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * ChainCallback
     */
    public void setLoadCallback(LoadChainCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * 请求广告
     */
    public abstract void load();

    private class ControllerListener implements NativeAdListener {

        @Override
        public void onNativeAdLoaded(BaseNativeAd ad) {
            // In mode 1 the links load one at a time. An arriving ad is handed on at once, without
            // being stored or checked against requested, ready or cancelled.
            if (mode == 1) {
                if (null != externalListener) {
                    externalListener.onNativeAdLoaded(ad);
                }
                ad.getReporter().reportFilled(true);
            } else {
                // Stored first, so a later deliver or activate can still hand it on if this link
                // may not do so yet.
                loadedAd = ad;
                if (!cancelled && (requested || ready)) {
                    if (null != externalListener) {
                        externalListener.onNativeAdLoaded(ad);
                    }
                    ad.getReporter().reportFilled(true);
                    if (null != loadCallback) {
                        loadCallback.execute();
                    }
                }
            }
            //均填充数
            ad.getReporter().reportFilled(false);
        }

        @Override
        public void onNativeAdFailed(String errorMsg) {
            // failed is recorded in both modes because activate reads it when an earlier link
            // passes the turn.
            failed = true;
            if (mode == 1) {
                if (null != next) {
                    // Sequential fallback: the next link starts loading only now. With no next
                    // link, the caller receives this error.
                    next.load();
                } else {
                    AmberLog.warn("AmberController\uff1a\u4e0b\u4e00\u4e2a\u5e7f\u544a\u5e73\u53f0\u7684Controller\u4e3anull");
                    if (null != externalListener) {
                        externalListener.onNativeAdFailed(errorMsg);
                    }
                }
            } else {
                // A link that is not yet ready keeps its failure silent until activate makes it
                // ready. Example: B fails before A finishes, and nothing happens; A then fails and
                // activates B, whose failed flag passes the turn to C.
                if (ready) {
                    if (hasNext()) {
                        getNext().activate();
                    } else if (null != externalListener) {
                        externalListener.onNativeAdFailed(errorMsg);
                    }
                }
            }

        }

        /**
         * Clicks and impressions go to the caller first and are counted afterwards; a request is
         * counted before the caller hears of it.
         */
        @Override
        public void onNativeAdClick(BaseNativeAd ad) {
            if (null != externalListener) {
                externalListener.onNativeAdClick(ad);
            }
            ad.getReporter().reportClick();
        }

        @Override
        public void onNativeAdImpression(BaseNativeAd ad) {
            if (null != externalListener) {
                externalListener.onNativeAdImpression(ad);
            }
            ad.getReporter().reportImpression();
        }

        @Override
        public void onNativeAdRequest(BaseNativeAd ad) {
            ad.getReporter().reportRequest();
            if (null != externalListener) {
                externalListener.onNativeAdRequest(ad);
            }
        }
    }
}
