package com.renrafen.module.search.provider;

import android.content.Context;
import android.os.Bundle;

/**
 * Callback to be invoked after querying is finished.
 *
 * @param <T> The data type of the result.
 */
public interface SearchCallback<T> {
  /**
   * Called after search succeeded, receives the query result.
   *
   * @see SearchProvider#search(Context, String, Bundle, SearchCallback)
   */
  void onSuccess(Context context, Bundle extras, T result);

  /**
   * Called when queryResults returned null. The result is a section whose item list is null.
   */
  void onFailure(Context context, Bundle extras, T result);
}
