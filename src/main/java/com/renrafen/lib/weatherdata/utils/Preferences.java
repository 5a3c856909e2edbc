/*
 * Reads and writes persisted settings across three SharedPreferences stores. Two named files,
 * opened with MODE_PRIVATE, hold the city and weather JSON, the city index, the theme package and
 * the selection mode. The app's default preferences hold the per-widget clock flags, the one-time
 * location report flag and per-city warning state. Per-widget and per-city keys are the base key
 * with the id appended, so each widget or city gets its own entry.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.renrafen.lib.appuser.AppUseInfo;

public class Preferences {

    public static final String SP_NAME = "mul_widget";
    
    public static final String SP_WORLD_READABLE_NAME = "mul_world";

    private static final String CITY_DATA = "city_data";

    private static final String CURRENT_CITY_INDEX = "current_index";

    private static final String WEATHER_DATA = "weather_data";

    private static String THEME_PKG_NAME = "theme_pkg_name";

    public static final String TWENTYFOUR_FORMAT = "24_format";

    public static final String HAS_SET_TIME = "has_set_time";

    private static final String WARNING_DATA_MD5_ID = "warning_data_md5_id";

    public static final String WARNING_SHOW_COUNT = "warning_show_count";
    
    public static final String HAS_SEND_LOCATION_STATISTICAL = "has_send_location_statistical";
    
    public static final String SELECT_MODE = "select_mode";
    
    public static final int SELECT_MODE_NO_SELECT = -1;
    
    public static final int SELECT_MODE_SELECT_OK = 0;

    public static final int SELECT_MODE_SELECT_CANCEL = 1;
    
    public static void setSelectMode(Context context, int mode){
        // apply writes to disk in the background, but a read right afterwards in the same process
        // already sees the new value.
        getWorldReadablePreferences(context).edit().putInt(SELECT_MODE, mode).apply();
    }
    
    public static int getSelectMode(Context context){
        // Returns SELECT_MODE_NO_SELECT (-1) until a mode has been saved.
        return getWorldReadablePreferences(context).getInt(SELECT_MODE, SELECT_MODE_NO_SELECT);
    }
    
    protected static SharedPreferences getWorldReadablePreferences(Context context) {
        return context.getSharedPreferences(SP_WORLD_READABLE_NAME, Context.MODE_PRIVATE);
    }
    

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Preferences.SP_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return Preferences.getSharedPreferences(context).edit();
    }

    public static String getCityDataJson(Context context) {
        // Returns an empty string when no city data was saved, the same default that
        // getWeatherData uses.
        return Preferences.getSharedPreferences(context).getString(CITY_DATA, "");
    }

    public static void saveCityData(Context context, String date) {
        Preferences.getEditor(context).putString(CITY_DATA, date).apply();
    }

    public static void saveWeatherData(Context context, String date) {
        Preferences.getEditor(context).putString(WEATHER_DATA, date).apply();
    }

    public static String getWeatherData(Context context) {
        return Preferences.getSharedPreferences(context).getString(WEATHER_DATA, "");
    }

    public static int getCurrentCityIndex(Context context) {
        return Preferences.getSharedPreferences(context).getInt(CURRENT_CITY_INDEX, 0);
    }

    public static void saveCurrentCityIndex(Context context, int index) {
        Preferences.getEditor(context).putInt(CURRENT_CITY_INDEX, index).apply();
    }

    public static String getThemeForNotMainWidget(Context context) {
        // Defaults to this app's own package name when no theme package was saved.
        return Preferences.getSharedPreferences(context).getString(THEME_PKG_NAME, context.getPackageName());
    }

    public static void setThemeForNotMainWidget(Context context, String pkgName) {
        Preferences.getEditor(context).putString(THEME_PKG_NAME, pkgName).apply();
    }

    /**
     * Example: widgetCount 3 writes the key "24_format3". commit writes synchronously on the
     * calling thread, unlike the apply used elsewhere.
     */
    public static void set24FormatStat(Context mContext, Boolean newval, int widgetCount) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean(Preferences.TWENTYFOUR_FORMAT + widgetCount, newval).commit();
    }

    public static Boolean get24FormatStat(Context mContext, int widgetCount) {
        // The stored per-widget value is used only after setSetTimeStat has marked the widget as
        // set. Otherwise the system 12/24-hour setting decides, so an unset widget follows the
        // device.
        if (Preferences.getSetTimeStat(mContext, widgetCount)) {
            return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                    Preferences.TWENTYFOUR_FORMAT + widgetCount, false);
        }else{
            return get24HourMode(mContext);
        }
    }

    public static void setSetTimeStat(Context mContext, int widgetCount, boolean newval) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean(Preferences.HAS_SET_TIME + widgetCount, newval).commit();
    }

    public static boolean getSetTimeStat(Context mContext, int widgetCount) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                Preferences.HAS_SET_TIME + widgetCount, false);
    }

    private static boolean get24HourMode(Context context) {
        return DateFormat.is24HourFormat(context);
    }
    
    public static boolean getNeedSendLocationStatistical(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // True only when getOpenTime is at most 1, the install was not updated, and
        // setHasSendLocationStatistical has not yet recorded that the report was sent.
        return AppUseInfo.getInstance(context).getOpenTime(context) <=1 
                && !preferences.getBoolean(HAS_SEND_LOCATION_STATISTICAL, false) 
            && !AppUseInfo.getInstance(context).hasBeenUpdated(context);
    }
    
    public static void setHasSendLocationStatistical(Context context){
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
                .putBoolean(HAS_SEND_LOCATION_STATISTICAL, true)
                .commit();
    }

    /**
     * Show counts are tied to a warning's md5 id. When the city's stored id differs, the new id is
     * saved, the count is reset to 0 and 0 is returned. Example: with stored "x" and count 2,
     * asking with "x" gives 2, asking with "y" gives 0, and later "y" calls read the saved count.
     * A null md5Id never equals the stored id, so it resets on every call.
     */
    public static int getWarningShowCount(Context context, long cityId, String md5Id) {
        int result = 0;
        if (getWarningDataMd5Id(context, cityId).equals(md5Id)) {
            result = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                    WARNING_SHOW_COUNT + cityId, 0);
        } else {
            setWarningDataMd5Id(context, cityId, md5Id);
            setWarningShowCount(context, cityId, 0);
        }
        return result;
    }

    public static void setWarningShowCount(Context context, long cityId, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(WARNING_SHOW_COUNT + cityId, count).apply();
    }

    private static String getWarningDataMd5Id(Context context, long cityId) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                WARNING_DATA_MD5_ID + cityId, "null");
    }

    private static void setWarningDataMd5Id(Context context, long cityId, String id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(WARNING_DATA_MD5_ID + cityId, id).apply();
    }
}
