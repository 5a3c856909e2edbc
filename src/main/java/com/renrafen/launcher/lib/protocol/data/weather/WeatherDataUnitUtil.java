/*
 * Turns raw weather readings into display values and picks the string resource that labels each
 * unit. Every method is static and stateless, and each one picks its conversion by an exact,
 * case-sensitive match on a unit key such as "mps", "hPa" or "℃". Readings come in as metres per
 * second, kilopascals, millimetres, kilometres and degrees Celsius. A value method and its
 * resource method take the same keys, so one key gives both the number and its label. Wind
 * direction codes become localized compass labels, and those labels can be turned back into
 * degrees. Elapsed time becomes a "last updated" phrase.
 */
package com.renrafen.launcher.lib.protocol.data.weather;

import android.content.Context;
import android.text.TextUtils;

public class WeatherDataUnitUtil {
    /**
     * Returned by the resource getters when the key matches nothing. Android resource ids are
     * never 0, so callers can test against it.
     */
    public static final int RES_NONE = 0;
    /**
     * Durations are in seconds, not milliseconds. A month is taken as 30 days, so ONE_YEAR is 360
     * days, or 31,104,000 s.
     */
    public static final long ONE_MINUTE = 60;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long ONE_MONTH = 30 * ONE_DAY;
    public static final long ONE_YEAR = 12 * ONE_MONTH;

    /**
     * lastUpdateTime is an epoch time in milliseconds. The elapsed time is cut to whole seconds
     * and placed in the largest unit it reaches. For example, 7,500 s falls between ONE_HOUR and
     * ONE_DAY, giving a count of 2 hours. A timestamp in the future makes the elapsed time
     * negative, so it takes the first branch. At ONE_YEAR or more, no branch matches and the
     * single space is returned.
     */
    public static String getLastUpateTime(Context context, long lastUpdateTime){
        String lastUpdateTimeStr = " ";
        long timeLast = (System.currentTimeMillis() - lastUpdateTime) / 1000;
        if(timeLast < ONE_MINUTE){
            lastUpdateTimeStr = context.getString(R.string.update_within_one_minute);
        } else  if(timeLast >= ONE_MINUTE && timeLast <ONE_HOUR){
            lastUpdateTimeStr = getLastUpdateTimeStr(context, timeLast, R.string.minutes, ONE_MINUTE);
        } else if(timeLast >= ONE_HOUR && timeLast < ONE_DAY){
            lastUpdateTimeStr = getLastUpdateTimeStr(context, timeLast, R.string.hours, ONE_HOUR);
        } else if(timeLast >= ONE_DAY && timeLast < ONE_MONTH){
            lastUpdateTimeStr = getLastUpdateTimeStr(context, timeLast, R.string.days, ONE_DAY);
        } else if(timeLast >= ONE_MONTH && timeLast < ONE_YEAR){
            lastUpdateTimeStr = getLastUpdateTimeStr(context, timeLast, R.string.months, ONE_MONTH);
        }
        return lastUpdateTimeStr;
    }

    /**
     * The count is timeLast / timeUnit in long integer division, so 119 s in minutes gives 1. With
     * a count of 1, a letters-only unit such as "hours" becomes "hour". A unit such as "hour(s)"
     * fails the pattern, and the "(s)" is removed further down instead, so count 3 gives "hours".
     */
    public static String getLastUpdateTimeStr(Context context, long timeLast, int resId, long timeUnit) {
        String unitStr = context.getString(resId);
        // matches() must cover the whole string, so the last character is cut only when the count
        // is 1 and the unit text is ASCII letters only. Text with parentheses, spaces or
        // other scripts is kept whole and left to the "(s)" handling below.
        if(timeLast/timeUnit < 2 && unitStr.matches("^[a-zA-Z]*")){
            unitStr = unitStr.substring(0, unitStr.length() -1);
        }
        // The last_updated text is joined straight to the number, so any space between them must
        // be inside that resource.
        String lastUpdateTimeStr = context.getString(R.string.last_updated) + timeLast/timeUnit + " " + unitStr;
        // singular drops an optional "(s)" suffix, plural keeps the "s" without parentheses
        return timeLast/timeUnit < 2 ? lastUpdateTimeStr.replace("(s)", "")
                : lastUpdateTimeStr.replace("(", "").replace(")", "");
    }

