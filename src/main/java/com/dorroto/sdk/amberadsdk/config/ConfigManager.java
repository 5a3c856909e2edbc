/*
 * Keeps per-unit ad configuration for the whole process, keyed by each controller's unit id.
 * loadAdConfig first answers its callback from memory or from the JSON saved in AdPreferences. If
 * the last fetch is over three hours old or never happened, it then starts a background fetch
 * whose result is saved and replaces the in-memory map for later calls. The callback therefore
 * sees only cached data, never the server result started by the same call. parseConfig is shared
 * by the server, preferences and asset paths, and also stores the raw config block.
 */
package com.dorroto.sdk.amberadsdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renrafen.lib.device.DeviceId;
import com.renrafen.lib.net.NetUtil;
import com.renrafen.lib.tools.ToolUtils;
import com.dorroto.sdk.amberadsdk.AdSdk;
import com.dorroto.sdk.amberadsdk.analytics.AdChainReporter;
import com.dorroto.sdk.amberadsdk.analytics.CommonParams;
import com.dorroto.sdk.amberadsdk.analytics.DeviceIdUtils;
import com.dorroto.sdk.amberadsdk.api.ApiClient;
import com.dorroto.sdk.amberadsdk.api.ConfigService;
import com.dorroto.sdk.amberadsdk.constants.ConfigConstants;
import com.dorroto.sdk.amberadsdk.loader.AdPreferences;
import com.dorroto.sdk.amberadsdk.model.AdData;
import com.dorroto.sdk.amberadsdk.model.AdRequestData;
import com.dorroto.sdk.amberadsdk.model.ConfigureData;
import com.dorroto.sdk.amberadsdk.model.ControllerData;
import com.dorroto.sdk.amberadsdk.util.AmberLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 广告配置信息获取类
 */

