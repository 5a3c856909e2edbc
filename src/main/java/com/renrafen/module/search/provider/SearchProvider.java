package com.renrafen.module.search.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.renrafen.module.search.results.SearchItem;
import com.renrafen.module.search.results.SearchSection;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base for one search source. Subclasses supply queryResults; this class runs it on a worker
 * thread and delivers a SearchSection on the UI thread.
 */
public abstract class SearchProvider {
  private int providerId;
  private SearchSection.SearchEntry header;

  /**
   * Shared by every provider. Up to five tasks get their own threads. Further tasks wait in a
   * queue of four. Once the queue is full, extra threads are started, and idle extras end after
   * one minute.
   */
  private static ThreadPoolExecutor executor =
      new ThreadPoolExecutor(5, Integer.MAX_VALUE, 1, TimeUnit.MINUTES,
          new ArrayBlockingQueue<Runnable>(4));

  protected SearchProvider(Context context, int providerId, SearchSection.SearchEntry header) {
    this.providerId = providerId;
    this.header = header;
  }

  public int getProviderId() {
    return providerId;
  }

  public void setHeader(SearchSection.SearchEntry header) {
    this.header = header;
  }

  /**
   * Performs a query and post result to the callback.
   *
   * @param callback {@link SearchCallback} to be invoked after the query is finished.
   */
  public void search(final Context context, final String query, final Bundle extras,
      final SearchCallback<SearchSection> callback) {
    if (callback != null) {
      // Without a callback nothing is queried, since no result could be delivered.
      executor.execute(() -> {
        final List<SearchItem> items = queryResults(context, query, extras);
        com.renrafen.module.search.UiThreadExecutor.post(context, () -> {
          // A finishing or destroyed activity gets no callback, so no views are touched after
          // teardown. isDestroyed exists only from API 17.
          if (context instanceof Activity) {
            Activity activity = (Activity) context;
            //activity has finished, return.
            if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
              return;
            }
          }
          // A null list from queryResults is reported as a failure, with a section whose items are
          // null.
          if (items != null) {
            callback.onSuccess(context, extras, new SearchSection(providerId, header, items));
          } else {
            callback.onFailure(context, extras, new SearchSection(providerId, header, null));
          }
        });
      });
    }
  }

  @Override
  public int hashCode () {
    return providerId;
  }

  @Override
  public boolean equals (Object object) {
    // Equality is by provider id only.
    return object != null && object instanceof SearchProvider && ((SearchProvider) object).getProviderId() == providerId;
  }

  /**
   * Query the search results based on the given query string. Called on a worker thread.
   *
   * @param query The string to query for.
   * @param extras A set of parameters.
   * @return The found items, or null if the query failed.
   */
  protected abstract List<SearchItem> queryResults(Context context, String query, Bundle extras);
}
