package com.renrafen.newslib.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from font files in the app's assets, each loaded once. A font the assets don't hold
 * gives the default typeface.
 */
public class TextRenderUtil {
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    public static synchronized Typeface getTypeface(Context context, String assetFontName) {
        Typeface typeface = sTypefaces.get(assetFontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetFontName);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            sTypefaces.put(assetFontName, typeface);
        }
        return typeface;
    }
}
