/*
 * Entry point for loading native ads for one placement. load fails at once if an ad-free plugin is
 * present, and otherwise returns a cached ad unless skipCache is set. Failing both, it fetches the
 * placement config, falling back to the bundled assets, and builds a linked chain of network
 * controllers. A serial config starts only the head. A parallel config starts every controller
 * with a shared callback that cancels the chain, and after the maximum time it calls deliver on
 * each one.
 */
package com.dorroto.sdk.amberadsdk.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.ticker.TimeTickerManager;
import com.dorroto.sdk.amberadsdk.analytics.CommonParams;
import com.dorroto.sdk.amberadsdk.cache.AdCacheManager;
import com.dorroto.sdk.amberadsdk.config.ConfigManager;
import com.dorroto.sdk.amberadsdk.model.AdData;
import com.dorroto.sdk.amberadsdk.model.ControllerData;
import com.dorroto.sdk.amberadsdk.nativead.base.BaseNativeAd;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdController;
import com.dorroto.sdk.amberadsdk.nativead.base.NativeAdListener;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;
import com.dorroto.sdk.amberadsdk.util.AdFreePluginChecker;
import com.dorroto.sdk.amberadsdk.util.AmberLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description : 该类为一个开发者构造一个加载广告的入口
 */
public class NativeAdLoader {
    private Context context;
    private ViewIds adConfig;
    private NativeAdListener listener;
    /**
     * Platform ids dropped from the ad list before the chain is built; while null, nothing is
     * removed.
     */
    private int[] blockedPlatforms;
    private List<AdData> adList;
    /**
     * 广告请求链表的头结点
     */
    private NativeAdController head;
    private final String appId;
    private final String placementId;
    /**
     * When true, load ignores the cache and always fetches config.
     */
    private boolean skipCache = false;
    private ConfigManager configManager;

    public NativeAdLoader(Context context, String appId, String placementId, ViewIds config, NativeAdListener listener) {
        this.context = context;
        this.adConfig = config;
        this.listener = listener;
        configManager = ConfigManager.getInstance(context);
        this.appId = appId;
        this.placementId = placementId;
    }

    /**
     * 设置是否跳过缓存
     */
    public void setSkipCache(boolean skipCache) {
        this.skipCache = skipCache;
    }

    /**
     * 构建单节点请求链
     * 每个节点去建立一个要执行的请求
     */
    private void buildAdChain(int loadType) {
        // Reset first so no controller from an earlier chain survives; if none can be built, head
        // stays null and the caller reports an empty chain.
        head = null;
        removeBlockedSources();
        AmberLog.info("原生广告请求链的最终配置：" + (adList == null ? "NULL" : adList.toString()));

        if (adList != null && adList.size() > 0) {
            NativeAdController current = null;
            for (int i = 0; i < adList.size(); i++) {
                AdData control = adList.get(i);
                if (control != null) {
                    // The list index becomes the controller id, counted after blocked entries are
                    // removed; skipped entries leave gaps, so a list of three with an unbuildable
                    // middle entry yields ids 0 and 2.
                    NativeAdController adAdapterController = AdFactory.createAd(i, control, context, appId, adConfig, listener, loadType);
                    if (adAdapterController != null) {
                        if (head == null) {
                            head = adAdapterController;
                            current = head;
                        } else {
                            if (current != null) {
                                // current becomes what append returns, and the next controller is
                                // appended to that.
                                current = current.append(adAdapterController);
                            }
                        }
                    }
                }
            }
        }
    }

    private void removeBlockedSources() {
        if (blockedPlatforms != null && adList != null) {
            // Removals go to a copy, because removing from the list being iterated would throw a
            // ConcurrentModificationException.
            List<AdData> tempList = new ArrayList<>(adList);
            for (AdData data : adList) {
                int platformId = data.getPlatformId();
                for (int blockedPlatform : blockedPlatforms) {
                    if (platformId == blockedPlatform) {//在屏蔽列表中，那么移除网络
                        tempList.remove(data);
                        AmberLog.warn("原生广告移除" + blockedPlatform + "平台");
                    }
                }
            }
            adList = tempList;
        }
    }

