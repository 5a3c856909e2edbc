/*
 * Records one ad load's lifecycle as analytics events: request, fill, error, impression and click.
 * Each report method clears the shared params map, adds the cached common parameters and this
 * instance's base fields, picks an event name by ad type, and sends it to both event flag sets.
 * The methods share timing state, so reportRequest must come before reportFilled, and reportFilled
 * before reportImpression or reportClick. Otherwise the elapsed-time fields count from zero,
 * giving milliseconds since the epoch.
 */
package com.dorroto.sdk.amberadsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.amazon.AmazonEvent;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.dorroto.sdk.amberadsdk.loader.AdPreferences;
import com.dorroto.sdk.amberadsdk.util.AmberLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AdEventReporter {
    private Context context;
    private String platform;
    private String amberAppId;
    private String unitId;
    private String placementId;
    private final int step;
    private HashMap<String, String> params;
    private int adType;
    private long requestTime;
    private long filledTime;
    private String eventName;
    private final int loadMethod;
    /**
     * Optional; it is added to each event as ad_using_cache_unit_id only when it is non-empty.
     */
    private String usingCacheUnitId;
    /**
     * A weak reference to the page that asked for the ad, read only by reportFilled to report
     * whether that page is still alive without keeping it from being collected.
     */
    private WeakReference<Context> contextRef;

    public AdEventReporter(int step, Context context, String platform, String amberAppId, String unitId, String placementId, int adType, int loadMethod, WeakReference<Context> contextRef) {
        this.context = context;
        this.platform = platform;
        this.unitId = unitId;
        this.amberAppId = amberAppId;
        this.placementId = placementId;
        this.step = step;
        this.params = new HashMap<>();
        this.adType = adType;
        this.loadMethod = loadMethod;
        this.contextRef = contextRef;
    }

    public void reportRequest() {
        requestTime = System.currentTimeMillis();
        params.clear();
        params.putAll(CommonParams.getCommonParams(context));
        addBaseParams(params);
        // Ad type 1 gets the n_ names and any other value gets the i_ad_ names; every report
        // method makes the same choice.
        if (adType == 1) {
            eventName = "n_request";
        } else {
            eventName = "i_ad_request";
        }
        sendEvent(context, eventName, params);
        AmberLog.config("send_request_" + params.toString());
    }

    public void reportFilled(boolean isReport) {
        filledTime = System.currentTimeMillis();
        params.clear();
        params.putAll(CommonParams.getCommonParams(context));
        addBaseParams(params);
        // Fill latency in milliseconds: a request at 1000 and a fill at 1450 give ad_re_time 450.
        params.put("ad_re_time", String.valueOf(System.currentTimeMillis() - requestTime));
        if (adType == 1) {
            eventName = "n_filled";
        } else {
            eventName = "i_ad_filled";
        }
        // With isReport true the name becomes, for example, n_filled_result instead of n_filled.
        if (isReport) {
            eventName += "_" + "result";
        }
        // ad_page_alive takes one of four values: true, false if the activity is finishing,
        // not_activity for another context type, or activity_is_null once the reference has been
        // cleared.
        Context pageContext = contextRef.get();
        if (pageContext != null) {
            if (pageContext instanceof Activity) {
                if (((Activity) pageContext).isFinishing()) {
                    params.put("ad_page_alive", "false");
                } else {
                    params.put("ad_page_alive", "true");
                }
            } else {
                params.put("ad_page_alive", "not_activity");
            }
        } else {
            params.put("ad_page_alive", "activity_is_null");
        }
        sendEvent(context, eventName, params);
        AmberLog.config("send_load_" + (isReport ? "_result" : "") + params.toString());
    }

    public void reportError(String error) {
        params.clear();
        params.putAll(CommonParams.getCommonParams(context));
        addBaseParams(params);
        if (!TextUtils.isEmpty(error)) {
            // Error text is cut to its first 32 characters and spaces become underscores, so "No
            // fill from network" becomes No_fill_from_network; a null or empty error adds no
            // ad_err_msg.
            if (error.length() >= 32) {
                params.put("ad_err_msg", error.substring(0, 32).replace(" ", "_"));
            } else {
                params.put("ad_err_msg", error.replace(" ", "_"));
            }
        }
        if (adType == 1) {
            eventName = "n_error";
        } else {
            eventName = "i_ad_error";
        }
        sendEvent(context, eventName, params);
        AmberLog.config("send_error_" + params.toString());
    }

    public void reportImpression() {
        params.clear();
        params.putAll(CommonParams.getCommonParams(context));
        addBaseParams(params);
        if (adType == 1) {
            eventName = "n_impression";
        } else {
            eventName = "i_ad_impression";
        }
        // Time from fill to impression in milliseconds, measured against the filledTime set by
        // reportFilled.
        params.put("ad_to_filled_time", String.valueOf(System.currentTimeMillis() - filledTime));
        sendEvent(context, eventName, params);
        AmberLog.config("send_impression_" + params.toString());
    }

    public void reportClick() {
        params.clear();
        params.putAll(CommonParams.getCommonParams(context));
        addBaseParams(params);
        if (adType == 1) {
            eventName = "n_click";
        } else {
            eventName = "i_ad_click";
        }
        params.put("ad_to_filled_time", String.valueOf(System.currentTimeMillis() - filledTime));
        sendEvent(context, eventName, params);
        AmberLog.config("send_click_" + params.toString());
    }

    /**
     * Adds the per-instance fields, the current event time and the ad config string, which is
     * loaded from preferences on each call.
     */
    private void addBaseParams(HashMap<String, String> params) {
        if (params != null) {
            params.put("ad_platform", platform);
            params.put("ad_unit_id", unitId);
            params.put("ad_placement_id", placementId);
            params.put("ad_amber_app_id", amberAppId);
            params.put("ad_event_time", String.valueOf(System.currentTimeMillis()));
            params.put("ad_step", String.valueOf(getStep()));
            params.put("ad_load_method", String.valueOf(loadMethod));
            params.put("ad_config", AdPreferences.loadAdConfig(context));
            if (!TextUtils.isEmpty(usingCacheUnitId)) {
                params.put("ad_using_cache_unit_id", usingCacheUnitId);
            }
            AmberLog.config("step" + String.valueOf(step));
        }
    }

    private void sendEvent(Context context, String eventName, HashMap<String, String> params) {
        StatisticalManager.getInstance().send(context, FirebaseEvent.getInstance(context).getFlags() | AmazonEvent.getInstance(context).getFlags(), eventName, params);
    }

    public final int getStep() {
        return step;
    }

    public void setUsingCacheUnitId(String cacheUnitId) {
        this.usingCacheUnitId = cacheUnitId;
    }
}
