package com.priletix.launcher;

import android.content.ComponentName;

/**
 * 分类器
 */
public class ComponentClassifier {
    /**
     * Returned when nothing matches, including when componentName is null and fullPackageName is
     * null or unlisted.
     */
    public static final int CATEGORY_NONE = -1;
    
    /**
     * Values 101 to 111 come from the AppComponentLists tables. Values 201 to 205 are recognised
     * only by class-name suffix and so need a non-null componentName.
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
    
    public static final int CATEGORY_LAUNCHER_STORE = 201;
    public static final int CATEGORY_WALLPAPER_PICKER = 202;
    public static final int CATEGORY_WEATHER = 203;
    public static final int CATEGORY_FEED_NEWS = 204;
    public static final int CATEGORY_FLASHLIGHT = 205;

    /**
     * Precedence, first match wins: class-name suffix checks, then the activity lists in the order
     * below, then the package lists. A non-null componentName replaces fullPackageName with its
     * own package.
     */
    public static int classify(ComponentName componentName, String fullPackageName) {
        String name = null;
        if (componentName != null) {
            name = componentName.getClassName();
            fullPackageName = componentName.getPackageName();
        }
        
        if (name != null) {
            // endsWith matches the suffix in any package, and these checks run before the lists,
            // so they override any list entry.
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

            // Exact, case-sensitive equality against the full class name.
            for (String temp : AppComponentLists.DIALER_ACTIVITIES) {
                if (temp.equals(name)) {
                    return CATEGORY_DIALER;
                }
            }

            for (String temp : AppComponentLists.CONTACTS_ACTIVITIES) {
                if (temp.equals(name)) {
                    return CATEGORY_CONTACTS;
                }
            }
            
            for (String temp : AppComponentLists.MMS_ACTIVITIES) {
                if (temp.equals(name)) {
                    return CATEGORY_MMS;
                }
            }

            for (String temp : AppComponentLists.BROWSER_ACTIVITIES) {
                if (temp.equals(name)) {
                    return CATEGORY_BROWSER;
                }
            }

            for (String temp : AppComponentLists.SETTINGS_ACTIVITIES) {
                if (temp.equals(name)) {
                    return CATEGORY_SETTINGS;
                }
            }

            for (String temp : AppComponentLists.EXTRA_ACTIVITIES_106) {
                if (temp.equals(name)) {
                    // The literal 106 equals CATEGORY_CALENDAR. Likewise 107, 109, 110 and 111
                    // below equal the calculator, clock, gallery and email constants. The extra
                    // arrays are empty, so these loops return nothing until entries are added.
                    return 106;
                }
            }

            for (String temp : AppComponentLists.EXTRA_ACTIVITIES_107) {
                if (temp.equals(name)) {
                    return 107;
                }
            }

            for (String temp : AppComponentLists.CAMERA_ACTIVITIES) {
                if (temp.equals(name)) {
                    return CATEGORY_CAMERA;
                }
            }

            for (String temp : AppComponentLists.EXTRA_ACTIVITIES_109) {
                if (temp.equals(name)) {
                    return 109;
                }
            }

            for (String temp : AppComponentLists.EXTRA_ACTIVITIES_110) {
                if (temp.equals(name)) {
                    return 110;
                }
            }

            for (String temp : AppComponentLists.EXTRA_ACTIVITIES_111) {
                if (temp.equals(name)) {
                    return 111;
                }
            }
        }
     
        // Reached when componentName is null or its class matched no list. temp.equals(null) is
        // false, so a null package falls through to CATEGORY_NONE.
        for (String temp : AppComponentLists.DIALER_PACKAGES) {
            if (temp.equals(fullPackageName)) {
                return CATEGORY_DIALER;
            }
        }
        
        for (String temp : AppComponentLists.CONTACTS_PACKAGES) {
            if (temp.equals(fullPackageName)) {
                return CATEGORY_CONTACTS;
            }
        }

        for (String temp : AppComponentLists.MMS_PACKAGES) {
            if (temp.equals(fullPackageName)) {
                return CATEGORY_MMS;
            }
        }

        for (String temp : AppComponentLists.BROWSER_PACKAGES) {
            if (temp.equals(fullPackageName)) {
                return CATEGORY_BROWSER;
            }
        }

        for (String temp : AppComponentLists.SETTINGS_PACKAGES) {
            if (temp.equals(fullPackageName)) {
                return CATEGORY_SETTINGS;
            }
        }

        for (String temp : AppComponentLists.CALENDAR_PACKAGES) {
            if (temp.equals(fullPackageName)) {
                return CATEGORY_CALENDAR;
            }
        }

        for (String temp : AppComponentLists.CALCULATOR_PACKAGES) {
            if (temp.equals(fullPackageName)) {
                return CATEGORY_CALCULATOR;
            }
        }

        for (String temp : AppComponentLists.CAMERA_PACKAGES) {
            if (temp.equals(fullPackageName)) {
                return CATEGORY_CAMERA;
            }
        }

        for (String temp : AppComponentLists.CLOCK_PACKAGES) {
            if (temp.equals(fullPackageName)) {
                return CATEGORY_CLOCK;
            }
        }

        for (String temp : AppComponentLists.GALLERY_PACKAGES) {
            if (temp.equals(fullPackageName)) {
                return CATEGORY_GALLERY;
            }
        }

        for (String temp : AppComponentLists.EMAIL_PACKAGES) {
            if (temp.equals(fullPackageName)) {
                return CATEGORY_EMAIL;
            }
        }

        return CATEGORY_NONE;
    }
}
