package com.renrafen.lib.appuser;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
