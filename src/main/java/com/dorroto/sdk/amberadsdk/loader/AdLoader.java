/*
 * Loads one interstitial placement. It serves a cached ad when one exists; otherwise it fetches
 * the placement's config, builds a linked chain of AdChain nodes from its ad list and runs the
 * chain serially or in parallel. load is the entry point, and the config callbacks go to
 * handleConfig, which picks the mode. buildChain then drops blocked platforms and links the nodes
 * made by AdFactory. Every node receives the listener given to the constructor, so all outcomes
 * reach it.
 */
package com.dorroto.sdk.amberadsdk.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.ticker.TimeTickerManager;
import com.dorroto.sdk.amberadsdk.analytics.CommonParams;
import com.dorroto.sdk.amberadsdk.cache.AdCache;
import com.dorroto.sdk.amberadsdk.config.ConfigManager;
import com.dorroto.sdk.amberadsdk.interstitial.base.AdChain;
import com.dorroto.sdk.amberadsdk.interstitial.base.AdListener;
import com.dorroto.sdk.amberadsdk.interstitial.base.BaseAd;
import com.dorroto.sdk.amberadsdk.model.AdData;
import com.dorroto.sdk.amberadsdk.model.ControllerData;
import com.dorroto.sdk.amberadsdk.util.AdFreePluginChecker;
import com.dorroto.sdk.amberadsdk.util.AmberLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * AdChain loader
 */
public class AdLoader {

    private Context context;
    private AdListener listener;
    private ConfigManager configManager;

    private final String appId;
    private final String placementId;

    // The first item of the chain
    private AdChain chain;

    private List<AdData> adList;
    /**
     * When true, load always fetches config even if AdCache holds an ad.
     */
    private boolean cacheDisabled = false;

    /**
     * Platform ids dropped from adList before the chain is built; null leaves the list as it is.
     */
    private int[] blockedPlatforms;

    public AdLoader(Context context, String appId, String placementId, AdListener listener) {
        this.context = context;
        this.listener = listener;
        configManager = ConfigManager.getInstance(context);
        this.appId = appId;
        this.placementId = placementId;
    }

    public void setCacheDisabled(boolean disabled) {
        cacheDisabled = disabled;
    }

    /**
     * Build the request chain
     */
    private void buildChain(int loadMode) {
        removeBlocked();
        AmberLog.info("插屏广告请求链的最终配置：" + (adList == null ? "NULL" : adList.toString()));

        AdChain current = null;
        // Reset so that each build starts with a new head.
        chain = null;
        if (adList != null && adList.size() > 0) {// 配置信息下发了广告
            for (int index = 0; index < adList.size(); index++) {
                AdData adData = adList.get(index);
                if (adData == null) {
                    continue;
                }

                // index is the list index even when earlier entries were skipped, so a node gets
                // position 0, and starts primary, only if the first entry produced one.
                AdChain newItem = AdFactory.createChain(index, adData, context, appId, listener, loadMode);
                if (newItem == null) {
                    continue;
                }

                if (chain == null) {// 保存请求链头
                    chain = newItem;
                    current = newItem;
                } else if (current != null) {
                    // setNext returns the node it was given, so current advances to the new tail.
                    current = current.setNext(newItem);
                }
            }
        }
    }

    /**
     * 移除被屏蔽平台的广告
     */
    private void removeBlocked() {
        if (blockedPlatforms != null && adList != null && adList.size() > 0) {
            // Removes from a copy while iterating the original. Example: blocked {50002} and list
            // [50001, 50002, 50001] give [50001, 50001].
            List<AdData> newList = new ArrayList<>(adList);
            for (AdData adData : adList) {
                int platform = adData.getPlatformId();
                for (int blocked : blockedPlatforms) {
                    if (platform == blocked) {
                        newList.remove(adData);
                        AmberLog.warn("插屏广告移除" + blocked + "平台");
                    }
                }
            }
            adList = newList;
        }
    }

