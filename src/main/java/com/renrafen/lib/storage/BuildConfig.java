package com.renrafen.lib.storage;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
