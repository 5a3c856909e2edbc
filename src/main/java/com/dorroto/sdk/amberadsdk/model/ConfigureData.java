/*
 * Gson model of the response's data object: an app id, the per-unit controllers listed under
 * "controller", and a free-form "config" object. That object is kept as a JsonObject so any keys
 * survive, and ConfigManager saves its text.
 */
package com.dorroto.sdk.amberadsdk.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 广告配置信息data
 */

public class ConfigureData {

    @SerializedName("app_id")
    private int appId;

    @SerializedName("controller")
    private List<ControllerData> controllers;

    @SerializedName("config")
    private JsonObject config;

    public List<ControllerData> getControllers() {
        return controllers;
    }

    public JsonObject getConfig() {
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
