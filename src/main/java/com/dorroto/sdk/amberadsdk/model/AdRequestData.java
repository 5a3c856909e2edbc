package com.dorroto.sdk.amberadsdk.model;

import com.google.b.a.c_2;

/**
 * 广告配置总数据bean
 */

public class AdRequestData {

    @c_2(a = "status")
    private String status;

    @c_2(a = "errno")
    private int errno;

    /**
     * JSON key "data" maps here; when it is absent parseConfig returns null and no unit map is
     * built.
     */
    @c_2(a = "data")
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