public class ConfigManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static ConfigManager instance;

    private Context context;

    /**
     * Null until the first successful parse from preferences or the server. Once set,
     * loadConfigFromCache serves it and stops rereading preferences. The fetch callback replaces
     * it.
     */
    private Map<String, ControllerData> adConfigs = null;

    /**
     * Rebuilt on each loadAdConfig call; within this class it is only written to the log.
     */
    private Map<String, String> requestParams;

    private ConfigManager(Context context) {
        this.context = context;
        requestParams = new HashMap<>();
    }

    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used, reduced to the application context;
                    // context arguments to later calls are ignored.
                    instance = new ConfigManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void loadConfig(String amberAppId) {
        // With a null unitId and a null callback, only the cache load and a possible server
        // refresh take place.
        loadAdConfig(amberAppId, null, null);
    }

    public void loadAdConfig(final String amberAppId, final String unitId, ConfigCallback callback) {
        AmberLog.debug("读取广告配置" + amberAppId);

        // Cleared first so that parameters from an earlier unit do not mix into this call's set.
        requestParams.clear();

        long updateTime = AdPreferences.loadUpdateTime(context);

        long currentTime = System.currentTimeMillis();

        // The cache answer comes before the refresh check. On a first run with nothing saved, the
        // callback gets onConfigFailed even though a fetch is about to start.
        loadConfigFromCache(unitId, callback);

        // 距上次拉取超过3小时或从未拉取时，从服务器更新配置
        if ((currentTime - updateTime) > 3 * 60 * 60 * 1000 || updateTime == ConfigConstants.DEFAULT_TIMESTAMP) {
            // The limit is 3*60*60*1000 = 10,800,000 ms. A saved time 11,000,000 ms old triggers
            // the fetch; one 10,000,000 ms old does not.
            fetchConfigFromServer(amberAppId, unitId);
        }

        requestParams.putAll(CommonParams.getCommonParams(context));
        requestParams.put("ad_amber_app_id", amberAppId);
        // unitId may be null here, which the HashMap stores as a null value.
        requestParams.put("ad_unit_id", unitId);

        AmberLog.error("load Ad config===" + requestParams.toString());

    }

    /**
     * 从assets获取adconfig信息
     */
    public ControllerData getConfigFromAssets(String unitId) {
        AssetManager manager = context.getAssets();
        InputStream in = null;
        try {
            in = manager.open("amber_ad_sdk.json");
            InputStreamReader reader = new InputStreamReader(in);
            Gson gson = new Gson();

            // The bundled file is parsed with the same AdRequestData shape as the server response.
            AdRequestData readConfig = gson.fromJson(reader, AdRequestData.class);
            // parseConfig also writes this file's config block into AdPreferences, replacing the
            // stored one.
            Map<String, ControllerData> assetConfig = parseConfig(readConfig);
            if (assetConfig != null) {
                // Only the matching controller is returned; adConfigs is left unchanged.
                return assetConfig.get(unitId);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Returned when reading fails, the file has no controllers, or the unit is not listed.
        return null;
    }

    /**
     * 从内存和本地adconfig中获取adconfig信息
     */
    private void loadConfigFromCache(String unitId, ConfigCallback callback) {
        // On a memory hit the callback can still receive null if unitId has no controller.
        if (adConfigs != null) {
            AmberLog.debug("从内存中获取广告配置");
            if (callback != null) {
                callback.onConfigLoaded(adConfigs.get(unitId));
            }
        } else {
            String localAdData = AdPreferences.loadAdData(context);
            if (!TextUtils.isEmpty(localAdData)) {
                AmberLog.debug("从本地获取广告配置");
                Gson gson = new Gson();
                // Parsing the saved JSON also saves its config block again through parseConfig.
                adConfigs = parseConfig(gson.fromJson(localAdData, AdRequestData.class));
                if (callback != null) {
                    if (adConfigs != null) {
                        callback.onConfigLoaded(adConfigs.get(unitId));
                    } else {
                        // Reached when the saved JSON lacks a data block or a controller list.
                        callback.onConfigFailed("ad config is null");
                    }

                }
            } else {
                AmberLog.warn("本地广告配置为空");
                if (callback != null) {
                    callback.onConfigFailed("ad config is null");
                }
            }

        }
    }

    /**
     * 默认3个小时从服务器上拉去广告配置
     */
    private void fetchConfigFromServer(final String amber_app_id, final String unit_id) {
        // The service is obtained on the caller's thread; all further work runs on a new thread.
        final ConfigService configService = ApiClient.getConfigService();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AmberLog.debug("从线上获取广告配置" + amber_app_id);
                final AdChainReporter reporter = new AdChainReporter(context, amber_app_id, unit_id);
                // The update time is saved before the request is sent, so a failed fetch still
                // postpones the next attempt by three hours.
                AdPreferences.saveUpdateTime(context, System.currentTimeMillis());
                String adsdk_version_name = "";
                String adsdk_version_code = "";
                try {
                    ApplicationInfo appInfo = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    //adsdk version name
                    adsdk_version_name = appInfo.metaData.getString("AD_SDK_VERSION_NAME");
                    //adsdk version code
                    int code = appInfo.metaData.getInt("AD_SDK_VERSION_CODE");
                    // Bundle.getInt yields 0 when the key is absent, so the version code becomes
                    // "0".
                    adsdk_version_code = String.valueOf(code);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // "-" remains when no TelephonyManager is available.
                String sim_country_code = "-";
                String network_operater_name = "-";
                TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (phone != null) {
                    sim_country_code = phone.getSimCountryIso();
                    network_operater_name = phone.getNetworkOperatorName();
                }
                // The arguments are positional, so they must stay in the order fetchConfigList
                // declares them.
                Call<AdRequestData> call = configService.fetchConfigList(amber_app_id,
                        DeviceIdUtils.getDeviceId(context),
                        CommonParams.getVersionName(context),
                        CommonParams.getVersionCode(context),
                        context.getPackageName(),
                        Locale.getDefault().getCountry(),
                        Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(),
                        Build.BRAND,
                        NetUtil.getNetworkTypeName(context),
                        Build.MODEL,
                        DeviceId.getDeviceId(context),
                        String.valueOf(AdSdk.INSTANCE.firstOpenTime),
                        Build.VERSION.RELEASE,
                        String.valueOf(Build.VERSION.SDK_INT),
                        String.valueOf(ToolUtils.getFirstInstallTime(context)),
                        String.valueOf(ToolUtils.getLastUpdateTime(context)),
                        adsdk_version_name,
                        adsdk_version_code,
                        sim_country_code,
                        network_operater_name
                );
                // enqueue returns at once; the worker thread then ends, and the result arrives
                // through this callback.
                call.enqueue(new Callback<AdRequestData>() {
                    @Override
                    public void onResponse(Call<AdRequestData> call, Response<AdRequestData> response) {
                        if (response != null && response.body() != null) {
                            AdRequestData data = response.body();
                            Gson gson = new Gson();
                            String adData = gson.toJson(data);
                            AmberLog.info("获取的线上配置为：" + adData);

                            // The raw JSON is saved so that a later cold start can rebuild the map
                            // in loadConfigFromCache.
                            AdPreferences.saveAdData(context, adData);
                            // A null parse result also replaces the map, so the next cache load
                            // falls back to the saved JSON.
                            adConfigs = parseConfig(data);
                            if (adConfigs != null) {
                                reporter.reportRequestSuccess();
                            } else {
                                reporter.reportRequestError(" ad_config_is_null");
                            }
                        } else {
                            reporter.reportRequestError("response_is_null");
                        }

                    }

                    @Override
                    public void onFailure(Call<AdRequestData> call, Throwable t) {
                        // Any network or conversion failure is reported under this single fixed
                        // label.
                        reporter.reportRequestError("retrofit_is_null");
                        AmberLog.error("线上获取数据失败" + t.getMessage());
                    }
                });
            }
        }).start();

    }


    /**
     * 解析广告配置数据，并组装成Map
     */
    private Map<String, ControllerData> parseConfig(AdRequestData data) {
        // Stays null when the response, its data block or its controller list is missing.
        Map<String, ControllerData> controllerDatas = null;
        if (data != null) {
            ConfigureData configureData = data.getConfigure();
            if (configureData != null) {
                // The config object is stored as its JSON text.
                String config = String.valueOf(configureData.getConfig());
                if (config != null) {
                    AdPreferences.saveAdConfig(context, config);
                }
                List<ControllerData> controllers = configureData.getControllers();
                if (controllers != null) {
                    controllerDatas = new HashMap<>();
                    for (ControllerData controller : controllers) {
                        // If two controllers share a unit id, the later one replaces the earlier
                        // in the map.
                        controllerDatas.put(controller.getUnitId(), controller);
                        List<AdData> adlists = controller.getAdList();
                        // Each ad entry is stamped with its controller's unit id.
                        for (AdData adData : adlists) {
                            adData.setUnitId(controller.getUnitId());
                        }
                    }
                }
            }
        }
        return controllerDatas;
    }

    /**
     * Invoked at most once per loadAdConfig call, synchronously on the caller's thread, and only
     * from the cache path.
     */
    public interface ConfigCallback {
        void onConfigLoaded(ControllerData adConfig);

        void onConfigFailed(String errMsg);
    }
}
