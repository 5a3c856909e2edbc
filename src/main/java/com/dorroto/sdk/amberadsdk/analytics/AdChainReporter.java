/*
 * Sends ad-chain request outcome events through the statistical manager for one app id and
 * position id pair. Each report rebuilds the reused params map from the cached common parameters
 * plus the two ids, then sends it to both event flag sets ORed together.
 */
package com.dorroto.sdk.amberadsdk.analytics;

import android.content.Context;

import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.amazon.AmazonEvent;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;

import java.util.HashMap;

public class AdChainReporter {
    private final Context context;

    private String amberId;
    private String posId;
    private HashMap<String, String> params;

    public AdChainReporter(Context context, String amberId, String posId) {
        this.context = context;
        this.amberId = amberId;
        this.posId = posId;
        this.params = new HashMap<>();
    }

    public void reportRequestSuccess() {
        // The map is shared between calls, so it is cleared first to drop the error message left
        // by an earlier reportRequestError.
        params.clear();
        params.putAll(CommonParams.getCommonParams(context));
        params.put("ad_amber_id", amberId);
        params.put("ad_pos_id", posId);
        StatisticalManager.getInstance().send(context, FirebaseEvent.getInstance(context).getFlags() | AmazonEvent.getInstance(context).getFlags(), "ad_chain_request_success", params);
    }

    public void reportRequestError(String error) {
        params.clear();
        params.putAll(CommonParams.getCommonParams(context));
        params.put("reqeust_error_msg", error);
        params.put("ad_amber_id", amberId);
        params.put("ad_pos_id", posId);
        StatisticalManager.getInstance().send(context, FirebaseEvent.getInstance(context).getFlags() | AmazonEvent.getInstance(context).getFlags(), "ad_chain_request_error", params);
    }
}