    /**
     * speedMps is in metres per second, and the result is rounded to one decimal place. For 10.0
     * m/s: "kph" gives 36.0, "kt" gives 19.438… and rounds to 19.4, "mph" gives 22.37 and rounds
     * to 22.4, and "BFT" gives level 5. An unknown key returns 0, not the input.
     */
    public static float getSpeedVal(Context context, float speedMps,String unit) {
        double val = 0;
        if(TextUtils.equals(unit,"mps")){
            val = speedMps;
        } else if(TextUtils.equals(unit,"BFT")){
            // Each band's upper bound is inclusive: 0.2 m/s is level 0 and 0.21 is level 1. The
            // levels go up to 17 for anything above 56.0. A NaN speed fails every comparison, so
            // it stays 0.
            if(speedMps <= 0.2) {
                val = 0;
            } else if(speedMps <= 1.5) {
                val = 1;
            } else if(speedMps <= 3.3) {
                val = 2;
            } else if(speedMps <= 5.4) {
                val = 3;
            } else if(speedMps <= 7.9) {
                val = 4;
            } else if(speedMps <= 10.7) {
                val = 5;
            } else if(speedMps <= 13.8) {
                val = 6;
            } else if(speedMps <= 17.1) {
                val = 7;
            } else if(speedMps <= 20.7) {
                val = 8;
            } else if(speedMps <= 24.4) {
                val = 9;
            } else if(speedMps <= 28.4) {
                val = 10;
            } else if(speedMps <= 32.6) {
                val = 11;
            } else if(speedMps <= 36.9) {
                val = 12;
            } else if(speedMps <= 41.4) {
                val = 13;
            } else if(speedMps <= 46.1) {
                val = 14;
            } else if(speedMps <= 50.9) {
                val = 15;
            } else if(speedMps <= 56.0) {
                val = 16;
            } else if(speedMps > 56.0) {
                val = 17;
            }
        } else if(TextUtils.equals(unit,"kph")){
            val = speedMps * 3.6;
        } else if(TextUtils.equals(unit,"kt")){
            val = speedMps / 0.51444;
        } else if(TextUtils.equals(unit,"mph")){
            val = speedMps * 2.237;
        }
        // Math.round returns a long, and it is cast to double before dividing so the tenths are
        // kept. For example, 194.38 rounds to 194 and gives 19.4.
        val = (double) Math.round(val * 10) / 10;
        return (float) val;
    }

    /**
     * Takes the same keys as getSpeedVal, so a speed and its label come from the same key.
     */
    public static int getSpeedRes(Context context, String unit){
        int res = RES_NONE;
        if(TextUtils.equals(unit,"mps")){
            res = R.string._lib_weatherdata_weatherunit_speed_mps;
        } else if(TextUtils.equals(unit,"BFT")){
            res = R.string._lib_weatherdata_weatherunit_speed_bft;
        } else if(TextUtils.equals(unit,"kph")){
            res = R.string._lib_weatherdata_weatherunit_speed_kph;
        } else if(TextUtils.equals(unit,"kt")){
            res = R.string._lib_weatherdata_weatherunit_speed_kt;
        } else if(TextUtils.equals(unit,"mph")){
            res = R.string._lib_weatherdata_weatherunit_speed_mph;
        }
        return res;
    }

