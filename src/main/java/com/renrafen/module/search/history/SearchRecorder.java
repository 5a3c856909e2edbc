/*
 * Lets callers record a searched keyword without knowing how it is stored.
 */
package com.renrafen.module.search.history;

import android.content.Context;

public interface SearchRecorder {
    void record(Context context, String keyword);
}
