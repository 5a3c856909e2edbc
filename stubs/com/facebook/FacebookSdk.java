/*
 * Stand-in for the Facebook SDK's core (a tracking service, not rebuilt): initialising is accepted and
 * does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
