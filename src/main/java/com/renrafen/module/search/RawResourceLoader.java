/*
 * Reads text files from the app's raw resources and turns category lists into launch targets.
 * readRawResource joins all lines into one string. readRawLines returns the non-empty lines.
 * loadCategoryItems picks a raw file by category name through getRawResId and walks its lines.
 * There, a line containing "category=" sets the category for the entries that follow, "#" lines
 * are skipped, and every other line becomes a LaunchTarget.
 */
package com.renrafen.module.search;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.renrafen.launcher.lib.R;
import com.renrafen.module.resolve.LaunchTarget;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RawResourceLoader {

    /**
     * Line terminators are not kept, so a file holding "a" and "b" on two lines comes back as
     * "ab". Any failure while opening or reading returns an empty string instead of throwing.
     */
    public static String readRawResource(Context context, int rawId) {
        try {
            InputStream inputStream = context.getResources().openRawResource(rawId);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder result = new StringBuilder();
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }

            // Each stream is closed in its own try, so one failing close does not stop the others
            // from closing.
            try {
                bufferedReader.close();
            } catch (Exception e) {
            }
            try {
                inputStreamReader.close();
            } catch (Exception e) {
            }
            try {
                inputStream.close();
            } catch (Exception e) {
            }

            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Blank lines are dropped. On an error, the lines read so far are returned, possibly none, and
     * the result is never null. The method is synchronized on the class, so concurrent callers
     * read one at a time.
     */
    public static synchronized List<String> readRawLines(Context context, int rawId) {
        List<String> result = new ArrayList<>();
        try {
            InputStream inputStream = context.getResources().openRawResource(rawId);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    result.add(line);
                }
            }

            try {
                bufferedReader.close();
            } catch (Exception e) {
            }
            try {
                inputStreamReader.close();
            } catch (Exception e) {
            }
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<LaunchTarget> loadCategoryItems(Context context, String category) {
        // An unlisted category gives resource id 0. openRawResource then throws, readRawLines
        // catches the exception, and the result here is an empty list.
        List<String> rawLines = RawResourceLoader.readRawLines(context, getRawResId(category));
        List<LaunchTarget> launchTargets = new ArrayList<>();
        if (rawLines != null) {
            String tempCategory = null;
            for (String line : rawLines) {
                if (!TextUtils.isEmpty(line) && !line.startsWith("#")) {
                    // For a line "category=phone", tempCategory becomes "phone". Entries that
                    // appear before any such line get a null category.
                    if (line.contains("category=")) {
                        tempCategory = line.substring("category=".length()).trim();
                    } else {
                        // A line in package/class form, such as "com.example.app/.Main", becomes a
                        // component target. Any other text is passed on as a plain string.
                        ComponentName component = ComponentName.unflattenFromString(line);
                        if (component == null) {
                            launchTargets.add(new LaunchTarget(tempCategory, line));
                        } else {
                            launchTargets.add(new LaunchTarget(tempCategory, component));
                        }
                    }
                }
            }
        }
        return launchTargets;
    }

    /**
     * Empty, null or unlisted names return 0.
     */
    private static int getRawResId(String category) {
        int resId = 0;
        if (!TextUtils.isEmpty(category)) {
            switch (category) {
                case "contact":
                    resId = R.raw.contact;
                    break;
                case "dialer":
                    resId = R.raw.dialer;
                    break;
                case "sms":
                    resId = R.raw.sms;
                    break;
                case "camera":
                    resId = R.raw.camera;
                    break;
                case "browser":
                    resId = R.raw.browser;
                    break;
                case "market":
                    resId = R.raw.market;
                    break;
                case "setting":
                    resId = R.raw.setting;
                    break;
                default:
                    break;
            }
        }
        return resId;
    }
}
