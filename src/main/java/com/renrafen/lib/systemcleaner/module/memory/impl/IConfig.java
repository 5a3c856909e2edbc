package com.renrafen.lib.systemcleaner.module.memory.impl;

import android.content.Context;

/**
 * Read access to a string setting.
 */
public interface IConfig {
    String getConfig(Context context, String field, String defValue);
}
