package com.renrafen.lib.statistical.umeng;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