    /**
     * Accepts a degree string written exactly as listed, with "45" matching but "45.0" not, or a
     * 16-point compass abbreviation. It returns the localized label for that direction. An
     * unmatched code, null included, is returned unchanged.
     */
    public static String getDirectionVal(Context context, String code) {
        if(TextUtils.equals(code,"0") || TextUtils.equals(code,"N")){
            code = context.getString(R.string.wind_direction_n);
        } else if(TextUtils.equals(code,"22.5") || TextUtils.equals(code,"NNE")){
            code = context.getString(R.string.wind_direction_nne);
        } else if(TextUtils.equals(code,"45") || TextUtils.equals(code,"NE")){
            code = context.getString(R.string.wind_direction_ne);
        } else if(TextUtils.equals(code,"67.5") || TextUtils.equals(code,"ENE")){
            code = context.getString(R.string.wind_direction_ene);
        } else if(TextUtils.equals(code,"90") || TextUtils.equals(code,"E")){
            code = context.getString(R.string.wind_direction_e);
        } else if(TextUtils.equals(code,"112.5") || TextUtils.equals(code,"ESE")){
            code = context.getString(R.string.wind_direction_ese);
        } else if(TextUtils.equals(code,"135") || TextUtils.equals(code,"SE")){
            code = context.getString(R.string.wind_direction_se);
        } else if(TextUtils.equals(code,"157.5") || TextUtils.equals(code,"SSE")){
            code = context.getString(R.string.wind_direction_sse);
        } else if(TextUtils.equals(code,"180") || TextUtils.equals(code,"S")){
            code = context.getString(R.string.wind_direction_s);
        } else if(TextUtils.equals(code,"202.5") || TextUtils.equals(code,"SSW")){
            code = context.getString(R.string.wind_direction_ssw);
        } else if(TextUtils.equals(code,"225") || TextUtils.equals(code,"SW")){
            code = context.getString(R.string.wind_direction_sw);
        } else if(TextUtils.equals(code,"247.5") || TextUtils.equals(code,"WSW")){
            code = context.getString(R.string.wind_direction_wsw);
        } else if(TextUtils.equals(code,"270") || TextUtils.equals(code,"W")){
            code = context.getString(R.string.wind_direction_w);
        } else if(TextUtils.equals(code,"292.5") || TextUtils.equals(code,"WNW")){
            code = context.getString(R.string.wind_direction_wnw);
        } else if(TextUtils.equals(code,"315") || TextUtils.equals(code,"NW")){
            code = context.getString(R.string.wind_direction_nw);
        } else if(TextUtils.equals(code,"337.5") || TextUtils.equals(code,"NNW")){
            code = context.getString(R.string.wind_direction_nnw);
        }
        return code;
    }

