/*
 * Gson model for one ad unit's loading rules: its unit id, its ad list, and string fields for the
 * load method and timeout. The getters parse those strings and fall back to defaults.
 */
package com.dorroto.sdk.amberadsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 广告控制基本信息
 */

public class ControllerData {

    @SerializedName("app_placement_id")
    private String unitId;

    @SerializedName("concurrent")
    private String loadMethod;//并发or串发

    @SerializedName("ad")
    private List<AdData> adList;

    @SerializedName("timeout")
    private String loadMaxTime;//广告加载最长时间

    public String getUnitId() {
        return unitId;
    }

    public List<AdData> getAdList() {
        return adList;
    }

    public int getLoadMethod() {
        int defaultMethod = 1;
        try {
            // A null or non-numeric value makes valueOf throw, and the catch leads to 1; for
            // example "2" gives 2 and "abc" gives 1.
            return Integer.valueOf(this.loadMethod);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultMethod;
    }

    public long getLoadMaxTime() {
        long defaultTime = 1L;
        try {
            // Parsed the same way, with 1 as the fallback: "5000" gives 5000, while a missing
            // value gives 1.
            return Long.valueOf(this.loadMaxTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultTime;
    }

    @Override
    public String toString() {
        return "ControllerData{" +
                "unitId='" + unitId + '\'' +
                ", adList=" + adList +
                ", loadMethod=" + loadMethod +
                ", loadMaxTime=" + loadMaxTime +
                '}';
    }
}
