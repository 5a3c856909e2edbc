package com.renrafen.module.search.engine;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The device locale in the forms the suggestion servers take.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Language and country, e.g. "en-US"; the language alone when there is no country.
     */
    public static String getLocaleTag(Context context) {
        Locale locale = getLocale(context);
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getLocaleTagLowerCase(Context context) {
        return getLocaleTag(context).toLowerCase(Locale.US);
    }

    /**
     * The two-letter language code, e.g. "en".
     */
    public static String getLanguage2(Context context) {
        return getLocale(context).getLanguage();
    }
}
