/*
 * Google suggestion engine that behaves exactly like GoogleSuggestEngine but reports engine id 0
 * instead of 1.
 */
package com.renrafen.module.search.suggest;

import android.content.Context;

public class DefaultGoogleSuggestEngine extends GoogleSuggestEngine {

    public DefaultGoogleSuggestEngine(Context context) {
        super(context);
    }

    @Override
    public int getId() {
        return 0;
    }
}
