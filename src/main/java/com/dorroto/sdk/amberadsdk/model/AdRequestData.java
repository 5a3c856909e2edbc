/*
 * Gson model of the whole configuration response: a status and an error number at the top level,
 * with the "data" object mapped to ConfigureData. Only ConfigureData has a getter.
 */
package com.dorroto.sdk.amberadsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * 广告配置总数据bean
 */

public class AdRequestData {

    @SerializedName("status")
    private String status;

    @SerializedName("errno")
    private int errno;

    @SerializedName("data")
    private ConfigureData configure;

    public ConfigureData getConfigure() {
        return configure;
    }

    @Override
    public String toString() {
        return "AdRequestData{" +
                "status='" + status + '\'' +
                ", errno=" + errno +
                ", configure=" + configure +
                '}';
    }
}
