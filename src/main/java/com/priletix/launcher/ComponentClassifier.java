/*
 * Maps an app, given as a ComponentName or as a bare package name, to one integer category code
 * that LauncherTheme uses to pick a themed icon. classify runs three stages in a fixed order and
 * returns at the first hit. It first checks the class name against a few specific suffixes, then
 * looks the class name up exactly in the AppComponentLists activity tables, and finally looks the
 * package name up exactly in the package tables. When nothing matches it returns CATEGORY_NONE.
 * The class keeps no state; its only data is the static arrays it reads.
 */
package com.priletix.launcher;

import android.content.ComponentName;

/**
 * 分类器
 */
public class ComponentClassifier {
    /**
     * Returned when no stage matches, including when both the component and the package name are
     * null. LauncherTheme passes it on unchanged to its icon hook.
     */
    public static final int CATEGORY_NONE = -1;
    
    /**
     * Codes 101 to 111 come only from the table lookups, each tied to one pair of *_ACTIVITIES and
     * *_PACKAGES arrays.
     */
    public static final int CATEGORY_DIALER = 101;
    public static final int CATEGORY_CONTACTS = 102;
    public static final int CATEGORY_MMS = 103;
    public static final int CATEGORY_BROWSER = 104;
    public static final int CATEGORY_SETTINGS = 105;
    public static final int CATEGORY_CALENDAR = 106;
    public static final int CATEGORY_CALCULATOR = 107;
    public static final int CATEGORY_CAMERA = 108;
    public static final int CATEGORY_CLOCK = 109;
    public static final int CATEGORY_GALLERY = 110;
    public static final int CATEGORY_EMAIL = 111;
    
    /**
     * Codes 201 to 205 come only from the class-name suffix checks at the top of classify, never
     * from the tables.
     */
    public static final int CATEGORY_LAUNCHER_STORE = 201;
    public static final int CATEGORY_WALLPAPER_PICKER = 202;
    public static final int CATEGORY_WEATHER = 203;
    public static final int CATEGORY_FEED_NEWS = 204;
    public static final int CATEGORY_FLASHLIGHT = 205;