    /**
     * Compares against the localized labels read at call time, so it reverses getDirectionVal only
     * while the same locale is active. Anything that matches no label gets 0.0, the same as north.
     * Each branch reads its resource again.
     */
    public static double getDegreeFromDirection(Context context, String direction){
        double degree = 0.0;
        if(TextUtils.equals(direction, context.getString(R.string.wind_direction_n))){
            degree = 0.0;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_nne))){
            degree = 22.5;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_ne))){
            degree = 45.0;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_ene))){
            degree = 67.5;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_e))){
            degree = 90.0;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_ese))){
            degree = 112.5;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_se))){
            degree = 135;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_sse))){
            degree = 157.5;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_s))){
            degree = 180.0;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_ssw))){
            degree = 202.5;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_sw))){
            degree = 225.0;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_wsw))){
            degree = 247.5;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_w))){
            degree = 270.0;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_wnw))){
            degree = 292.5;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_nw))){
            degree = 315.0;
        } else if(TextUtils.equals(direction, context.getString(R.string.wind_direction_nnw))){
            degree = 337.5;
        }
        return degree;
    }

    /**
     * distance is in kilometres. "m" multiplies it by 1000 in int arithmetic before the result
     * becomes a double, so 3 gives 3000.0. An unknown key returns the distance as it is. The key
     * "Km" needs the capital K.
     */
    public static double getDistanceVal(Context context, int distance, String unit) {
        double val = distance;
        if(TextUtils.equals(unit,"Km")){
            val = distance;
        } else if(TextUtils.equals(unit,"m")){
            val = distance * 1000;
        }
        return val;
    }

    public static int getDistanceRes(Context context, String unit) {
        int res = RES_NONE;
        if(TextUtils.equals(unit,"Km")){
            res = R.string._lib_weatherdata_weatherunit_distance_km;
        } else if(TextUtils.equals(unit,"m")){
            res = R.string._lib_weatherdata_weatherunit_distance_m;
        }
        return res;
    }

    /**
     * The input is in kilopascals, since "kPa" is returned unchanged. For 101.325: "hPa" gives
     * 1013.25, "Pa" gives 101325.0, and "mmHg" gives 101325 / 133.322 ≈ 760.0. An unknown key
     * keeps the input, and the result is rounded to three decimals.
     */
    public static float getPresVal(Context context, float pressure, String unit) {
        float val = pressure;
        if(TextUtils.equals(unit,"hPa")){
            val = pressure * 10;
        } else if(TextUtils.equals(unit,"kPa")){
            val= pressure;
        } else if(TextUtils.equals(unit,"Pa")){
            val = pressure * 1000;
        } else if(TextUtils.equals(unit,"bar")){
            val = pressure * 0.01f;
        } else if(TextUtils.equals(unit,"mmHg")){
            val = pressure * 1000 / 133.322f;
        } else if(TextUtils.equals(unit,"mmH2o")){
            val = pressure * 1000 / 9.80665f;
        } else if(TextUtils.equals(unit,"IN")){
            val = pressure * 0.2953f;
        } else if(TextUtils.equals(unit,"Torr")){
            val = pressure * 7.5006f;
        } else if(TextUtils.equals(unit,"atm")){
            val = pressure * 0.0098f;
        }
        // Math.round(float) returns an int, and it is cast to float before dividing so the
        // thousandths are kept. For example, 1013.25 × 1000 becomes 1013250, then 1013.25.
        val = (float) (Math.round(val * 1000)) / 1000;
        return val;
    }

    /**
     * Takes the same keys as getPresVal. "mmH2o" and "IN" must match exactly, case included.
     */
    public static int getPresRes(Context context, String unit) {
        int res = RES_NONE;
        if(TextUtils.equals(unit,"hPa")){
            res = R.string._lib_weatherdata_weatherunit_pres_hpa;
        } else if(TextUtils.equals(unit,"kPa")){
            res = R.string._lib_weatherdata_weatherunit_pres_kpa;
        } else if(TextUtils.equals(unit,"Pa")){
            res = R.string._lib_weatherdata_weatherunit_pres_pa;
        } else if(TextUtils.equals(unit,"bar")){
            res = R.string._lib_weatherdata_weatherunit_pres_bar;
        } else if(TextUtils.equals(unit,"mmHg")){
            res = R.string._lib_weatherdata_weatherunit_pres_mmhg;
        } else if(TextUtils.equals(unit,"mmH2o")){
            res = R.string._lib_weatherdata_weatherunit_pres_mmh2o;
        } else if(TextUtils.equals(unit,"IN")){
            res = R.string._lib_weatherdata_weatherunit_pres_in;
        } else if(TextUtils.equals(unit,"Torr")){
            res = R.string._lib_weatherdata_weatherunit_pres_torr;
        } else if(TextUtils.equals(unit,"atm")) {
            res = R.string._lib_weatherdata_weatherunit_pres_atm;
        }
        return res;
    }

    /**
     * precipitation is in whole millimetres. For "in", 25 mm gives 0.9842525, which scales to
     * 98.42525, rounds to 98 and ends as 0.98. Millimetre values are whole numbers, so rounding to
     * two decimals leaves them unchanged.
     */
    public static double getPrecVal(Context context, int precipitation, String unit) {
        double val = precipitation;
        if(TextUtils.equals(unit,"mm")){
            val = precipitation;
        } else if(TextUtils.equals(unit,"in")){
            val = precipitation * 0.0393701;
        }
        val = (double) (Math.round(val * 100)) / 100;
        return val;
    }

    public static int getPrecRes(Context context, String unit) {
        int res = RES_NONE;
        if(TextUtils.equals(unit,"mm")){
            res = R.string._lib_weatherdata_weatherunit_prec_mm;
        } else if(TextUtils.equals(unit,"in")){
            res = R.string._lib_weatherdata_weatherunit_prec_in;
        }
        return res;
    }

    /**
     * The input is whole degrees Celsius. The cast to int cuts the Fahrenheit result toward zero
     * rather than rounding it. For example, 21 gives 69.8 and returns 69, and -21 gives -5.8 and
     * returns -5.
     */
    public static int getTempVal(Context context, int temperature,String unit) {
        int val = temperature;
        if(TextUtils.equals(unit,"℃")){
            val = temperature;
        } else if(TextUtils.equals(unit,"℉")){
            val = (int) (temperature * 1.8 + 32);
        }
        return val;
    }

    /**
     * The keys are the single-character Celsius and Fahrenheit signs. A degree sign followed by
     * the letter C or F will not match.
     */
    public static int getTempRes(Context context, String unit) {
        int res = RES_NONE;
        if(TextUtils.equals(unit,"℃")){
            res = R.string._lib_weatherdata_weatherunit_temp_c;
        } else if(TextUtils.equals(unit,"℉")){
            res = R.string._lib_weatherdata_weatherunit_temp_f;
        }
        return res;
    }

    /**
     * True only for an exact match with one fixed label. Any other string, null included, means
     * 12-hour.
     */
    public static boolean isClock24(Context context, String timeFormat) {
        return TextUtils.equals(timeFormat, "24小时制");
    }

    /**
     * Never returns RES_NONE: any false input picks the 12-hour label.
     */
    public static int getClockRes(Context context, boolean clock24) {
        int res = RES_NONE;
        if(clock24){
            res = R.string._lib_weatherdata_weatherunit_clock_24;
        } else {
            res = R.string._lib_weatherdata_weatherunit_clock_12;
        }
        return res;
    }
}
