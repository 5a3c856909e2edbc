/*
 * Hands out Typeface objects by file or family name from one process-wide instance, creating each
 * one on first request and keeping it in its own field so later requests with the same name get
 * the same object. getInstance builds the instance once under a class lock, and the context from
 * that first call is the one used for all asset loading. recycle drops the shared instance so the
 * next getInstance starts with an empty cache.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceLoader {
    /**
     * These constants are the only names getTypefaceByName recognises; all but
     * TYPEFACE_ROBOTO_CONDENSED are read as asset files, so spelling, spaces and case must match
     * the file names exactly.
     */
    public static final String TYPEFACE_ROBOTO_BOLD = "roboto bold.ttf";
    public static final String TYPEFACE_ROBOTO_LIGHT = "roboto light.ttf";
    public static final String TYPEFACE_ROBOTO_REGULAR = "Roboto Regular.ttf";
    public static final String TYPEFACE_ROBOTO_THIN = "roboto thin.ttf";
    public static final String TYPEFACE_UNIVERS_LT_STD = "Univers LT Std.ttf";
    public static final String TYPEFACE_CLOCK_TEXT = "clock text typeface.ttf";
    public static final String TYPEFACE_ROBOTO_BOLD_CONDENSED = "roboto_bold_condensed.ttf";
    /**
     * A system font family name rather than an asset file.
     */
    public static final String TYPEFACE_ROBOTO_CONDENSED = "sans-serif-condensed";
    public static final String TYPEFACE_GAUTAMI = "helvetic.ttf";
    public static final String TYPEFACE_ROBOTO_CONDENSED_ITALIC = "Roboto CondensedItalic.ttf";
    public static final String TYPEFACE_OSWALD_LIGHT = "Oswald-Light.ttf";
    public static final String TYPEFACE_OSWALD_REGULAR = "Oswald-Regular.ttf";
    public static final String TYPEFACE_OSWALD_MEDIUM = "Oswald-Medium.ttf";
    public static final String TYPEFACE_OSWALD_DEMI_BOLD = "Oswald-DemiBold.ttf";


    /**
     * volatile, so a thread that sees a non-null reference outside the lock in getInstance also
     * sees a fully constructed object.
     */
    private static volatile TypefaceLoader mInstance;

    /**
     * Set once by the first caller of getInstance; contexts passed on later calls are ignored.
     */
    private Context mContext;

    /**
     * One cache slot per recognised name, null until that typeface is first requested.
     */
    private Typeface robotoRegularTypeface = null;
    private Typeface clockTextTypeface = null;
    private Typeface robotoThinTypeface = null;
    private Typeface universLtTypeface = null;
    private Typeface robotoLight = null;
    private Typeface robotoBold = null;
    private Typeface robotoBoldCondensed = null;
    private Typeface sansSerifCondensed = null;
    private Typeface gautami = null;
    private Typeface robotoCondensedItalic = null;
    private Typeface oSwaldDeminbold = null;
    private Typeface oSwaldRegular = null;
    private Typeface oSwaldLight = null;
    private Typeface oSwaldMedium = null;

    private TypefaceLoader(Context context) {
        mContext = context;
    }

    /**
     * The outer null test skips locking once the instance exists; the inner test stops two threads
     * that both saw null from creating two instances.
     */
    public static TypefaceLoader getInstance(Context context) {
        if (mInstance == null) {
            synchronized (TypefaceLoader.class) {
                if (null == mInstance) {
                    mInstance = new TypefaceLoader(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Matches the name exactly; for a known name it fills that slot if still null and returns the
     * cached value, for any other name it returns null. A null name makes the string switch throw
     * NullPointerException.
     */
    public Typeface getTypefaceByName(String name) {
        Typeface typeface = null;
        switch (name) {
        case TYPEFACE_CLOCK_TEXT:
            if (clockTextTypeface == null) {
                clockTextTypeface = Typeface.createFromAsset(mContext.getAssets(), name);
            }
            typeface = clockTextTypeface;
            break;
        case TYPEFACE_ROBOTO_LIGHT:
            if (robotoLight == null) {
                robotoLight = Typeface.createFromAsset(mContext.getAssets(), name);
            }
            typeface = robotoLight;
            break;
        case TYPEFACE_ROBOTO_BOLD:
            if (robotoBold == null) {
                robotoBold = Typeface.createFromAsset(mContext.getAssets(), name);
            }
            typeface = robotoBold;
            break;
        case TYPEFACE_ROBOTO_BOLD_CONDENSED:
            if (robotoBoldCondensed == null) {
                robotoBoldCondensed = Typeface.createFromAsset(mContext.getAssets(), name);
            }
            typeface = robotoBoldCondensed;
            break;
        case TYPEFACE_ROBOTO_REGULAR:
            if (robotoRegularTypeface == null) {
                robotoRegularTypeface = Typeface.createFromAsset(mContext.getAssets(), name);
            }
            typeface = robotoRegularTypeface;
            break;
        case TYPEFACE_ROBOTO_THIN:
            if (robotoThinTypeface == null) {
                robotoThinTypeface = Typeface.createFromAsset(mContext.getAssets(), name);
            }
            typeface = robotoThinTypeface;
            break;
        case TYPEFACE_UNIVERS_LT_STD:
            if (universLtTypeface == null) {
                universLtTypeface = Typeface.createFromAsset(mContext.getAssets(), name);
            }

            typeface = universLtTypeface;
            break;
        // Same cache pattern, but the family is resolved by name with normal style through
        // Typeface.create instead of from assets.
        case TYPEFACE_ROBOTO_CONDENSED:
            if (sansSerifCondensed == null) {
                sansSerifCondensed = Typeface.create(TYPEFACE_ROBOTO_CONDENSED, Typeface.NORMAL);
            }
            typeface = sansSerifCondensed;
            break;
        case TYPEFACE_GAUTAMI:
            if (gautami == null) {
                gautami = Typeface.createFromAsset(mContext.getAssets(), name);
            }
            typeface = gautami;
            break;
        case TYPEFACE_ROBOTO_CONDENSED_ITALIC:
            if (robotoCondensedItalic == null) {
                robotoCondensedItalic = Typeface.createFromAsset(mContext.getAssets(), name);
            }
            typeface = robotoCondensedItalic;
            break;
        case TYPEFACE_OSWALD_DEMI_BOLD:
            if (null == oSwaldDeminbold) {
                oSwaldDeminbold = Typeface.createFromAsset(mContext.getAssets(), name);
            }
            typeface = oSwaldDeminbold;
            break;
        case TYPEFACE_OSWALD_LIGHT:
            if (null == oSwaldLight) {
                oSwaldLight = Typeface.createFromAsset(mContext.getAssets(), name);
            }
            typeface = oSwaldLight;
            break;
        case TYPEFACE_OSWALD_MEDIUM:
            if (null == oSwaldMedium) {
                oSwaldMedium = Typeface.createFromAsset(mContext.getAssets(), name);
            }
            typeface = oSwaldMedium;
            break;
        case TYPEFACE_OSWALD_REGULAR:
            if (null == oSwaldRegular) {
                oSwaldRegular = Typeface.createFromAsset(mContext.getAssets(), name);
            }
            typeface = oSwaldRegular;
            break;
        default:
            break;
        }
        return typeface;
    }

    /**
     * Only clears the static reference; this object and its cached typefaces stay usable by anyone
     * holding it, while the next getInstance creates a new loader with empty slots and takes the
     * context passed then.
     */
    public void recycle() {
        if (mInstance != null) {
            mInstance = null;
        }
    }
}
