package com.renrafen.lib.autotestlib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
