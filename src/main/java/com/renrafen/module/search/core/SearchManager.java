/*
 * Routes a text query to a process-wide, ordered set of search providers and keeps their settings.
 * search() records the query in history, then calls each provider that the request bundle and the
 * stored enable flags allow, passing the same callback to all of them. Enable flags, per-provider
 * result caps and the search-bar flag go through SearchConfig with the application context. The
 * highlight color is static and read by the app matchers, and the constructor installs an
 * interceptor that supplies app-result icons from the launcher icon cache.
 */
package com.renrafen.module.search.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrafen.launcher.apps.AppEntry;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.AppItemInfo;
import com.renrafen.module.search.config.SearchConfig;
import com.renrafen.module.search.config2.SearchBundles;
import com.renrafen.module.search.contact.ContactSearchProvider;
import com.renrafen.module.search.core.app.AppSearchProvider;
import com.renrafen.module.search.engine.SearchEngineManager;
import com.renrafen.module.search.history.SearchHistoryStore;
import com.renrafen.module.search.history.SearchRecorder;
import com.renrafen.module.search.provider.SearchCallback;
import com.renrafen.module.search.provider.SearchProvider;
import com.renrafen.module.search.results.SearchSection;
import com.renrafen.module.search.sms.SmsSearchEngine;

import java.util.ArrayList;
import java.util.List;

public class SearchManager implements SearchRecorder {
    private List<SearchProvider> providers;
    private SearchRecorder historyRecorder;
    private SearchConfig configStore;
    private static String highlightColor = "#FF0000";
    private static int maxResultCount = Integer.MAX_VALUE;
    private int resultLimit = 1000;

    /**
     * Only the application context reaches this instance (see getInstance), which is what the lint
     * suppression accepts for a static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile SearchManager instance;

    private SearchManager(Context context) {
        historyRecorder = new SearchHistoryStore(context);
        configStore = new SearchConfig(context);
        appContext = context.getApplicationContext();
        providers = new ArrayList<>();
        // Registration order sets the order in which search() calls providers: apps, contacts,
        // SMS, then search engines.
        SearchProvider appProvider = AppSearchProvider.getInstance(context);
        // default has included app provider
        addProvider(appProvider);
        addProvider(ContactSearchProvider.getInstance(context));
        addProvider(SmsSearchEngine.getInstance(context));
        SearchProvider engineManager= SearchEngineManager.getInstance(context);
        addProvider(engineManager);
        // Every app result gets its icon from the launcher icon cache, and returning true tells
        // the matchers not to load the entry's own icon afterward.
        AppSearchProvider.setResultInterceptor((_context, result) -> {
            AppEntry entry = result.getLauncherItem();
            if(entry != null) {
                DeviceProfileHolder deviceProfile = DeviceProfileHolder.getInstance();
                AppItemInfo appItemInfo =
                        new AppItemInfo(_context, entry, entry.getUser(),
                                deviceProfile.getIconCache());
                result.setIcon(new BitmapDrawable(_context.getResources(), appItemInfo.iconBitmap));
            }
            return true;
        });
    }

    /**
     * Double-checked locking on the volatile field builds a single instance; calls after the first
     * ignore their context.
     */
    public final static SearchManager getInstance(Context context) {
        if(instance == null) {
            synchronized (SearchManager.class) {
                if(instance == null) {
                    instance = new SearchManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Re-adding a provider that is already present moves it to the end instead of duplicating it;
     * null is ignored.
     */
    public synchronized void addProvider(SearchProvider provider) {
        if(provider != null) {
            if(providers.contains(provider)) {
                providers.remove(provider);
            }
            providers.add(provider);
        }
    }

    /**
     * A null callback or an empty query returns before anything is recorded to history.
     */
    public void search(Context context, String query, Bundle bundle, SearchCallback<SearchSection> callback) {
        if(callback == null || TextUtils.isEmpty(query)) {
            return;
        }
        historyRecorder.record(context, query);
        // In search-only mode a provider runs only if the bundle opens it explicitly, and the
        // stored enable flags are ignored. Otherwise the stored flag and the bundle's open-start
        // flag both default to true, so a provider runs unless one of them turns it off.
        boolean inSearchOnly = SearchBundles.isSearchOnly(bundle, false);
        for (SearchProvider provider : providers) {
            if(inSearchOnly) {
                if(SearchBundles.isOpenStart(bundle, provider.getClass(), false)) {
                    provider.search(context, query, bundle, callback);
                }
            } else {
                boolean enabled = isProviderEnabled(provider.getClass());
                if(enabled && SearchBundles.isOpenStart(bundle, provider.getClass(), true)) {
                    provider.search(context, query, bundle, callback);
                }
            }
        }
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    /**
     * The resolved color int goes through SearchBundles under "search_bundle_high_color" to get
     * its string form, with the current color as fallback. Because the field is static, the new
     * color applies to every later match.
     */
    public void updateHighlightColor(Resources res, int colorResId) {
        Bundle bundle = new Bundle();
        bundle.putInt("search_bundle_high_color", res.getColor(colorResId));
        highlightColor = SearchBundles.getHighlightColor(bundle, highlightColor);
    }

    /**
     * Application context set in the constructor; every config read and write below uses it rather
     * than a caller's context.
     */
    private Context appContext;

    @Override
    public void record(Context context, String query) {
        historyRecorder.record(context, query);
    }

    public void enableProvider(Class<? extends SearchProvider> provider) {
        configStore.enableSearchFor(appContext, provider);
    }

    public void disableProvider(Class<? extends SearchProvider> provider) {
        configStore.disableSearchFor(appContext, provider);
    }

    public boolean isProviderEnabled(Class<? extends SearchProvider> provider) {
        return configStore.isSearchEnabledFor(appContext, provider, true);
    }

    /**
     * With no stored cap the limit is Integer.MAX_VALUE, which means no limit.
     */
    public int getProviderMaxCount(Class<? extends SearchProvider> provider) {
        return configStore.getMaxStartCount(appContext, provider, maxResultCount);
    }

    public void setProviderMaxCount(Class<? extends SearchProvider> provider, int maxCount) {
        configStore.setMaxStartCount(appContext, provider, maxCount);
    }

    public boolean isSearchBarHidden() {
        return configStore.isSearchBarHidden(appContext);
    }

    public void setSearchBarHidden(boolean isHidden) {
        configStore.setSearchBarHidden(appContext, isHidden);
    }
}
