/*
 * Turns raw weather readings into the values, unit labels and texts shown on screen, following the
 * units chosen in WeatherDataUnitManager's single instance. Each quantity has three parts: a
 * getter that reads the chosen unit code, a value converter and a resource lookup that returns a
 * string ID or RES_NONE. Each one-argument overload reads the current unit code and hands it to
 * the overload that takes an explicit code, so callers can also format for a unit other than the
 * stored one. The value converters treat input speed as metres per second, pressure as kilopascals
 * and distance as kilometres, because for those units the value is returned as it came in. Wind
 * directions are turned into localised compass labels and back into degrees. The time since the
 * last update is turned into a relative text.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.R;

/**
 * 天气界面显示工具类
 */
public class WeatherDataUnitUtil {

    /**
     * Returned by every resource lookup when the unit code matches none of its cases, so callers
     * must check for it before resolving a string.
     */
    public static final int RES_NONE = 0;
    /**
     * Built from the 30-day month, so a "year" here is 360 days; the 3600L literal keeps the
     * product in long arithmetic.
     */
    private static final long ONE_YEAR = 3600L * 1000 * 24 * 30 * 12;
    /**
     * A fixed 30-day month (2,592,000,000 ms), which would overflow int, hence the long literal.
     */
    private static final long ONE_MONTH = 3600L * 1000 * 24 * 30;
    private static final long ONE_DAY = 3600 * 1000 * 24;
    private static final long ONE_HOUR = 3600 * 1000;
    /**
     * Together these thresholds split a time span into minute, hour, day and month bands in
     * getLastUpateTime.
     */
    private static final long ONE_MINUTE = 60 * 1000;

    /**
     * Picks the largest band the elapsed time reaches and formats it. For example, a span of
     * 150,000 ms is at least ONE_MINUTE and below ONE_HOUR, so it shows 150000 / 60000 = 2
     * minutes.
     */
    public static String getLastUpateTime(Context context, long lastUpdateTime) {
        // Stays a single space when the span is ONE_YEAR or more, since no band covers that range.
        String updateTimeStr = " ";

        // milliseconds since the last update
        long span = System.currentTimeMillis() - lastUpdateTime;

        // A lastUpdateTime in the future gives a negative span, which also lands in this branch.
        if (span < ONE_MINUTE) {
            updateTimeStr = context.getString(R.string.update_within_one_minute);
        } else if (span >= ONE_MINUTE
                && span < ONE_HOUR) {
            updateTimeStr = getLastUpdateTimeStr(context, span, R.string.minutes, ONE_MINUTE);
        } else if (span >= ONE_HOUR
                && span < ONE_DAY) {
            updateTimeStr = getLastUpdateTimeStr(context, span, R.string.hours, ONE_HOUR);
        } else if (span >= ONE_DAY
                && span < ONE_MONTH) {
            updateTimeStr = getLastUpdateTimeStr(context, span, R.string.days, ONE_DAY);
        } else if (span >= ONE_MONTH
                && span < ONE_YEAR) {
            updateTimeStr = getLastUpdateTimeStr(context, span, R.string.months, ONE_MONTH);
        }

        return updateTimeStr;
    }

    /**
     * Integer division drops the remainder, so 119 minutes in the hour band shows as 1. The count
     * decides between singular and plural: below 2 the text is singular, otherwise plural.
     */
    public static String getLastUpdateTimeStr(Context context, long span, int stringId, long timeSpan) {
        String unit = context.getString(stringId);
        // matches() must match the whole string, so the last character is dropped only when the
        // unit text is made of ASCII letters alone. If the resource were "hours", a count of 1
        // would give "hour".
        if ((span / timeSpan) < 2
                && unit.matches("^[a-zA-Z]*")) {
            unit = unit.substring(0, unit.length() - 1);
        }
        String updateTimeStr = context.getString(R.string.last_updated) + span / timeSpan + " " + unit;
        // For a count below 2, every "(s)" is removed. Otherwise only the brackets are removed, so
        // "(s)" becomes "s". The brackets are removed from the last_updated prefix as well as from
        // the unit.
        updateTimeStr = (span / timeSpan) < 2 ? updateTimeStr.replace("(s)", "") : updateTimeStr.replace("(", "").replace(")", "");
        return updateTimeStr;
    }