    public void load() {
        if (AdFreePluginChecker.hasAdFreePlugin(context)) {
            listener.onNativeAdFailed("blocker ad");
        } else if (!skipCache && AdCacheManager.getInstance().hasCachedAd(context)) {
            final BaseNativeAd cachedAd = AdCacheManager.getInstance().getCachedAd(context, listener);
            cachedAd.getReporter().setUsingCacheUnitId(placementId);
            // The cached ad gets this loader's ViewIds before delivery, and posting to the handler
            // keeps onNativeAdLoaded from being called inside load.
            TimeTickerManager.AbsTimeTickerRunnable.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AmberLog.debug("使用原生缓存广告 placementID：" + placementId);
                    cachedAd.setAdSettings(adConfig);
                    listener.onNativeAdLoaded(cachedAd);
                    // If no common params are available, a new map still carries the unit and app
                    // ids with the n_using_cache event.
                    HashMap<String, String> params = CommonParams.getCommonParams(context);
                    if (params == null) {
                        params = new HashMap<>();
                    }
                    params.put("ad_unit_id", placementId);
                    params.put("ad_amber_app_id", appId);
                    StatisticalManager.getInstance()
                            .send(context, "n_using_cache", params);
                }
            });
        } else {
            configManager.loadAdConfig(appId, placementId, new ConfigManager.ConfigCallback() {
                @Override
                public void onConfigLoaded(ControllerData controller) {
                    AmberLog.debug("原生广告获取配置成功");
                    AmberLog.info("===========================");
                    handleConfig(controller);
                }

                @Override
                public void onConfigFailed(String error) {
                    AmberLog.warn("原生广告获取配置失败，使用默认配置");
                    AmberLog.info("===========================");
                    // If the assets config is null too, handleConfig reports
                    // controller_data_is_null.
                    ControllerData controller = configManager.getConfigFromAssets(placementId);
                    handleConfig(controller);
                }
            });
        }
    }

    private void handleConfig(ControllerData controller) {
        if (controller != null) {
            List<AdData> adList = controller.getAdList();
            // Load method 2 selects parallel loading; any other value falls back to serial.
            if (controller.getLoadMethod() == 2) {
                AmberLog.info("原生广告默认配置信息:并行-" + (adList == null ? "NULL" : adList.toString()));
                AmberLog.info("===========================");
                loadParallel(adList, controller.getLoadMaxTime());
            } else {
                AmberLog.info("原生广告默认配置信息:串行-" + (adList == null ? "NULL" : adList.toString()));
                AmberLog.info("===========================");
                loadSerial(adList);
            }
        } else {
            listener.onNativeAdFailed("controller_data_is_null");
        }
    }

    private void loadSerial(List<AdData> adList) {
        this.adList = adList;
        // Load type 1 builds serial controllers; only the head is started here.
        buildAdChain(1);
        if (head != null) {
            head.load();
        } else {
            listener.onNativeAdFailed("广告请求链为空");
            AmberLog.warn("广告请求链为空");
        }
    }

    private void loadParallel(List<AdData> adList, long loadMaxTime) {
        this.adList = adList;
        buildAdChain(2);
        final NativeAdController first = head;
        if (head != null) {
            LoadChainCallback loadChainCallback = new LoadChainCallback() {

                @Override
                public void execute() {
                    // Whichever controller fires the callback cancels the whole chain, itself
                    // included, by walking from first.
                    first.cancel();
                    NativeAdController tmpController = first;
                    while (tmpController.hasNext()) {
                        tmpController = tmpController.getNext();
                        tmpController.cancel();
                    }
                }
            };

            head.setLoadCallback(loadChainCallback);
            // Every node gets the same callback and is loaded in turn, so all requests go out
            // together.
            head.load();

            NativeAdController tmpController = head;
            while (tmpController.hasNext()) {
                tmpController = tmpController.getNext();
                tmpController.setLoadCallback(loadChainCallback);
                tmpController.load();
            }

            // After loadMaxTime ms on the main thread, deliver runs on every controller whether or
            // not the callback fired; a value of 3000 delivers three seconds later.
            new Handler(Looper.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            first.deliver();
                            NativeAdController tmpController = first;
                            while (tmpController.hasNext()) {
                                tmpController = tmpController.getNext();
                                tmpController.deliver();
                            }
                        }
                    }, loadMaxTime);
        } else {
            listener.onNativeAdFailed("广告请求链为空");
        }
    }

    public interface LoadChainCallback {
        void execute();
    }
}
