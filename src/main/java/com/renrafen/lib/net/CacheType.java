package com.renrafen.lib.net;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 0: network only, 1: cache only, 2: cache, then network on failure, 3: network, then cache on failure.
 */
@IntDef({0, 1, 2, 3})
@Retention(RetentionPolicy.SOURCE)
public @interface CacheType {
}