    /**
     * Converts with the speed unit currently stored in WeatherDataUnitManager.
     */
    public static float getSpeedVal(Context context, float val) {
        String speedUnit = getSpeedUnit(context);
        return getSpeedVal(context, val, speedUnit);
    }

    /**
     * val is in metres per second. An unrecognised unit leaves newval at 0.0, so the method
     * returns 0.
     */
    public static float getSpeedVal(Context context, float val, String speedUnit) {
        double newval = 0.0;
        if (TextUtils.equals(speedUnit, "mph")) {
            // Each factor converts from metres per second. For example, 5 m/s in mph is 5 * 2.237
            // = 11.185.
            newval = val * 2.237;
        } else if (TextUtils.equals(speedUnit, "kph")) {
            newval = val * 3.6;
        } else if (TextUtils.equals(speedUnit, "mps")) {
            newval = val;
        } else if (TextUtils.equals(speedUnit, "kt")) {
            newval = val / 0.51444;
        } else if (TextUtils.equals(speedUnit, "BFT")) {
            // Beaufort scale levels 0 to 17 chosen by upper bounds in m/s. Each bound is
            // inclusive, so 5.4 gives 3 and 5.5 gives 4.
            if (val <= 0.2) {
                newval = 0;
            } else if (val <= 1.5) {
                newval = 1;
            } else if (val <= 3.3) {
                newval = 2;
            } else if (val <= 5.4) {
                newval = 3;
            } else if (val <= 7.9) {
                newval = 4;
            } else if (val <= 10.7) {
                newval = 5;
            } else if (val <= 13.8) {
                newval = 6;
            } else if (val <= 17.1) {
                newval = 7;
            } else if (val <= 20.7) {
                newval = 8;
            } else if (val <= 24.4) {
                newval = 9;
            } else if (val <= 28.4) {
                newval = 10;
            } else if (val <= 32.6) {
                newval = 11;
            } else if (val <= 36.9) {
                newval = 12;
            } else if (val <= 41.4) {
                newval = 13;
            } else if (val <= 46.1) {
                newval = 14;
            } else if (val <= 50.9) {
                newval = 15;
            } else if (val <= 56.0) {
                newval = 16;
            } else if (val > 56.0) {
                newval = 17;
            }
        }
        // Rounds to one decimal: 11.185 becomes Math.round(111.85) = 112, then 11.2. Beaufort
        // levels are whole numbers and pass through unchanged.
        newval = Math.round(newval * 10) / 10.0;
        return (float) newval;
    }

    public static int getSpeedRes(Context context) {
        String speedUnit = getSpeedUnit(context);
        return getSpeedRes(context, speedUnit);
    }

    /**
     * Codes are compared exactly and case matters, so "KPH" or "bft" get RES_NONE.
     */
    public static int getSpeedRes(Context context, String speedUnit) {
        int unitRes = RES_NONE;
        if (TextUtils.equals(speedUnit, "mph")) {
            unitRes = R.string._lib_weatherdata_weatherunit_speed_mph;
        } else if (TextUtils.equals(speedUnit, "kph")) {
            unitRes = R.string._lib_weatherdata_weatherunit_speed_kph;
        } else if (TextUtils.equals(speedUnit, "mps")) {
            unitRes = R.string._lib_weatherdata_weatherunit_speed_mps;
        } else if (TextUtils.equals(speedUnit, "kt")) {
            unitRes = R.string._lib_weatherdata_weatherunit_speed_kt;
        } else if (TextUtils.equals(speedUnit, "BFT")) {
            unitRes = R.string._lib_weatherdata_weatherunit_speed_bft;
        }
        return unitRes;
    }

