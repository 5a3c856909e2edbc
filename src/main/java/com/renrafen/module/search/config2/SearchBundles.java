/*
 * Reads per-search options out of an extras Bundle, with a caller default whenever the Bundle or
 * provider class is missing. Provider-specific keys join a fixed prefix with the provider class's
 * full name, so each provider class has its own entries in one shared Bundle. Max-result defaults
 * come from SearchManager's per-provider count. The highlight color is stored as an int and
 * returned as a "#rrggbb" string. BundleHolder supplies a fresh empty Bundle for callers to fill.
 */
package com.renrafen.module.search.config2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrafen.module.search.core.SearchManager;
import com.renrafen.module.search.provider.SearchProvider;

public class SearchBundles {

  /**
   * Reads the flag that tells the provider whether the search is an open start search.
   */
  @SuppressWarnings("unused")
  public static boolean isOpenStart(Bundle extra, Class<? extends SearchProvider> cls, boolean defaultValue) {
    boolean isOpenStart = defaultValue;
    if (cls != null && extra != null) {
      isOpenStart = extra.getBoolean(buildKey("open_start:", cls), defaultValue);
    }
    return isOpenStart;
  }

  /**
   * bundle extra mark that search only
   * */
  public static boolean isSearchOnly(Bundle extra, boolean defaultValue) {
    boolean isSearchOnly = defaultValue;
    if (extra != null) {
      isSearchOnly = extra.getBoolean("search_only", defaultValue);
    }
    return isSearchOnly;

  }

  /**
   * Keeps only the low 24 bits of the stored int and drops any alpha. For example, 0xFFFF0000
   * gives hex "ffff0000"; its last six characters yield "#ff0000". The value 0xFF gives "ff",
   * which is padded to "#0000ff".
   */
  public static String getHighlightColor(Bundle extra, String defaultHighlightColor) {
    String highlightColor = defaultHighlightColor;
    if (extra != null && extra.containsKey("search_bundle_high_color")) {
      int colorInt = extra.getInt("search_bundle_high_color");
      String hexR = Integer.toHexString((colorInt & 0xff0000) >> 16);
      String hexG = Integer.toHexString((colorInt & 0xff00) >> 8);
      String hexB = Integer.toHexString(colorInt & 0xff);
      String hex = Integer.toHexString(colorInt);

      if (TextUtils.isEmpty(hex)) {
        highlightColor = "";
      } else {
        int len = hex.length();
        // Left-pads short hex strings with zeros up to six digits.
        for (; len < 6; len++) {
          hex = "0" + hex;
        }
        if (hex.length() > 6) {
          highlightColor =
              "#" + hex.substring(hex.length() - 6, hex.length());

        } else {
          highlightColor =  "#" + hex;
        }
      }
    }
    return highlightColor;
  }

  /**
   * The provider must not be null, because its runtime class is read to pick the key.
   */
  public static int getMaxStart(Context context, Bundle extra, SearchProvider provider) {
    return getMaxStart(context, extra, provider.getClass());
  }

  public static int getMaxStart(Context context, Bundle extra,
      Class<? extends SearchProvider> cls) {
    // The default is the count registered with SearchManager, such as the cap of 3 set by
    // SearchActivity.
    int defaultMax = SearchManager.getInstance(context).getProviderMaxCount(cls);
    int maxStart = defaultMax;
    if (cls != null && extra != null) {
      maxStart = extra.getInt(buildKey("max_start:", cls), defaultMax);
    }
    return maxStart;
  }

  /**
   * Returns an empty key when the class is null.
   */
  private static String buildKey(String prefix, Class<? extends SearchProvider> cls) {
    String key = "";
    if (cls != null) {
      key = prefix + cls.getName();
    }
    return key;
  }

  /**
   * Wraps a new empty Bundle per instance, so each search starts with its own extras.
   */
  public static class BundleHolder {

    private Bundle bundle = new Bundle();

    public Bundle getBundle() {
      return bundle;
    }
  }
}
