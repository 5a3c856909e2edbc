package com.renrafen.lib.screen;

public final class BuildConfig {
}
