/*
 * Hook run on each new app result; returning true skips the matcher's default icon load.
 */
package com.renrafen.module.search.core.app;

import android.content.Context;

public interface ResultInterceptor {
    boolean intercept(Context context, AppSearchResult result);
}