    public void load() {
        // With the ad-free plugin present the listener gets "blocker ad" at once; neither the
        // cache nor the config is touched.
        if (AdFreePluginChecker.hasAdFreePlugin(context)) {
            if (listener != null) {
                listener.onError("blocker ad");
            }
        } else {
            if (!cacheDisabled && AdCache.getInstance().hasCache(context)) {// 有广告缓存，并且功能没被禁用
                final BaseAd cached = AdCache.getInstance().getCache(context, listener);
                cached.getReporter().setUsingCacheUnitId(placementId);
                // Posted rather than called directly, so onLoaded never fires from inside load().
                TimeTickerManager.AbsTimeTickerRunnable.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AmberLog.debug("使用插屏缓存广告 placementID：" + placementId);
                        if (listener != null) {
                            listener.onLoaded(cached);
                        }

                        HashMap<String, String> params = CommonParams.getCommonParams(context);
                        // CommonParams may return null, so an empty map is used to keep the event
                        // sendable.
                        if (params == null) {
                            params = new HashMap<>();
                        }
                        params.put("ad_unit_id", placementId);
                        params.put("ad_amber_app_id", appId);

                        StatisticalManager.getInstance().send(context, "i_using_cache", params);
                    }
                });
            } else {
                configManager.loadAdConfig(appId, placementId, new ConfigManager.ConfigCallback() {
                    @Override
                    public void onConfigLoaded(ControllerData controllerData) {
                        AmberLog.debug("插屏广告获取配置成功");
                        AmberLog.info("===========================");
                        handleConfig(controllerData);
                    }

                    @Override
                    public void onConfigFailed(String message) {
                        AmberLog.warn("插屏广告获取配置失败，使用默认配置");
                        AmberLog.info("===========================");
                        // Falls back to config bundled in assets; if that is null too,
                        // handleConfig reports controller_data_is_null.
                        handleConfig(configManager.getConfigFromAssets(placementId));
                    }
                });
            }
        }
    }

    private void handleConfig(ControllerData config) {
        if (config != null) {
            List<AdData> adList = config.getAdList();
            // Load method 2 means parallel and any other value means serial; loadMaxTime is the
            // wait before the nodes are started.
            if (config.getLoadMethod() == 2) {
                AmberLog.info("插屏广告配置信息:并行-" + (adList == null ? "NULL" : adList.toString()));
                AmberLog.info("===========================");
                loadParallel(adList, config.getLoadMaxTime());
            } else {
                AmberLog.info("插屏广告配置信息:串行-" + (adList == null ? "NULL" : adList.toString()));
                AmberLog.info("===========================");
                loadSerial(adList);
            }
        } else {
            if (listener != null) {
                listener.onError("controller_data_is_null");
            }
        }
    }

    private void loadSerial(List<AdData> adList) {
        this.adList = adList;
        // Only the head is loaded; each node loads the next one from its own onError.
        buildChain(1);
        if (chain != null) {
            chain.load();
        } else {
            if (listener != null) {
                listener.onError("广告请求链为空");
            }
        }
    }

    private void loadParallel(List<AdData> adList, long max) {
        this.adList = adList;
        buildChain(2);
        // Head captured in a final local for the callback and the delayed runnable.
        final AdChain first = chain;
        if (chain != null) {
            ChainCallback callback = new ChainCallback() {
                @Override
                public void execute() {
                    // 取消请求链上的所有模块，防止显示多余的回调
                    AdChain head = first;
                    // Cancels every node from the head, so after one node delivers, later loads
                    // and starts are held back.
                    head.cancel();
                    while (head.hasNext()) {
                        head = head.getNext();
                        head.cancel();
                    }
                }
            };

            // 让所有的广告都进行请求，并设置回调
            chain.setCallback(callback);
            // Every node shares the same callback and is loaded right away.
            chain.load();
            AdChain itr = chain;
            while (itr.hasNext()) {
                itr = itr.getNext();
                itr.setCallback(callback);
                itr.load();
            }

            // After max milliseconds on the main thread, every node is started in chain order. The
            // first uncancelled node that holds an ad delivers it, and its callback cancels the
            // rest. Example: max 3000, head still loading, second node loaded: the head starts
            // with nothing to deliver, the second delivers, and the third returns cancelled.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdChain head = first;
                    head.start();
                    while (head.hasNext()) {
                        head = head.getNext();
                        head.start();
                    }
                }
            }, max);
        } else {
            if (listener != null) {
                listener.onError("广告请求链为空");
            }
        }
    }

    /**
     * Run by a node right after it delivers an ad in parallel mode.
     */
    public interface ChainCallback {
        void execute();
    }
}
