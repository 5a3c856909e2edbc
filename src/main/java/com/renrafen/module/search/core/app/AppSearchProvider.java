/*
 * Searches installed apps as a singleton provider with id 1. A query reuses a cached app list,
 * reloading it when a package broadcast has marked it stale. It then runs the prefix, initials and
 * contains matchers in turn and merges their results, skipping hidden apps, dropping duplicates
 * and stopping at the bundle's cap. A receiver registered at construction marks the list stale on
 * package changes and sets a locale flag, which shares a lock with the matching pass.
 */
package com.renrafen.module.search.core.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.apps.AppEntry;
import com.renrafen.launcher.apps.AppQueryFilter;
import com.renrafen.launcher.apps.AppRepository;
import com.renrafen.module.search.config2.SearchBundles;
import com.renrafen.module.search.core.app.match.ContainsMatcher;
import com.renrafen.module.search.core.app.match.InitialsMatcher;
import com.renrafen.module.search.core.app.match.PrefixMatcher;
import com.renrafen.module.search.provider.SearchProvider;
import com.renrafen.module.search.results.SearchItem;
import com.renrafen.module.search.results.SearchSection;

import java.util.ArrayList;
import java.util.List;

public class AppSearchProvider extends SearchProvider {

    private static volatile AppSearchProvider instance;
    private List<AppEntry> appList;
    /**
     * Set by package broadcasts and cleared by the next query, which then reloads the list.
     */
    private static volatile boolean needsReload;
    private List<SearchMatcher> matchers = new ArrayList<>();
    /**
     * Static so SearchManager can install it before any matcher runs; the matchers read it on each
     * call.
     */
    private static ResultInterceptor resultInterceptor;
    private AppChangeReceiver changeReceiver;
    /**
     * True from a locale broadcast until a query runs every matcher to the end; both writes happen
     * under lock.
     */
    private static volatile boolean localeChanged = false;

    public static final boolean isLocaleChanged() {
        return localeChanged;
    }

    /**
     * Shared by the matching pass and the locale receiver, so the flag cannot change while
     * matching is in progress.
     */
    private static final Object lock = new Object();

    /**
     * With no entry given, a default section entry titled "Search App" is created using the given
     * providerId.
     */
    private AppSearchProvider(Context context, int providerId, SearchSection.SearchEntry entry) {
        super(context, providerId, entry);
        if(entry == null) {
            setHeader(new SearchSection.SearchEntry(providerId, "Search App", null, 0));
        }
    }

    public static AppSearchProvider getInstance(Context context) {
        if(instance == null) {
            synchronized (AppSearchProvider.class) {
                if(instance == null) {
                    instance = new AppSearchProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * Provider id 1 and a null entry produce the default "Search App" header. Matchers are tried
     * in the order added, so prefix hits rank before initials hits, which rank before substring
     * hits.
     */
    private AppSearchProvider(Context context) {
        this(context, 1, null);
        matchers.add(new PrefixMatcher());
        matchers.add(new InitialsMatcher());
        matchers.add(new ContainsMatcher());
        changeReceiver = new AppChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        // Registered on the application context. Locale changes need their own filter because the
        // package filter carries a data scheme, and locale intents have no data.
        context.getApplicationContext().registerReceiver(changeReceiver, filter);
        context.getApplicationContext().registerReceiver(changeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    public static void setResultInterceptor(ResultInterceptor interceptor) {
        resultInterceptor = interceptor;
    }

    public static ResultInterceptor getResultInterceptor() {
        return resultInterceptor;
    }

    @Override
    protected List<SearchItem> queryResults(Context context, String query, Bundle bundle) {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        // The list is loaded lazily, on the first query or the first one after a package change,
        // and the launcher's own entry is removed. The break ends the loop right after the
        // removal, so only the first matching entry is dropped; entries that throw are skipped.
        if (appList == null || needsReload) {
            needsReload = false;
            appList = AppRepository.getInstance(context).queryApps(null, AppQueryFilter.getDefault());
            for (AppEntry appEntry : appList) {
                try {
                    if (TextUtils.equals(appEntry.getApplicationInfo().packageName, context.getPackageName())) {
                        appList.remove(appEntry);
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }
        List<SearchItem> results;
        if (TextUtils.isEmpty(query) || appList == null || appList.size() == 0) {
            results = new ArrayList<>();
        } else {
            int maxStart = SearchBundles.getMaxStart(context, bundle, this);
            results = new ArrayList<>();
            List<AppEntry> matchList = new ArrayList<>(appList);
            synchronized (lock) {
                for (SearchMatcher matcher : matchers) {
                    List<SearchItem> items = matcher.match(context, matchList, query, getProviderId(), bundle);
                    for (int i = 0; items != null && i < items.size(); i++) {
                        SearchItem item = items.get(i);
                        if(item instanceof AppSearchResult) {
                            AppSearchResult result = (AppSearchResult) item;
                            String flatComponentName = result.getLauncherItem().getComponentName().flattenToString();
                            if(DeviceProfileHolder.getInstance().getHiddenApps().isHidden(flatComponentName)) {
                                continue;
                            }
                        }
                        // Duplicates are found through AppSearchResult.equals, which compares
                        // package names, so an app found by several matchers keeps the position
                        // where it was first found. Example with maxStart 3: prefix finds A and B,
                        // initials finds B and C; B is skipped, C makes three, and the method
                        // returns at once, leaving localeChanged as it was.
                        if (!results.contains(items.get(i))) {
                            results.add(items.get(i));
                        }
                        if (results.size() >= maxStart) {
                            return results;
                        }
                    }
                }
                localeChanged = false;
            }
        }
        return results;
    }

    private static class AppChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            // The flag writes happen on a new thread, so onReceive does not wait for the lock held
            // during matching.
            new Thread(() -> {
                if(TextUtils.equals(intent.getAction(), Intent.ACTION_LOCALE_CHANGED)) {
                    synchronized (lock) {
                        localeChanged = true;
                    }
                } else {
                    needsReload = true;
                }
            }).start();
        }
    }
}
