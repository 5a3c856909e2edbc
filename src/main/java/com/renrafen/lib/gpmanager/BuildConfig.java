package com.renrafen.lib.gpmanager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig
{
}
