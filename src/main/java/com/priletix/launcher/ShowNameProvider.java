/*
 * Supplies the app name shown to the user for a given context.
 */
package com.priletix.launcher;

import android.content.Context;

/**
 * 用户可见的APP 名字提供者
 */

public interface ShowNameProvider {
    String getShowName(Context context);
}
