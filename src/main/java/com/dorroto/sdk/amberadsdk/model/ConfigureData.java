package com.dorroto.sdk.amberadsdk.model;

import com.google.b.a.c_2;
import com.google.b.o;

import java.util.List;

/**
 * 广告配置信息data
 */

public class ConfigureData {

    @c_2(a = "app_id")
    private int appId;

    /**
     * Each entry becomes one unit id in ConfigManager's map.
     */
    @c_2(a = "controller")
    private List<ControllerData> controllers;

    /**
     * parseConfig saves String.valueOf of this value to preferences without reading its fields.
     */
    @c_2(a = "config")
    private o config;

    public List<ControllerData> getControllers() {
        return controllers;
    }

    public o getConfig() {
        return config;
    }

    @Override
    public String toString() {
        return "ConfigureData{" +
                "appid=" + appId +
                ", controller=" + controllers +
                ", config=" + config +
                '}';
    }
}
