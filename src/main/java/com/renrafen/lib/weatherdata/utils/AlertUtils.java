/*
 * Builds the smart-report text for a weather code. It picks one pair of string resources for each
 * group of codes, then returns the today or tomorrow member of that pair. Codes that no case
 * names, such as 1, 2 and 4, fall through to the default pair, so the result is never the initial
 * empty string. The private helper only makes the today/tomorrow choice and looks the string up
 * through the given Context.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;

import com.renrafen.lib.weatherdata.R;

public class AlertUtils {

    /**
     * Example: code 40 with isToday false selects the rain pair and returns the text of
     * smart_report_smarthi_content_rain_tomorrow. Code 14 with the same flag returns the storm
     * tomorrow text instead.
     */
    public static String getSmartHiContent(Context context, int pType, boolean isToday) {
        // The switch always replaces this value, because its default branch covers every code not
        // listed.
        String str = "";
        switch (pType) {
        case 3:
        case 6:
        case 7:
        case 8:
        case 34:
        case 35:
        case 36:
        case 38:
            str = getString(context, isToday, R.string.smart_report_smarthi_content_cloudy_today, R.string.smart_report_smarthi_content_cloudy_tomorrow);
            break;
        case 5:
        case 11:
        case 37:
            str = getString(context, isToday, R.string.smart_report_smarthi_content_foggy_today, R.string.smart_report_smarthi_content_foggy_tomorrow);
            break;
        case 12:
        case 13:
        case 18:
        case 39:
        case 40:
            str = getString(context, isToday, R.string.smart_report_smarthi_content_rain_today, R.string.smart_report_smarthi_content_rain_tomorrow);
            break;
        case 14:
        case 15:
        case 32:
        case 41:
        case 42:
            str = getString(context, isToday, R.string.smart_report_smarthi_content_storm_today, R.string.smart_report_smarthi_content_storm_tomorrow);
            break;
        case 16:
        case 17:
            str = getString(context, isToday, R.string.smart_report_smarthi_content_thunder_today, R.string.smart_report_smarthi_content_thunder_tomorrow);
            break;
        case 20:
        case 21:
            str = getString(context, isToday, R.string.smart_report_smarthi_content_snow_today, R.string.smart_report_smarthi_content_snow_tomorrow);
            break;
        case 23:
            str = getString(context, isToday, R.string.smart_report_smarthi_content_snow_today, R.string.smart_report_smarthi_content_snow_tomorrow);
            break;
        case 25:
            str = getString(context, isToday, R.string.smart_report_smarthi_content_hail_today, R.string.smart_report_smarthi_content_hail_tomorrow);
            break;
        case 26:
        case 29:
            str = getString(context, isToday, R.string.smart_report_smarthi_content_sleet_today, R.string.smart_report_smarthi_content_sleet_tomorrow);
            break;
        case 30:
            str = getString(context, isToday, R.string.smart_report_smarthi_content_sweltering_today, R.string.smart_report_smarthi_content_sweltering_tomorrow);
            break;
        case 31:
            str = getString(context, isToday, R.string.smart_report_smarthi_content_freezing_today, R.string.smart_report_smarthi_content_freezing_tomorrow);
            break;
        default:
            str = getString(context, isToday, R.string.smart_report_smarthi_content_default_today, R.string.smart_report_smarthi_content_default_tomorrow);
            break;
        }
        
        return str;
    }
    
    /**
     * Only the chosen id is resolved. It must name a string resource, since getString throws
     * Resources.NotFoundException otherwise, and that exception reaches the caller unhandled.
     */
    private static String getString(Context context, boolean isToday, int todayID, int tomorrowID) {
        if (isToday) {
            return context.getResources().getString(todayID);
        } else {
            return context.getResources().getString(tomorrowID);
        }

    }
}