    public static String getSpeedUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getSpeedUnit();
    }

    /**
     * Accepts either the exact degree text of one of the 16 compass points or its abbreviation. A
     * different spelling of the same angle, such as "22.50" or "360", fails every comparison.
     */
    public static String getDirectionVal(Context context, String direction) {
        String cDirection;

        if (TextUtils.equals(direction, "0") || TextUtils.equals(direction, "N")) {
            cDirection = context.getString(R.string.wind_direction_n);
        } else if (TextUtils.equals(direction, "22.5") || TextUtils.equals(direction, "NNE")) {
            cDirection = context.getString(R.string.wind_direction_nne);
        } else if (TextUtils.equals(direction, "45") || TextUtils.equals(direction, "NE")) {
            cDirection = context.getString(R.string.wind_direction_ne);
        } else if (TextUtils.equals(direction, "67.5") || TextUtils.equals(direction, "ENE")) {
            cDirection = context.getString(R.string.wind_direction_ene);
        } else if (TextUtils.equals(direction, "90") || TextUtils.equals(direction, "E")) {
            cDirection = context.getString(R.string.wind_direction_e);
        } else if (TextUtils.equals(direction, "112.5") || TextUtils.equals(direction, "ESE")) {
            cDirection = context.getString(R.string.wind_direction_ese);
        } else if (TextUtils.equals(direction, "135") || TextUtils.equals(direction, "SE")) {
            cDirection = context.getString(R.string.wind_direction_se);
        } else if (TextUtils.equals(direction, "157.5") || TextUtils.equals(direction, "SSE")) {
            cDirection = context.getString(R.string.wind_direction_sse);
        } else if (TextUtils.equals(direction, "180") || TextUtils.equals(direction, "S")) {
            cDirection = context.getString(R.string.wind_direction_s);
        } else if (TextUtils.equals(direction, "202.5") || TextUtils.equals(direction, "SSW")) {
            cDirection = context.getString(R.string.wind_direction_ssw);
        } else if (TextUtils.equals(direction, "225") || TextUtils.equals(direction, "SW")) {
            cDirection = context.getString(R.string.wind_direction_sw);
        } else if (TextUtils.equals(direction, "247.5") || TextUtils.equals(direction, "WSW")) {
            cDirection = context.getString(R.string.wind_direction_wsw);
        } else if (TextUtils.equals(direction, "270") || TextUtils.equals(direction, "W")) {
            cDirection = context.getString(R.string.wind_direction_w);
        } else if (TextUtils.equals(direction, "292.5") || TextUtils.equals(direction, "WNW")) {
            cDirection = context.getString(R.string.wind_direction_wnw);
        } else if (TextUtils.equals(direction, "315") || TextUtils.equals(direction, "NW")) {
            cDirection = context.getString(R.string.wind_direction_nw);
        } else if (TextUtils.equals(direction, "337.5") || TextUtils.equals(direction, "NNW")) {
            cDirection = context.getString(R.string.wind_direction_nnw);
        } else {
            // Input that matches no point is returned as it came in, including null.
            cDirection = direction;
        }
        return cDirection;
    }

    /**
     * Does the reverse of getDirectionVal, but compares against the localised labels, so it only
     * recognises text that came from those resources in the current locale.
     */
    public static double getDegreeFromDirection(Context context, String direction) {
        if (TextUtils.equals(direction, context.getString(R.string.wind_direction_n))) {
            return 0;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_nne))) {
            return 22.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_ne))) {
            return 45;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_ene))) {
            return 67.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_e))) {
            return 90;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_ese))) {
            return 112.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_se))) {
            return 135;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_sse))) {
            return 157.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_s))) {
            return 180;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_ssw))) {
            return 202.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_sw))) {
            return 225;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_wsw))) {
            return 247.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_w))) {
            return 270;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_wnw))) {
            return 292.5;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_nw))) {
            return 315;
        } else if (TextUtils.equals(direction, context.getString(R.string.wind_direction_nnw))) {
            return 337.5;
        } else {
            // Unrecognised text maps to 0, which callers cannot tell apart from north.
            return 0;
        }
    }

    public static double getDistanceVal(Context context, int distance) {
        String distanceUnit = getDistanceUnit(context);
        return getDistanceVal(context, distance, distanceUnit);
    }

    /**
     * Input is in kilometres. Any code other than "Km" or "m" also returns it unchanged.
     */
    public static double getDistanceVal(Context context, int distance, String distanceUnit) {
        double newdistance = distance;
        if (TextUtils.equals(distanceUnit, "Km")) {
            newdistance = distance;
        } else if (TextUtils.equals(distanceUnit, "m")) {
            // Integer multiplication: 3 km becomes 3000.
            newdistance = distance * 1000;
        }
        return newdistance;
    }

    public static int getDistanceRes(Context context) {
        String unit = getDistanceUnit(context);
        return getDistanceRes(context, unit);
    }

    /**
     * Only the two codes "Km" and "m" have labels. Note the capital K, which differs from the
     * lower-case codes used elsewhere.
     */
    public static int getDistanceRes(Context context, String unit) {
        int unitRes = RES_NONE;
        if (TextUtils.equals(unit, "Km")) {
            unitRes = R.string._lib_weatherdata_weatherunit_distance_km;
        } else if (TextUtils.equals(unit, "m")) {
            unitRes = R.string._lib_weatherdata_weatherunit_distance_m;
        }
        return unitRes;
    }

    public static String getDistanceUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getDistanceUnit();
    }

    public static float getPresVal(Context context, float pres) {
        String presUnit = getPresUnit(context);
        return getPresVal(context, pres, presUnit);
    }

    /**
     * Input is kilopascals, the unit left unchanged below. An unknown code also returns
     * kilopascals, after rounding.
     */
    public static float getPresVal(Context context, float pres, String presUnit) {
        if (TextUtils.equals(presUnit, "bar")) {
            // 1 kPa is 0.01 bar, so 101.325 kPa becomes about 1.013.
            pres = pres * 0.0100f;
        } else if (TextUtils.equals(presUnit, "Pa")) {
            pres = pres * 1000;
        } else if (TextUtils.equals(presUnit, "hPa")) {
            pres = pres * 10;
        } else if (TextUtils.equals(presUnit, "kPa")) {
            pres = pres;
        } else if (TextUtils.equals(presUnit, "atm")) {
            pres = pres * 0.0098f;
        } else if (TextUtils.equals(presUnit, "Torr")) {
            pres = pres * 7.5006f;
        } else if (TextUtils.equals(presUnit, "IN")) {
            pres = pres * 0.2953f;
        } else if (TextUtils.equals(presUnit, "mmHg")) {
            // Converts to pascals first, then divides by the pascals in one millimetre of mercury.
            // 101.325 kPa gives about 760.
            pres = pres * 1000 / 133.322f;
        } else if (TextUtils.equals(presUnit, "mmH2o")) {
            pres = pres * 1000 / 9.80665f;
        }
        // Rounds to three decimals: 101.325 kPa in hPa is 1013.25, which stays 1013.25.
        return Math.round(pres * 1000) / 1000f;
    }

    public static int getPresRes(Context context) {
        String presUnit = getPresUnit(context);
        return getPresRes(context, presUnit);
    }

    public static int getPresRes(Context context, String presUnit) {
        int unitRes = RES_NONE;
        if (TextUtils.equals(presUnit, "bar")) {
            unitRes = R.string._lib_weatherdata_weatherunit_pres_bar;
        } else if (TextUtils.equals(presUnit, "Pa")) {
            unitRes = R.string._lib_weatherdata_weatherunit_pres_pa;
        } else if (TextUtils.equals(presUnit, "hPa")) {
            unitRes = R.string._lib_weatherdata_weatherunit_pres_hpa;
        } else if (TextUtils.equals(presUnit, "kPa")) {
            unitRes = R.string._lib_weatherdata_weatherunit_pres_kpa;
        } else if (TextUtils.equals(presUnit, "atm")) {
            unitRes = R.string._lib_weatherdata_weatherunit_pres_atm;
        } else if (TextUtils.equals(presUnit, "Torr")) {
            unitRes = R.string._lib_weatherdata_weatherunit_pres_torr;
        } else if (TextUtils.equals(presUnit, "IN")) {
            unitRes = R.string._lib_weatherdata_weatherunit_pres_in;
        } else if (TextUtils.equals(presUnit, "mmHg")) {
            unitRes = R.string._lib_weatherdata_weatherunit_pres_mmhg;
        } else if (TextUtils.equals(presUnit, "mmH2o")) {
            unitRes = R.string._lib_weatherdata_weatherunit_pres_mmh2o;
        }
        return unitRes;
    }

    public static String getPresUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getPresUnit();
    }

    /**
     * Converts with the precipitation unit currently stored in WeatherDataUnitManager.
     */
    public static double getPrecVal(Context context, int prec) {
        String precUnit = getPrecUnit(context);
        return getPrecVal(context, prec, precUnit);
    }

    /**
     * Input is whole millimetres. Any code other than "in" leaves the number as it is.
     */
    public static double getPrecVal(Context context, int prec, String unit) {
        double newprec;
        if (TextUtils.equals(unit, "mm")) {
            newprec = prec;
        } else if (TextUtils.equals(unit, "in")) {
            newprec = prec * 0.0393701;
        } else {
            newprec = prec;
        }
        // Rounds to two decimals: 10 mm in inches is 0.393701, Math.round(39.3701) = 39, so the
        // result is 0.39.
        newprec = Math.round(newprec * 100) / 100.0;
        return newprec;
    }

    public static int getPrecRes(Context context) {
        String unit = getPrecUnit(context);
        return getPrecRes(context, unit);
    }

    public static int getPrecRes(Context context, String unit) {
        int unitRes = RES_NONE;
        if (TextUtils.equals(unit, "mm")) {
            unitRes = R.string._lib_weatherdata_weatherunit_prec_mm;
        } else if (TextUtils.equals(unit, "in")) {
            unitRes = R.string._lib_weatherdata_weatherunit_prec_in;
        }
        return unitRes;
    }

    public static String getPrecUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getPrecUnit();
    }

    public static int getTempVal(Context context, int temp) {
        String tempUnit = getTempUnit(context);
        return getTempVal(context, temp, tempUnit);
    }

    /**
     * The first escaped unit uses the Celsius-to-Fahrenheit formula. The second unit and any
     * unknown unit return temp unchanged.
     */
    public static int getTempVal(Context context, int temp, String unit) {
        double newval;
        if (TextUtils.equals(unit, "\u2109")) {
            newval = 32 + 1.8 * temp;
        } else if (TextUtils.equals(unit, "\u2103")) {
            newval = temp;
        } else {
            newval = temp;
        }
        // The cast truncates toward zero rather than rounding: 21 gives 69.8 and then 69, and -18
        // gives -0.4 and then 0.
        return (int) newval;
    }

    public static int getTempRes(Context context) {
        String unit = getTempUnit(context);
        return getTempRes(context, unit);
    }

    /**
     * The unit must be one of the same two escaped symbols that getTempVal checks. Anything else,
     * including null, gets RES_NONE.
     */
    public static int getTempRes(Context context, String unit) {
        int unitRes = RES_NONE;
        if (TextUtils.equals(unit, "\u2109")) {
            unitRes = R.string._lib_weatherdata_weatherunit_temp_f;
        } else if (TextUtils.equals(unit, "\u2103")) {
            unitRes = R.string._lib_weatherdata_weatherunit_temp_c;
        }
        return unitRes;
    }

    public static String getTempUnit(Context context) {
        return WeatherDataUnitManager.getInstance().getTempUnit();
    }

    public static int getClockRes(Context context) {
        String clock = getClock(context);
        return getClockRes(context, clock);
    }

    /**
     * The stored clock setting is compared as exact text against three fixed escaped labels, not
     * short codes. Any other value gets RES_NONE.
     */
    public static int getClockRes(Context context, String clock) {
        int unitRes = RES_NONE;
        if (TextUtils.equals(clock, "12\u5c0f\u65f6\u5236")) {
            unitRes = R.string._lib_weatherdata_weatherunit_clock_12;
        } else if (TextUtils.equals(clock, "24\u5c0f\u65f6\u5236")) {
            unitRes = R.string._lib_weatherdata_weatherunit_clock_24;
        } else if (TextUtils.equals(clock, "\u8ddf\u968f\u7cfb\u7edf")) {
            unitRes = R.string._lib_weatherdata_weatherunit_clock_auto;
        }
        return unitRes;
    }

    /**
     * Returns the clock setting in the same form getClockRes expects; the context argument is not
     * used.
     */
    public static String getClock(Context context) {
        return WeatherDataUnitManager.getInstance().getClockUnit();
    }
}
