/*
 * Holds the timestamp value that ConfigManager treats as meaning the configuration was never
 * fetched.
 */
package com.dorroto.sdk.amberadsdk.constants;

/**
 * 配置信息类
 */

public class ConfigConstants {

    public static final Long DEFAULT_TIMESTAMP = 0L;
}
