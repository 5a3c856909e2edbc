/*
 * Time helpers for weather display: relative last-update text, an hour offset since the last
 * update, day-or-night tests and clock formatting. The day-or-night overloads funnel into two
 * workers that compare only the hour of day of a time against the hours of the first forecast
 * day's sunrise and sunset. The Context-only overloads first fetch the current city's weather from
 * SDKContext and answer true when there is none. Clock formatting reads the 24-hour setting from
 * the SDK configuration.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;

import com.renrafen.lib.weatherdata.R;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final long ONE_SECOND = 1000;

    private static final long ONE_MINUTE = ONE_SECOND * 60;

    private static final long ONE_HOUR = ONE_MINUTE * 60;

    private static final long ONE_DAY = ONE_HOUR * 24;

    private static final long ONE_MONTH = ONE_DAY * 30;

    private static final long ONE_YEAR = ONE_DAY * 360;

    /**
     * Returns midnight at the start of today in the device's default time zone, as epoch
     * milliseconds.
     */
    public static long getTodayMills() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Buckets the age of weatherData.updateTime. Under a minute, including a negative age from a
     * future update time, gives the fixed one-minute text. Otherwise the result uses the largest
     * unit the age reaches, with an integer-divided count. Example: 90 minutes is at least
     * ONE_HOUR, so the count is 1 hour. An age of ONE_YEAR or more matches no branch and returns
     * the single space.
     */
    public static String getLastUpdateTime(Context context, WeatherData weatherData) {
        String result  = " ";
        long old = weatherData.updateTime;
        long current = System.currentTimeMillis();
        long offset = current - old;

        if (offset < ONE_MINUTE) {
            result = context.getString(R.string.update_within_one_minute);
        } else if (offset >= ONE_MINUTE && offset < ONE_HOUR) {
            result = getLastUpdateTimeStr(context, offset, R.string.minutes, ONE_MINUTE);
        } else if (offset >= ONE_HOUR && offset < ONE_DAY) {
            result = getLastUpdateTimeStr(context, offset, R.string.hours, ONE_HOUR);
        } else if (offset >= ONE_DAY && offset < ONE_MONTH) {
            result = getLastUpdateTimeStr(context, offset, R.string.days, ONE_DAY);
        } else if (offset >= ONE_MONTH && offset < ONE_YEAR) {
            result = getLastUpdateTimeStr(context, offset, R.string.months, ONE_MONTH);
        }
        return result;
    }

    /**
     * A unit text made only of ASCII letters loses its last character when the count is below 2.
     * For a text like "hour(s)", a count of 1 gives "hour" and a count of 3 gives "hours".
     */
    private static String getLastUpdateTimeStr(Context context, long offset, int stringID,
            long time) {
        String str = context.getString(stringID);
        if (offset/time < 2 && str.matches("^[a-zA-Z]*")) {
            str = str.substring(0, str.length() - 1);
        }
        // The replacements run on the whole text, prefix included. A unit holding "(s)", such as
        // "hour(s)", fails the letters-only test and is handled here instead. A count of 1 drops
        // "(s)", and a count of 3 keeps the "s" by dropping only the parentheses.
        String result = context.getString(R.string.last_updated)+(offset/time) + " " +str;
        if(offset/time < 2){
            result =  result.replace("(s)", "");
        } else {
            result =  result.replace("(", "");
            result =  result.replace(")", "");
        }
        return result;
    }

    private static long toSeconds(long date) {
        return date / 1000;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60;
    }

    private static long toDays(long date) {
        return toHours(date) / 24;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30;
    }

    private static long toYears(long date) {
        return toMonths(date) / 365;
    }

    public static int getHourOffset(WeatherData weatherData) {
        long old = weatherData.updateTime;
        long current = System.currentTimeMillis();
        // Whole hours since the update, clamped to 0..23. Example: 5.5 hours gives 5, 30 hours
        // gives 23, and a future update time gives 0.
        int offset = (int) ((current - old)/ONE_HOUR);
        return offset > 23 ? 23 : (offset <= 0 ? 0 : offset);
    }

    public static boolean isLight(Context context, long nowTimeMills) {
        CityWeather cityWeather = SDKContext.getInstance().getCityWeatherManager().getCurrentCityWeatherSync();
        return cityWeather == null ? true : isLight(context, cityWeather.weatherData, nowTimeMills);
    }

    public static boolean isLight(Context context, WeatherData weatherData) {
        if (weatherData == null) {
            return true;
        } else {
            // Only the hour of the observation time matters downstream. When the text does not
            // parse as HH:mm, the current time is used instead.
            String time = weatherData.currentConditions.observationTime;
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date date = sdf1.parse(time, new ParsePosition(0));
            long realTime = date == null ? System.currentTimeMillis() : date.getTime();

            return isLight(context, weatherData, realTime);
        }
    }

    public static boolean isLight(Context context) {
        CityWeather cityWeather =  SDKContext.getInstance().getCityWeatherManager().getCurrentCityWeatherSync();
        return cityWeather == null ? true : isLight(context, cityWeather.weatherData);
    }

    public static boolean isLight(Context context, WeatherData weatherData, String currentTime) {
        boolean result = true;
        if (weatherData != null) {
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", Locale.US);
            // An unparsable currentTime gives null here, and the current time is used instead.
            Date date = sdf1.parse(currentTime, new ParsePosition(0));
            long nowTimeMills = date == null ? System.currentTimeMillis() : date.getTime();
            try {
                Calendar nowTime = Calendar.getInstance();
                nowTime.setTimeInMillis(nowTimeMills);

                Calendar sunriseCal = Calendar.getInstance();
                Calendar sunsetCal = Calendar.getInstance();
                sunriseCal.setTime(new Date(weatherData.dayForecast.get(0).localSunriseMills));
                sunsetCal.setTime(new Date(weatherData.dayForecast.get(0).localSunsetMills));

                // Both ends are inclusive and only hours are compared. With sunrise 06:40 and
                // sunset 18:20, both 06:05 and 18:55 count as light, but 19:00 does not.
                if (nowTime.get(Calendar.HOUR_OF_DAY) >= sunriseCal.get(Calendar.HOUR_OF_DAY)
                        && nowTime.get(Calendar.HOUR_OF_DAY) <= sunsetCal.get(Calendar.HOUR_OF_DAY)) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                // Any exception, for example from an empty dayForecast list, reports night (false)
                // instead of the day default.
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Uses the same hour test as the String overload, but against the first forecast day's
     * sunriseMills and sunsetMills fields and a caller-given time.
     */
    public static boolean isLight(Context context, WeatherData weatherData, long nowTimeMills) {
        boolean result = true;
        if (weatherData != null) {
            try {
                Calendar nowTime = Calendar.getInstance();
                nowTime.setTimeInMillis(nowTimeMills);

                Calendar sunriseCal = Calendar.getInstance();
                Calendar sunsetCal = Calendar.getInstance();
                sunriseCal.setTime(new Date(weatherData.dayForecast.get(0).sunriseMills));
                sunsetCal.setTime(new Date(weatherData.dayForecast.get(0).sunsetMills));

                if (nowTime.get(Calendar.HOUR_OF_DAY) >= sunriseCal.get(Calendar.HOUR_OF_DAY)
                        && nowTime.get(Calendar.HOUR_OF_DAY) <= sunsetCal.get(Calendar.HOUR_OF_DAY)) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * it will read settings to show 12H or 24H
     * 
     * @param isCheckAMepm
     *            : whether the 12H clock shows AM/PM
     * @param timeMills
     *            time in milliseconds
     */
    public static String getClockOnFormatString(Context context, boolean isCheckAMepm,
            long timeMills) {
        String formatStr = "hh:mm";

        // The 24-hour choice comes from the SDK configuration; isCheckAMepm only matters in
        // 12-hour mode, where it adds the am/pm marker.
        boolean is24Clock = SDKContext.getInstance().getWeatherConfig()
                .isClock24Unit();
        if (is24Clock) {
            formatStr = "HH:mm";
        } else {
            if (isCheckAMepm) {
                formatStr = "hh:mm a";
            } else {
                formatStr = "hh:mm";
            }
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat(formatStr, Locale.getDefault());
        return sdf2.format(new Date(timeMills));
    }

    public static String formatTime(long timeMills, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, so the
        // long is boxed and formatted directly.
        return sdf.format(timeMills);
    }
}
