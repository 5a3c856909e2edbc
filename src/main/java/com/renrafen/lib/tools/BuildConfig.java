package com.renrafen.lib.tools;

public final class BuildConfig {
}
