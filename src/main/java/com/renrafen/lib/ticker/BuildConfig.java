package com.renrafen.lib.ticker;

public final class BuildConfig {
}
