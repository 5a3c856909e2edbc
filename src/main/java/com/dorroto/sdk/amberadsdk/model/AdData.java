/*
 * Gson model for one ad entry inside a controller, mapping snake_case JSON keys onto fields.
 * unitId has no JSON name; ConfigManager.parseConfig copies it from the parent controller.
 */
package com.dorroto.sdk.amberadsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * 广告配置
 */

public class AdData {

    @SerializedName("placement_id")
    private String placementId;

    /**
     * Keeps Gson's default of 0 when the key is absent.
     */
    @SerializedName("platform_id")
    private int platformId;

    @SerializedName("placement_app_id")
    private String appId;

    private String unitId;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return "AdData{" +
                "platform=" + platformId +
                ", placementId='" + placementId + '\'' +
                ", appId='" + appId + '\'' +
                ", unitId='" + unitId + '\'' +
                '}';
    }
}