    /**
     * A non-null componentName replaces the fullPackageName argument with its own package, so that
     * argument is used only when componentName is null. Example: a component whose class is
     * com.google.android.apps.chrome.Main returns 104 from BROWSER_ACTIVITIES. A null component
     * with package com.android.calendar skips the class stages and returns 106 from
     * CALENDAR_PACKAGES.
     */
    public static int classify(ComponentName componentName, String fullPackageName) {
        String name = null;
        if (componentName != null) {
            name = componentName.getClassName();
            // Taking the package from the component keeps the class stages and the package stage
            // looking at the same app.
            fullPackageName = componentName.getPackageName();
        }
        
        // With no component there is no class name, so every class-based stage is skipped.
        if (name != null) {
            // These suffix checks run before the tables and take precedence over them. This first
            // check matches any class whose name merely ends in that word, so
            // a.b.LauncherStoreActivity gives 201.
            if (name.endsWith("LauncherStoreActivity")) {
                return CATEGORY_LAUNCHER_STORE;
            } else if (name.endsWith("com.renrafen.launcher.WallpaperPickerActivity")) {
                return CATEGORY_WALLPAPER_PICKER;
            } else if (name.endsWith("com.renrafen.launcher.flashlight.activity.FlashlightActivity")) {
                return CATEGORY_FLASHLIGHT;
            } else if (name.endsWith("com.renrafen.launcher.weather.activity.WeatherActivity")) {
                return CATEGORY_WEATHER;
            } else if (name.endsWith("com.renrafen.launcher.news.NewsActivity")) {
                return CATEGORY_FEED_NEWS;
            }

            // The tables are scanned in a fixed order, dialer first, so a class listed in two
            // activity arrays gets the earlier category.
            for (String className : AppComponentLists.DIALER_ACTIVITIES) {
                if (className.equals(name)) {
                    return CATEGORY_DIALER;
                }
            }

            for (String className : AppComponentLists.CONTACTS_ACTIVITIES) {
                if (className.equals(name)) {
                    return CATEGORY_CONTACTS;
                }
            }
            
            for (String className : AppComponentLists.MMS_ACTIVITIES) {
                if (className.equals(name)) {
                    return CATEGORY_MMS;
                }
            }

            for (String className : AppComponentLists.BROWSER_ACTIVITIES) {
                if (className.equals(name)) {
                    return CATEGORY_BROWSER;
                }
            }

            for (String className : AppComponentLists.SETTINGS_ACTIVITIES) {
                if (className.equals(name)) {
                    return CATEGORY_SETTINGS;
                }
            }

            for (String className : AppComponentLists.CALENDAR_ACTIVITIES) {
                if (className.equals(name)) {
                    // The calendar, calculator, clock, gallery and email activity arrays are
                    // empty, so these loops return nothing until entries are added.
                    return CATEGORY_CALENDAR;
                }
            }

            for (String className : AppComponentLists.CALCULATOR_ACTIVITIES) {
                if (className.equals(name)) {
                    return CATEGORY_CALCULATOR;
                }
            }

            for (String className : AppComponentLists.CAMERA_ACTIVITIES) {
                if (className.equals(name)) {
                    return CATEGORY_CAMERA;
                }
            }

            for (String className : AppComponentLists.CLOCK_ACTIVITIES) {
                if (className.equals(name)) {
                    return CATEGORY_CLOCK;
                }
            }

            for (String className : AppComponentLists.GALLERY_ACTIVITIES) {
                if (className.equals(name)) {
                    return CATEGORY_GALLERY;
                }
            }

            for (String className : AppComponentLists.EMAIL_ACTIVITIES) {
                if (className.equals(name)) {
                    return CATEGORY_EMAIL;
                }
            }
        }
     
        // Reached when componentName is null or its class matched no list.
        // packageName.equals(null) is false, so a null package falls through to CATEGORY_NONE.
        for (String packageName : AppComponentLists.DIALER_PACKAGES) {
            if (packageName.equals(fullPackageName)) {
                return CATEGORY_DIALER;
            }
        }
        
        for (String packageName : AppComponentLists.CONTACTS_PACKAGES) {
            if (packageName.equals(fullPackageName)) {
                return CATEGORY_CONTACTS;
            }
        }

        for (String packageName : AppComponentLists.MMS_PACKAGES) {
            if (packageName.equals(fullPackageName)) {
                return CATEGORY_MMS;
            }
        }

        for (String packageName : AppComponentLists.BROWSER_PACKAGES) {
            if (packageName.equals(fullPackageName)) {
                return CATEGORY_BROWSER;
            }
        }

        for (String packageName : AppComponentLists.SETTINGS_PACKAGES) {
            if (packageName.equals(fullPackageName)) {
                return CATEGORY_SETTINGS;
            }
        }

        for (String packageName : AppComponentLists.CALENDAR_PACKAGES) {
            if (packageName.equals(fullPackageName)) {
                return CATEGORY_CALENDAR;
            }
        }

        for (String packageName : AppComponentLists.CALCULATOR_PACKAGES) {
            if (packageName.equals(fullPackageName)) {
                return CATEGORY_CALCULATOR;
            }
        }

        for (String packageName : AppComponentLists.CAMERA_PACKAGES) {
            if (packageName.equals(fullPackageName)) {
                return CATEGORY_CAMERA;
            }
        }

        for (String packageName : AppComponentLists.CLOCK_PACKAGES) {
            if (packageName.equals(fullPackageName)) {
                return CATEGORY_CLOCK;
            }
        }

        for (String packageName : AppComponentLists.GALLERY_PACKAGES) {
            if (packageName.equals(fullPackageName)) {
                return CATEGORY_GALLERY;
            }
        }

        for (String packageName : AppComponentLists.EMAIL_PACKAGES) {
            if (packageName.equals(fullPackageName)) {
                return CATEGORY_EMAIL;
            }
        }

        // Reached only after every class and package table has failed to match.
        return CATEGORY_NONE;
    }
}
