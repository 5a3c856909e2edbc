/*
 * Turns weather responses into WeatherData objects. creatorData sends XML from one source family
 * to parseByACCU and sends JSON from every other source to parseByAmber. Both parsers fill current
 * conditions, hourly forecasts and daily forecasts. Each forecast time becomes three epoch values
 * through shared helpers: a GMT-based value from format2GmtMills, a city-local value from
 * computeLocalMills and a device-relative value from computeMills. The XML path rewrites 12-hour
 * clock text and MM/dd/yyyy dates into the HH:mm and yyyy-MM-dd forms the JSON path already uses,
 * so the same time helpers accept both. Separate public methods add air-quality JSON to an
 * existing WeatherData and map wind direction codes to localized text.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import com.renrafen.lib.tools.MD5Util;
import com.renrafen.lib.weatherdata.R;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.utils.Preferences;
import com.renrafen.lib.weatherdata.utils.WarningUtil;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds only static methods. The one static field is a shared GMT zone; every SimpleDateFormat is
 * created inside a call rather than stored.
 */
public class WeatherDataFactory {

    /**
     * Set on the formatters that feed format2GmtMills and paresTimeToAmber, so text is read as GMT
     * wall-clock time whatever the device zone is; the city and device offsets are then applied by
     * hand.
     */
    private static TimeZone GMT_TIME_ZONE = TimeZone.getTimeZone("GMT");


    /**
     * Picks the parser only from dataSource. Both ACCU constants mean the string is XML; any other
     * value, including an unknown one, is treated as JSON. lId is used only on the JSON path,
     * where a positive value stops the location id and coordinates from being filled. Either
     * branch can return null when parsing fails.
     */
    public static WeatherData creatorData(Context context, CityData city, int dataSource, long lId, String jsonData) {
        if (dataSource == WeatherDataSource.ACCU_WEATHER_DATA || dataSource == WeatherDataSource.ACCU_WEATHER_DATA_ANOTHER) {
            return parseByACCU(context, city, jsonData);
        } else {
            return parseByAmber(context, city, lId, jsonData);
        }
    }

    /**
     * This reads XML. Boolean flags record which element the parser is
     * inside, and the same tag name fills different targets depending on those flags. Any
     * exception, such as a malformed number or broken XML, discards everything and returns null.
     */
    private static WeatherData parseByACCU(Context context, CityData city, String xmlData) {
        ByteArrayInputStream inStream = new ByteArrayInputStream(xmlData.getBytes());
        if (inStream == null) {
            return null;
        }

        WeatherData weatherData = new WeatherData(context);
        // updateTime records when parsing happened, not any time carried in the feed.
        weatherData.updateTime = System.currentTimeMillis();
        XmlPullParser m_xmlParse = Xml.newPullParser();
        try {
            int currentEvent;
            boolean forecast_item = false;
            boolean currentconditions_item = false;

            // Used only to build day.dayCode: the obsdate text is parsed with longFormat and
            // written out again as a short weekday name in the default locale.
            SimpleDateFormat shortFormat = new SimpleDateFormat("EEE");
            SimpleDateFormat longFormat = new SimpleDateFormat("MM/dd/yyyy");
            boolean local_item = false;
            boolean hourly_item = false;
            boolean hour_item = false;
            boolean day_item = false;
            boolean daytime_item = false;
            boolean nighttime_item = false;
            // The day or hour being filled. It is created on its start tag, then added to its list
            // and reset to null on its end tag, so null means no such element is open.
            WeatherData.Hour hour = null;
            WeatherData.Day day = null;
            // Taken from currentGmtOffset and copied into each day and hour as it is built, so the
            // local element must come before the forecast for those offsets to be non-zero.
            long gmtOffSet = 0;
            // The bytes are read as UTF-8.
            m_xmlParse.setInput(inStream, "UTF-8");
            currentEvent = m_xmlParse.getEventType();
            // Pulls one event at a time. A nextText call inside a case moves the parser to that
            // element's end tag, and the next call at the bottom then moves past it.
            while (currentEvent != XmlPullParser.END_DOCUMENT) {
                switch (currentEvent) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String startTag = m_xmlParse.getName();
                        // Unmatched tags, tags with empty cases and matched tags outside the state
                        // that uses them are all skipped without reading their text.
                        switch (startTag) {
                            case "local":
                                local_item = true;
                                break;
                            case "currentconditions":
                                currentconditions_item = true;
                                break;
                            case "observationtime":
                                if (currentconditions_item) {
                                    // paresTime2Hm turns 12-hour text such as 7:30 PM into 19:30.
                                    weatherData.currentConditions.observationTime = paresTime2Hm(context, m_xmlParse.nextText());
                                }
                                break;
                            case "temperature":
                                if (currentconditions_item) {
                                    weatherData.currentConditions.temperature = Integer.parseInt(m_xmlParse.nextText());
                                }
                                if (hour_item && hour != null) {
                                    hour.temperature = Integer.parseInt(m_xmlParse.nextText());
                                }
                                break;
                            case "realfeel":
                                if (currentconditions_item) {
                                    weatherData.currentConditions.realFeel = Integer.parseInt(m_xmlParse.nextText());
                                }
                                if (hour_item && hour != null) {
                                    hour.realFeel = Integer.parseInt(m_xmlParse.nextText());
                                }
                                break;
                            case "apparenttemp":
                                break;
                            case "windchill":
                                break;
                            case "weathertext":
                                if (currentconditions_item) {
                                    weatherData.currentConditions.weatherText = m_xmlParse.nextText();
                                }
                                break;
                            case "weathericon":
                                if (currentconditions_item) {
                                    weatherData.currentConditions.weatherIcon = Integer.parseInt(m_xmlParse.nextText());
                                }
                                if (day_item && daytime_item && day != null) {
                                    day.dayTime.weatherIcon = Integer.parseInt(m_xmlParse.nextText());
                                }
                                if (day_item && nighttime_item && day != null) {
                                    day.nightTime.weatherIcon = Integer.parseInt(m_xmlParse.nextText());
                                }
                                if (hour_item && hour != null) {
                                    hour.weatherIcon = Integer.parseInt(m_xmlParse.nextText());
                                }
                                break;
                            case "windspeed":
                                if (currentconditions_item) {
                                    // The raw number is multiplied by 0.27778F, so 36 becomes
                                    // about 10.0. The daytime, nighttime and hourly wind speeds
                                    // below use the same factor.
                                    weatherData.currentConditions.windSpeed = Float
                                            .parseFloat(m_xmlParse.nextText()) * 0.27778F;
                                }
                                if (day_item && daytime_item && day != null) {
                                    day.dayTime.windSpeed = Float
                                            .parseFloat(m_xmlParse.nextText()) * 0.27778F;
                                }
                                if (day_item && nighttime_item && day != null) {
                                    day.nightTime.windSpeed = Float
                                            .parseFloat(m_xmlParse.nextText()) * 0.27778F;
                                }
                                if (hour_item && hour != null) {
                                    hour.windSpeed = Float.parseFloat(m_xmlParse.nextText()) * 0.27778F;
                                }
                                break;
                            case "windgusts":
                                if (currentconditions_item) {
                                    weatherData.currentConditions.windGusts = Integer.parseInt(m_xmlParse.nextText());
                                }
                                break;
                            case "winddirection":
                                if (currentconditions_item) {
                                    weatherData.currentConditions.windDirection = m_xmlParse.nextText();
                                }
                                if (day_item && daytime_item && day != null) {
                                    day.dayTime.windDirection = m_xmlParse.nextText();
                                }
                                if (day_item && nighttime_item && day != null) {
                                    day.nightTime.windDirection = m_xmlParse.nextText();
                                }
                                if (hour_item && hour != null) {
                                    hour.windDirection = m_xmlParse.nextText();
                                }
                                break;
                            case "visibility":
                                if (currentconditions_item) {
                                    weatherData.currentConditions.visibility = Float.parseFloat(m_xmlParse.nextText());
                                }
                                break;
                            // Inside current conditions the value goes to precipitationOverSix;
                            // inside an hour it goes to precipitation.
                            case "precip":
                                if (currentconditions_item) {
                                    weatherData.currentConditions.precipitationOverSix = Float.parseFloat(m_xmlParse.nextText());
                                }

                                if (hour_item && hour != null) {
                                    hour.precipitation = Float.parseFloat(m_xmlParse.nextText());
                                }
                                break;
                            case "realfeellow":
                                break;
                            case "realfeelhigh":
                                break;
                            case "uvindex":
                                if (currentconditions_item) {
                                    weatherData.currentConditions.uvIndex = m_xmlParse.nextText();
                                }
                                break;
                            case "dewpoint":
                                if (currentconditions_item) {
                                    weatherData.currentConditions.dewPoint = Integer.parseInt(m_xmlParse.nextText());
                                }
                                break;
                            case "cloudcover":
                                if (currentconditions_item) {
                                    // The percent sign is stripped before parsing, so 75% becomes
                                    // 75. Humidity below keeps its text form with the sign
                                    // removed.
                                    weatherData.currentConditions.cloud = Integer.parseInt(m_xmlParse.nextText().replaceAll("%", ""));
                                }
                                break;
                            case "humidity":
                                if (currentconditions_item) {
                                    weatherData.currentConditions.humidity = m_xmlParse.nextText().replace("%", "");
                                }
                                break;
                            case "pressure":
                                if (currentconditions_item) {
                                    weatherData.currentConditions.pressure = Integer.parseInt(m_xmlParse.nextText());
                                }
                                break;
                            case "currentGmtOffset":
                                if (local_item) {
                                    // Hours become milliseconds: 8 gives 8 * 60 * 60 * 1000 =
                                    // 28,800,000. The 60L literal keeps the product in long
                                    // arithmetic. The value goes both to the result and to
                                    // gmtOffSet for the days and hours that follow.
                                    gmtOffSet = weatherData.gmtOffsetMills = Integer.parseInt(m_xmlParse.nextText()) * 60L * 60 * 1000;
                                }
                                break;
                            case "forecast":
                                forecast_item = true;
                                break;
                            case "day":
                                if (forecast_item) {
                                    // A day element counts only inside forecast; a day tag
                                    // anywhere else is ignored.
                                    day = new WeatherData.Day(context);
                                    day_item = true;
                                }
                                break;
                            case "daycode":
                                break;
                            case "obsdate":
                                if (day_item && day != null) {
                                    String obDateString = m_xmlParse.nextText();
                                    // Inside a day, obsdate becomes yyyy-MM-dd with no time part,
                                    // which is the form date2GmtMills reads. dayCode is derived
                                    // from the same text. A date that fails to parse leaves
                                    // dayCode unset and lets parsing go on.
                                    day.observationTime = paresTimeToAmber(context, obDateString, null);
                                    day.gmtOffsetMills = gmtOffSet;
                                    try {
                                        day.dayCode = shortFormat.format(longFormat.parse(obDateString).getTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // The epoch values are derived in order: gmtMills first, then
                                    // the local and device-relative values from it, so this order
                                    // must stay.
                                    day.gmtMills = date2GmtMills(day.observationTime, day.gmtOffsetMills);
                                    day.localMills = computeLocalMills(day.gmtMills, day.gmtOffsetMills);
                                    day.mills = computeMills(day.gmtMills, day.gmtOffsetMills);
                                }
                                if (hour_item && hour != null) {
                                    // Inside an hour, the hour's own time is appended to the date,
                                    // for example T19:30, so dateTime2GmtMills can read it. This
                                    // relies on hour.time having been set from the hour tag's
                                    // attribute.
                                    hour.observationTime = paresTimeToAmber(context, m_xmlParse.nextText(), hour.time);
                                    hour.gmtMills = dateTime2GmtMills(hour.observationTime, hour.gmtOffsetMills);
                                    hour.localMills = computeLocalMills(hour.gmtMills, hour.gmtOffsetMills);
                                    hour.mills = computeMills(hour.gmtMills, hour.gmtOffsetMills);
                                }
                                break;
                            case "sunrise":
                                if (day_item && day != null) {
                                    day.sunRise = paresTime2Hm(context, m_xmlParse.nextText());

                                    // The date from obsdate is joined with the converted time, so
                                    // obsdate must come before sunrise within a day. Otherwise
                                    // observationTime is null, the joined text starts with "null"
                                    // and fails to parse, and the result is 0. Sunset below
                                    // follows the same rule.
                                    day.gmtSunriseMills = dateTime2GmtMills(day.observationTime + "T" + day.sunRise, day.gmtOffsetMills);
                                    day.localSunriseMills = computeLocalMills(day.gmtSunriseMills, day.gmtOffsetMills);
                                    day.sunriseMills = computeMills(day.gmtSunriseMills, day.gmtOffsetMills);
                                }
                                break;
                            case "sunset":
                                if (day_item && day != null) {
                                    day.sunSet = paresTime2Hm(context, m_xmlParse.nextText());

                                    day.gmtSunsetMills = dateTime2GmtMills(day.observationTime + "T" + day.sunSet, day.gmtOffsetMills);
                                    day.localSunsetMills = computeLocalMills(day.gmtSunsetMills, day.gmtOffsetMills);
                                    day.sunsetMills = computeMills(day.gmtSunsetMills, day.gmtOffsetMills);
                                }
                                break;
                            case "daytime":
                                // daytime and nighttime only switch flags. Their children pick a
                                // half through day_item together with one of these flags.
                                daytime_item = true;
                                break;
                            case "nighttime":
                                nighttime_item = true;
                                break;
                            case "txtlong":
                                break;
                            case "txtshort":
                                if (day_item && daytime_item && day != null) {
                                    day.dayTime.txtShort = m_xmlParse.nextText();
                                }

                                if (day_item && nighttime_item && day != null) {
                                    day.nightTime.txtShort = m_xmlParse.nextText();
                                }
                                if (hour_item && hour != null) {
                                    hour.txtShort = m_xmlParse.nextText();
                                }

                                break;
                            case "lowtemperature":
                                if (day_item && daytime_item && day != null) {
                                    day.dayTime.lowTemperature = Integer.parseInt(m_xmlParse.nextText());
                                }
                                if (day_item && nighttime_item && day != null) {
                                    day.nightTime.lowTemperature = Integer.parseInt(m_xmlParse.nextText());
                                }
                                break;
                            case "hightemperature":
                                if (day_item && daytime_item && day != null) {
                                    day.dayTime.highTemperature = Integer.parseInt(m_xmlParse.nextText());
                                }
                                if (day_item && nighttime_item && day != null) {
                                    day.nightTime.highTemperature = Integer.parseInt(m_xmlParse.nextText());
                                }
                                break;
                            case "hourly":
                                // hourly counts only inside forecast, and hour counts only inside
                                // hourly.
                                if (forecast_item) {
                                    hourly_item = true;
                                }
                                break;
                            case "hour":
                                if (hourly_item) {
                                    hour = new WeatherData.Hour(context);
                                    hour.gmtOffsetMills = gmtOffSet;
                                    // The hour's time comes from the tag's first attribute, read
                                    // by position. It is normalised to HH:mm before any child
                                    // obsdate uses it.
                                    hour.time = paresTime2Hm(context, m_xmlParse.getAttributeValue(0));
                                    hour_item = true;
                                }
                                break;
                            case "precipamount":
                                break;
                            case "rainamount":
                                break;
                            case "snowamount":
                                break;
                            case "iceamount":
                                break;
                            case "tstormprob":
                                break;
                            case "maxuv":
                                break;
                            case "windgust":
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = m_xmlParse.getName();
                        // End tags of leaf elements read with nextText never reach this switch,
                        // because nextText has already consumed them and next moves past them.
                        switch (endTag) {
                            case "local":
                                local_item = false;
                                break;
                            case "currentconditions":
                                currentconditions_item = false;
                                break;
                            case "forecast":
                                forecast_item = false;
                                break;
                            case "day":
                                if (forecast_item) {
                                    day_item = false;
                                    if (day != null) {
                                        // Day length is computed at the day's end tag, after both
                                        // sunrise and sunset have been read; it is -999 when
                                        // either is missing.
                                        day.dayLength = paresTimeLenghtAccu(context, day.sunRise, day.sunSet);
                                        // Only a day opened inside forecast is added. Resetting to
                                        // null lets the next day tag start fresh.
                                        weatherData.dayForecast.add(day);
                                        day = null;
                                    }
                                }
                                break;
                            case "hourly":
                                if (forecast_item) {
                                    hourly_item = false;
                                }
                                break;
                            case "hour":
                                if (hourly_item) {
                                    hour_item = false;
                                    if (hour != null) {
                                        weatherData.hourForecast.add(hour);
                                        hour = null;
                                    }
                                }
                                break;
                            case "daytime":
                                if (day_item) {
                                    daytime_item = false;
                                }
                                break;
                            case "nighttime":
                                if (day_item) {
                                    nighttime_item = false;
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
                currentEvent = m_xmlParse.next();
            }
            // canUse is set only after the whole document has been read without an exception; a
            // failure replaces the result with null instead.
            weatherData.canUse = true;
        } catch (Exception e) {
            weatherData = null;
        }

        return weatherData;
    }

    /** 转换时间 MM/dd/yyyy => yyyy-MM-dd[THH:mm] */
    private static String paresTimeToAmber(Context context, String accuTime, String hourTime) {
        // Stays null for empty input, and the time helpers treat null as empty and return 0.
        String time = null;
        if (!TextUtils.isEmpty(accuTime)) {
            // Both formats use Locale.US and the GMT zone, so the date is only reshaped and never
            // shifted by the device zone.
            SimpleDateFormat shortFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            shortFormat.setTimeZone(GMT_TIME_ZONE);
            SimpleDateFormat longFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            longFormat.setTimeZone(GMT_TIME_ZONE);
            try {
                time = longFormat.format(shortFormat.parse(accuTime).getTime());
                // With an hourTime of 19:30 the result gains T19:30; a null or empty hourTime
                // leaves the bare date.
                time += (TextUtils.isEmpty(hourTime) ? "" : ("T" + hourTime));
                return time;
            } catch (ParseException e) {
                // A date that cannot be parsed returns null.
                return time;
            }
        }
        return time;
    }

    /**
     * Returns the minutes from start to end, each written as H:mm or HH:mm: 06:10 to 18:40 gives
     * 1120 - 370 = 750. -999 means a missing value or text that does not split into two numbers.
     * An end earlier than the start gives a negative count.
     */
    private static int paresTimeLenghtAccu(Context context, String start, String end) {
        int minute = -999;
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            try {
                String[] startArray = start.split(":");
                String[] endArray = end.split(":");
                int endMinute = Integer.parseInt(endArray[0]) * 60 + Integer.parseInt(endArray[1]);
                int startMinute = Integer.parseInt(startArray[0]) * 60 + Integer.parseInt(startArray[1]);
                minute = endMinute - startMinute;
                return minute;
            } catch (Exception e) {
                return minute;
            }

        } else {
            return minute;
        }
    }

    /** 将 xx:00 XX 转换为 xx:00 */
    private static String paresTime2Hm(Context context, String timeText) {
        // An empty result means empty input or an hour that could not be parsed, because the
        // exception is swallowed before anything is appended.
        String hm = "";
        if (TextUtils.isEmpty(timeText)) {
            return hm;
        }
        try {
            String[] hourArray;
            timeText = timeText.trim().toLowerCase();
            int time_hour = 0;
            // time_hour is an adjustment added to the parsed hour. pm adds 12 except for 12 pm,
            // and 12 am subtracts 12, so 7:30 pm gives 19:30 and 12:15 am gives 00:15.
            if (timeText.endsWith("pm")) {
                if (!timeText.startsWith("12")) {
                    time_hour = 12;
                }
                timeText = timeText.replaceAll("pm", "");
            } else if (timeText.endsWith("am")) {
                if (timeText.startsWith("12")) {
                    time_hour = -12;
                }
                timeText = timeText.replaceAll("am", "");

            }
            timeText = timeText.trim();
            // Without a colon the whole text is the hour, so 9 am gives 09:00. With a colon but
            // nothing after it, as in 9:, the minutes default to 00.
            if (timeText.contains(":")) {
                hourArray = timeText.split(":");

                time_hour += Integer.parseInt(hourArray[0]);
                // Hours below 10 get a leading zero. The minutes are copied as text without
                // checking.
                hm += time_hour < 10 ? "0" + time_hour : time_hour;
                hm += ":";
                if (hourArray.length >= 2) {
                    hm += hourArray[1];
                } else {
                    hm += "00";
                }
            } else {
                time_hour += Integer.parseInt(timeText);
                hm += time_hour < 10 ? "0" + time_hour : time_hour;
                hm += ":00";
            }
        } catch (Exception e1) {
        }
        return hm;
    }

    /**
     * Reads the JSON in a fixed order: current conditions, location offset, hourly forecasts,
     * daily forecasts, then an optional warning. The hourly list must be filled before the daily
     * loop, because the first day's high and low are corrected from it. Returns null for null
     * input, a d_id other than 1, a status other than ok, or a JSONException or
     * NumberFormatException.
     */
    private static WeatherData parseByAmber(Context context, CityData city, long lId, String jsonData) {
        if (jsonData == null) {
            return null;
        }
        WeatherData weatherData = new WeatherData(context);
        weatherData.updateTime = System.currentTimeMillis();
        // canUse stays false until at least one daily forecast has been added. A response with
        // only current or hourly data is still returned, but it is marked unusable.
        weatherData.canUse = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // d_id must be exactly 1. A missing key reads as 0 and rejects the response.
            if (jsonObject.optInt("d_id") != 1) {
                return null;
            }

            // A missing status reads as an empty string and is rejected as well.
            if (!jsonObject.optString("status").equals("ok")) {
                return null;
            }

            JSONObject currentObj = jsonObject.optJSONObject("cc");
            if (currentObj != null) {
                String dt = currentObj.optString("dt");
                // A dt that contains a T keeps only the part after it, the time of day; a dt
                // without a T is stored as it is.
                if (TextUtils.isEmpty(dt) || !dt.contains("T")) {
                    weatherData.currentConditions.observationTime = dt;
                } else {
                    String[] arr = dt.split("T");
                    weatherData.currentConditions.observationTime = arr[1];
                }
                weatherData.currentConditions.station = currentObj.optString("station");
                weatherData.currentConditions.stationDist = currentObj.optInt("dist");
                weatherData.currentConditions.temperature = currentObj.optInt("t");
                weatherData.currentConditions.weatherText = currentObj.optString("s");
                weatherData.currentConditions.weatherIcon = getWeatherIcon(weatherData.currentConditions.weatherText);
                // The UV index is stored as text by appending an empty string to the int.
                weatherData.currentConditions.uvIndex = currentObj.optInt("uv") + "";
                weatherData.currentConditions.realFeel = currentObj.optInt("tf");
                weatherData.currentConditions.windSpeed = (float) currentObj.optDouble("ws");
                weatherData.currentConditions.windDirection = currentObj.optString("wn");
                weatherData.currentConditions.humidity = currentObj.optString("rh");
                // The integer is divided by 10, so 10132 becomes 1013.2. The hourly pressure below
                // uses the same scaling.
                weatherData.currentConditions.pressure = currentObj.optInt("p") / 10f;
                weatherData.currentConditions.visibility = getVisibility(currentObj.optInt("v"));
                weatherData.currentConditions.precipitationOverSix = (float) currentObj.optDouble("pr");
                weatherData.currentConditions.dewPoint = currentObj.optInt("td");
                weatherData.currentConditions.prestend = currentObj.optInt("prestend");
                weatherData.currentConditions.cloud = currentObj.optInt("c");
            }

            JSONObject locationObject = jsonObject.optJSONObject("loc");
            long gmtOffSet = 0;
            if (locationObject != null) {
                // tzoffset is multiplied by 1000, so 3600 becomes 3,600,000. Without a loc object
                // every offset stays 0.
                gmtOffSet = locationObject.optLong("tzoffset") * 1000;
                weatherData.gmtOffsetMills = gmtOffSet;
            }

            // The location id and coordinates are filled only when the caller passed no positive
            // lId. Coordinates from a given city take priority over the response's lat and lon.
            if (locationObject != null && lId <= 0) {
                weatherData.lId.l_id = locationObject.optLong("lid");
                weatherData.lId.lat = city == null ? locationObject.optDouble("lat") : city.lat;
                weatherData.lId.lng = city == null ? locationObject.optDouble("lon") : city.lng;
            }
            JSONArray hourArray = jsonObject.optJSONArray("fch");
            for (int i = 0; hourArray != null && i < hourArray.length(); i++) {
                JSONObject hourObj = hourArray.optJSONObject(i);
                if (hourObj != null) {
                    WeatherData.Hour hour = new WeatherData.Hour(context);
                    String dt = hourObj.optString("dt");
                    hour.observationTime = dt;
                    // time is the text after the first T. With no T, indexOf gives -1, so the
                    // whole dt is kept.
                    hour.time = dt.substring(dt.indexOf("T") + 1, dt.length());

                    hour.gmtOffsetMills = gmtOffSet;
                    // gmtMills is computed from the full dt, and the local and device-relative
                    // values are then computed from it.
                    hour.gmtMills = dateTime2GmtMills(hourObj.optString("dt"), hour.gmtOffsetMills);
                    hour.localMills = computeLocalMills(hour.gmtMills, hour.gmtOffsetMills);
                    hour.mills = computeMills(hour.gmtMills, hour.gmtOffsetMills);

                    hour.temperature = hourObj.optInt("t");
                    // The condition code drives both the short text and the icon; getWeatherIcon
                    // shows how the code is split.
                    hour.forecaCode = hourObj.optString("s");
                    hour.txtShort = hour.forecaCode;
                    hour.weatherIcon = getWeatherIcon(hour.forecaCode);

                    hour.realFeel = hourObj.optInt("tf");
                    hour.precipitation = (float) hourObj.optDouble("pr");
                    hour.windSpeed = (float) hourObj.optDouble("ws");
                    hour.windDirection = hourObj.optString("wn");
                    hour.humidity = hourObj.optInt("rh");
                    hour.pressure = hourObj.optInt("p") / 10f;
                    hour.probabilityOfPrecipitation = hourObj.optInt("pp");

                    // Cloud cover and visibility are copied from current conditions into every
                    // hour, so all hours carry the same values.
                    if (currentObj != null) {
                        hour.cloud = currentObj.optInt("c");
                        hour.visibility = getVisibility(currentObj.optInt("v"));
                    }

                    hour.probabilityOfThunder = hourObj.optInt("tp");
                    hour.dewPoint = hourObj.optInt("td");
                    hour.uvIndex = hourObj.optInt("uv") + "";
                    hour.upt = hourObj.optString("upt");
                    weatherData.hourForecast.add(hour);
                }
            }

            JSONArray dayObjArray = jsonObject.optJSONArray("fcd");
            for (int i = 0; dayObjArray != null && i < dayObjArray.length(); i++) {
                JSONObject dayOb = dayObjArray.optJSONObject(i);
                if (dayOb != null) {
                    WeatherData.Day dayF = new WeatherData.Day(context);
                    // A day's dt is read as yyyy-MM-dd. Text with a trailing time part still
                    // parses, because DateFormat.parse ignores characters after the pattern.
                    String dt = dayOb.optString("dt");

                    dayF.gmtOffsetMills = gmtOffSet;
                    dayF.gmtMills = date2GmtMills(dt, dayF.gmtOffsetMills);
                    dayF.localMills = computeLocalMills(dayF.gmtMills, dayF.gmtOffsetMills);
                    dayF.mills = computeMills(dayF.gmtMills, dayF.gmtOffsetMills);

                    // These formats use the default zone and locale, so dayCode is the local short
                    // weekday name for the date. A failed parse leaves dayCode unset.
                    SimpleDateFormat shortFormat = new SimpleDateFormat("EEE");
                    SimpleDateFormat longFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        dayF.dayCode = shortFormat.format(longFormat.parse(dt).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dayF.observationTime = dt;

                    // One DayOrNightTime object is assigned to both dayTime and nightTime below.
                    // Both halves therefore read the same values, and the first-day correction
                    // shows through both.
                    WeatherData.DayOrNightTime time = new WeatherData.DayOrNightTime(context);
                    time.lowTemperature = dayOb.optInt("tn");
                    time.highTemperature = dayOb.optInt("tx");
                    time.forecaCode = dayOb.optString("s");
                    time.txtShort = time.forecaCode;
                    time.weatherIcon = getWeatherIcon(time.forecaCode);
                    dayF.precipitation = (float) dayOb.optDouble("pr");
                    time.windSpeed = (float) dayOb.optDouble("wsx");
                    time.windDirection = dayOb.optString("wn");
                    dayF.dayTime = time;

                    dayF.nightTime = time;
                    dayF.probabilityOfPrecipitation = dayOb.optInt("pp");
                    dayF.probabilityOfThunder = dayOb.optInt("tp");
                    dayF.sunRise = dayOb.optString("rise");
                    dayF.sunSet = dayOb.optString("set");

                    // Sunrise and sunset join the date, a T and the time, for example T06:10,
                    // before conversion. An empty rise or set leaves a trailing T that fails to
                    // parse and gives 0.
                    dayF.gmtSunriseMills = dateTime2GmtMills(dayF.observationTime + "T" + dayF.sunRise, dayF.gmtOffsetMills);
                    dayF.sunriseMills = computeMills(dayF.gmtSunriseMills, dayF.gmtOffsetMills);
                    dayF.localSunriseMills = computeLocalMills(dayF.gmtSunriseMills, dayF.gmtOffsetMills);

                    dayF.gmtSunsetMills = dateTime2GmtMills(dayF.observationTime + "T" + dayF.sunSet, dayF.gmtOffsetMills);
                    dayF.sunsetMills = computeMills(dayF.gmtSunsetMills, dayF.gmtOffsetMills);
                    dayF.localSunsetMills = computeLocalMills(dayF.gmtSunsetMills, dayF.gmtOffsetMills);

                    // Day length is taken directly from dl here, while the XML path computes it
                    // from sunrise and sunset.
                    dayF.dayLength = dayOb.optInt("dl");
                    dayF.uvIndex = dayOb.optInt("uv");
                    dayF.cloudAvg = dayOb.optInt("ca");
                    // The integer is multiplied by 0.1333f, so 7600 becomes about 1013.1.
                    dayF.pressure = dayOb.optInt("p") * 0.1333f;
                    dayF.humidityAvg = dayOb.optInt("rh_avg");
                    dayF.moonPhase = dayOb.optInt("mp");
                    dayF.monRise = dayOb.optString("mrise");
                    dayF.monSet = dayOb.optString("mset");
                    dayF.upt = dayOb.optString("upt");

                    weatherData.dayForecast.add(dayF);
                    if (!weatherData.canUse) {
                        weatherData.canUse = true;
                    }
                    // Only the first day is corrected, and it uses both the hourly list filled
                    // above and the current temperature.
                    if (i == 0) {
                        // 当前天的时间
                        // 1.用逐小时温度修正最高/最低温度
                        for (WeatherData.Hour hour : weatherData.hourForecast) {
                            // 86400000 is one day in milliseconds, so only hours earlier than 24
                            // hours after the day's start count. Because of the else-if, a single
                            // hour can raise the high or lower the low, but not both. With tn 10,
                            // tx 20 and hours at 22 and 8, the result is 22 and 8.
                            if (hour.mills < (dayF.mills + 86400000L)) {
                                if (time.highTemperature < hour.temperature) {
                                    time.highTemperature = hour.temperature;
                                } else if (time.lowTemperature > hour.temperature) {
                                    time.lowTemperature = hour.temperature;
                                }
                            }
                        }
                        // 2.当前温度和逐小时的温度进行判断
                        if (time.highTemperature < weatherData.currentConditions.temperature) {
                            // If the current temperature is 25 after the hourly pass produced 22,
                            // the high becomes 25.
                            time.highTemperature = weatherData.currentConditions.temperature;
                        } else if (time.lowTemperature > weatherData.currentConditions.temperature) {
                            time.lowTemperature = weatherData.currentConditions.temperature;
                        }

                    }
                }
            }
            JSONObject warningJson = jsonObject.optJSONObject("warning");
            if (warningJson != null) {
                // f0 is turned into display text by WarningUtil using the app resources. fs0 is
                // stored as the grade and also chooses the colour.
                String type = warningJson.optString("f0");
                Resources resources = context.getResources();
                weatherData.weatherWarning.type = WarningUtil.getTypeExplanation(resources, type);
                String level = warningJson.optString("fs0");
                weatherData.weatherWarning.grade = level;
                int bgColor = WarningUtil.getBackgroundColor(level);
                // A result of -1 hides the warning, and any other value becomes its background
                // colour. The remaining fields are filled either way.
                if (bgColor != -1) {
                    weatherData.weatherWarning.isShowWarning = true;
                    weatherData.weatherWarning.mBackgroundColor = bgColor;
                } else {
                    weatherData.weatherWarning.isShowWarning = false;
                }
                String start = warningJson.optString("dtfrom");
                String num = warningJson.optString("f1");


                weatherData.weatherWarning.number = num;
                // An empty start or end time is replaced by a localized placeholder string, while
                // displayTime keeps the raw end text.
                if (TextUtils.isEmpty(start)) {
                    weatherData.weatherWarning.startTime = context.getString(R.string.marning_no_data);
                } else {
                    weatherData.weatherWarning.startTime = WarningUtil.getFormatTime(context, start);
                }
                String end = warningJson.optString("dtuntil");
                weatherData.weatherWarning.displayTime = end;
                if (TextUtils.isEmpty(end)) {
                    weatherData.weatherWarning.endTime = context.getString(R.string.marning_no_data);
                } else {
                    weatherData.weatherWarning.endTime = WarningUtil.getFormatTime(context, end);
                }
                weatherData.weatherWarning.startTimeUTC = warningJson.optString("dtfromu");
                weatherData.weatherWarning.endTimeUTC = warningJson.optString("dtuntilu");

                weatherData.weatherWarning.attr = warningJson.optString("attr");
                weatherData.weatherWarning.numberNWS = warningJson.optString("nws");
                weatherData.weatherWarning.content = warningJson.optString("text");
                if (locationObject != null) {
                    // cityLid is set only when a loc object exists.
                    weatherData.weatherWarning.cityLid = locationObject.optLong("lid");
                }
                // The show count is looked up by city id and by the MD5 digest of the warning's
                // full JSON text, so identical warning text maps to the same stored count.
                weatherData.weatherWarning.showCount = Preferences.getWarningShowCount(context, weatherData.weatherWarning.cityLid, MD5Util.md5(warningJson.toString()));
            }
            return weatherData;
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads yyyy-MM-dd'T'HH:mm text such as a date followed by T19:30. Empty text gives 0, and so
     * does text that format2GmtMills cannot parse.
     */
    private static long dateTime2GmtMills(String dateTime, long gmtOffSetTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        return format2GmtMills(dateTime, format, gmtOffSetTime);
    }

    /**
     * Reads a date alone, which parses as midnight GMT of that date before the offsets are
     * subtracted.
     */
    private static long date2GmtMills(String date, long gmtOffSetTime) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format2GmtMills(date, format, gmtOffSetTime);
    }

    /**
     * Reads HH:mm alone, which parses against the epoch's first day in GMT: 08:00 gives 28,800,000
     * before the offsets are subtracted.
     */
    private static long time2GmtMills(String time, long gmtOffSetTime) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        return format2GmtMills(time, format, gmtOffSetTime);
    }

    /**
     * Parses the text as GMT wall-clock time, then subtracts the city offset and the device zone's
     * raw offset. With 08:00 as HH:mm, a city offset of 3,600,000 and a device raw offset of 0,
     * the result is 28,800,000 - 3,600,000 = 25,200,000. getRawOffset leaves out daylight saving.
     * A parse failure returns 0. The passed formatter's zone is changed to GMT.
     */
    private static long format2GmtMills(String dateTime, SimpleDateFormat format, long gmtOffSetTime) {
        long gmtTimeMills = 0;
        if (!TextUtils.isEmpty(dateTime)) {
            try {
                format.setTimeZone(GMT_TIME_ZONE);
                gmtTimeMills = format.parse(dateTime).getTime() - gmtOffSetTime - TimeZone.getDefault().getRawOffset();
            } catch (ParseException e) {
            }
        }
        return gmtTimeMills;
    }

    /**
     * Divides by 1000, so 12000 becomes 12.0.
     */
    private static float getVisibility(int km) {
        return km / 1000.0f;
    }

    /**
     * The first character picks the variant, with d selecting the isLight branch. The rest must be
     * an integer code found in the switch. d100 gives 2 and n100 gives 34, while a code without a
     * light variant, such as 210, gives 12 either way. Null, empty or unlisted codes give -999. A
     * one-character code or a non-numeric remainder makes Integer.valueOf throw
     * NumberFormatException, and parseByAmber answers that by returning null.
     */
    private static int getWeatherIcon(String forecaCode) {
        int weatherIcon;
        if (forecaCode == null || forecaCode.length() < 1) {
            return -999;

        }

        boolean isLight = isWeatherLight(forecaCode.substring(0, 1));

        switch (Integer.valueOf(forecaCode.substring(1))) {
            case 0:
                weatherIcon = isLight ? 1 : 33;
                break;
            case 100:
            case 110:
            case 111:
            case 112:
            case 120:
            case 121:
            case 122:
            case 130:
            case 131:
            case 132:
            case 140:
            case 141:
            case 142:
            case 200:
                weatherIcon = isLight ? 2 : 34;
                break;
            case 210:
            case 220:
            case 230:
                weatherIcon = 12;
                break;
            case 211:
            case 221:
            case 231:
                weatherIcon = 29;
                break;
            case 212:
            case 222:
            case 232:
                weatherIcon = isLight ? 20 : 43;
                break;
            case 240:
                weatherIcon = isLight ? 17 : 41;
                break;
            case 241:
                weatherIcon = isLight ? 20 : 43;
                break;
            case 242:
                weatherIcon = isLight ? 23 : 44;
                break;
            case 300:
                weatherIcon = 8;
                break;
            case 310:
            case 320:
            case 330:
                weatherIcon = 12;
                break;
            case 311:
            case 321:
                weatherIcon = 29;
                break;
            case 312:
                weatherIcon = isLight ? 20 : 43;
                break;
            case 322:
            case 332:
                weatherIcon = 19;
                break;
            case 331:
                weatherIcon = 26;
                break;
            case 340:
                weatherIcon = isLight ? 17 : 41;
                break;
            case 341:
                weatherIcon = 26;
                break;
            case 342:
                weatherIcon = 19;
                break;
            case 400:
                weatherIcon = isLight ? 3 : 35;
                break;
            case 408:
                weatherIcon = 32;
                break;
            case 410:
            case 420:
            case 430:
                weatherIcon = 12;
                break;
            case 411:
            case 421:
            case 431:
                weatherIcon = 29;
                break;
            case 412:
            case 414:
            case 422:
                weatherIcon = isLight ? 21 : 43;
                break;
            case 423:
            case 424:
                weatherIcon = 25;
                break;
            case 432:
                weatherIcon = 19;
                break;
            case 440:
                weatherIcon = isLight ? 17 : 41;
                break;
            case 441:
            case 442:
                weatherIcon = isLight ? 23 : 44;
                break;
            case 443:
                weatherIcon = 25;
                break;
            case 500:
                weatherIcon = isLight ? 2 : 34;
                break;
            case 600:
                weatherIcon = isLight ? 5 : 37;
                break;
            case 605:
            case 606:
                weatherIcon = 32;
                break;
            case 607:
            case 700:
            case 705:
            case 706:
            case 707:
                weatherIcon = 11;
                break;
            case 800:
            case 900:
                weatherIcon = isLight ? 5 : 37;
                break;
            case 905:
            case 906:
            case 907:
                weatherIcon = 11;
                break;
            default:
                weatherIcon = -999;
                break;
        }
        return weatherIcon;
    }

    /**
     * Matches either a degree string in 22.5 steps from 0 to 337.5 or a 16-point compass
     * abbreviation, exactly and case-sensitively, and returns the matching localized string. Any
     * other input, such as 360, 22.50 or lowercase n, is returned unchanged, and null comes back
     * as null.
     */
    public static String getDirection(Context context, String windDirection) {
        String direction = windDirection;
        if (TextUtils.equals(direction, "0") || TextUtils.equals(direction, "N")) {
            direction = context.getString(R.string.wind_direction_n);
        } else if (TextUtils.equals(direction, "22.5") || TextUtils.equals(direction, "NNE")) {
            direction = context.getString(R.string.wind_direction_nne);
        } else if (TextUtils.equals(direction, "45") || TextUtils.equals(direction, "NE")) {
            direction = context.getString(R.string.wind_direction_ne);
        } else if (TextUtils.equals(direction, "67.5") || TextUtils.equals(direction, "ENE")) {
            direction = context.getString(R.string.wind_direction_ene);
        } else if (TextUtils.equals(direction, "90") || TextUtils.equals(direction, "E")) {
            direction = context.getString(R.string.wind_direction_e);
        } else if (TextUtils.equals(direction, "112.5") || TextUtils.equals(direction, "ESE")) {
            direction = context.getString(R.string.wind_direction_ese);
        } else if (TextUtils.equals(direction, "135") || TextUtils.equals(direction, "SE")) {
            direction = context.getString(R.string.wind_direction_se);
        } else if (TextUtils.equals(direction, "157.5") || TextUtils.equals(direction, "SSE")) {
            direction = context.getString(R.string.wind_direction_sse);
        } else if (TextUtils.equals(direction, "180") || TextUtils.equals(direction, "S")) {
            direction = context.getString(R.string.wind_direction_s);
        } else if (TextUtils.equals(direction, "202.5") || TextUtils.equals(direction, "SSW")) {
            direction = context.getString(R.string.wind_direction_ssw);
        } else if (TextUtils.equals(direction, "225") || TextUtils.equals(direction, "SW")) {
            direction = context.getString(R.string.wind_direction_sw);
        } else if (TextUtils.equals(direction, "247.5") || TextUtils.equals(direction, "WSW")) {
            direction = context.getString(R.string.wind_direction_wsw);
        } else if (TextUtils.equals(direction, "270") || TextUtils.equals(direction, "W")) {
            direction = context.getString(R.string.wind_direction_w);
        } else if (TextUtils.equals(direction, "292.5") || TextUtils.equals(direction, "WNW")) {
            direction = context.getString(R.string.wind_direction_wnw);
        } else if (TextUtils.equals(direction, "315") || TextUtils.equals(direction, "NW")) {
            direction = context.getString(R.string.wind_direction_nw);
        } else if (TextUtils.equals(direction, "337.5") || TextUtils.equals(direction, "NNW")) {
            direction = context.getString(R.string.wind_direction_nnw);
        }
        return direction;
    }

    /**
     * Only the exact lowercase text d counts; any other first character selects the other icon
     * variant.
     */
    private static boolean isWeatherLight(String weatherDTN) {
        return "d".equals(weatherDTN);
    }

    /**
     * Fills the Aqi object already held by weatherData's current conditions rather than attaching
     * a new one. Returns true only when status is ok and all parsing finished. Null weatherData,
     * empty data, another status, or a JSON or number error gives false, and fields set before an
     * error keep their new values.
     */
    public static boolean addAqiData(Context context, WeatherData weatherData, String data) {
        boolean success = false;
        if (weatherData != null && !TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (TextUtils.equals(jsonObject.optString("status"), "ok")) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    WeatherData.Aqi aqi = weatherData.currentConditions.aqi;
                    aqi.name = dataObject.optString("name");
                    // aqi is read as an int and stored as a float, so a fractional value in the
                    // JSON loses its fraction.
                    aqi.aqi = (float) dataObject.optInt("aqi");
                    // The two detail objects fill the normal and density sets from the same six
                    // keys. A missing detail object leaves its set untouched.
                    addAqiDataInfo(context, aqi.normal, dataObject.optJSONObject("detail_aqi"));
                    addAqiDataInfo(context, aqi.density, dataObject.optJSONObject("detail_density"));
                    aqi.updateTime = dataObject.optString("update_time");
                    success = true;
                }
            } catch (JSONException | NumberFormatException e) {
            }
        }
        return success;
    }

    /**
     * Each value is read as text and parsed with Float.valueOf. A missing key yields an empty
     * string, which throws NumberFormatException; this method does not catch it, so it ends
     * addAqiData with false. addAqiData ignores the boolean returned here.
     */
    private static boolean addAqiDataInfo(Context context, WeatherData.AqiData aqi, JSONObject dataObject) {
        boolean success = false;
        if (aqi != null && dataObject != null) {
            aqi.pm10 = Float.valueOf(dataObject.optString("pm10"));
            aqi.pm25 = Float.valueOf(dataObject.optString("pm25"));
            aqi.co = Float.valueOf(dataObject.optString("co"));
            aqi.so2 = Float.valueOf(dataObject.optString("so2"));
            aqi.o3 = Float.valueOf(dataObject.optString("o3"));
            aqi.no2 = Float.valueOf(dataObject.optString("no2"));
            success = true;
        }
        return success;
    }

    /**
     * 计算city所在事区的的时间
     *
     * @param gmtTimeMills  city的gmt时间
     * @param gmtOffSetTime city的时区
     * @return 所在事区的time时间
     */
    public static long computeLocalMills(long gmtTimeMills, long gmtOffSetTime) {
        // Adds the city offset to a GMT-based value: 25,200,000 plus 3,600,000 gives 28,800,000.
        // With format2GmtMills and a zero device offset, that returns the parsed wall-clock value.
        return gmtTimeMills + gmtOffSetTime;
    }

    /**
     * 计算本机所在事区的的时间
     *
     * @param gmtTimeMills  city的gmt时间
     * @param gmtOffSetTime city的时区
     * @return 所在事区的time时间
     */
    public static long computeMills(long gmtTimeMills, long gmtOffSetTime) {
        // The city offset is added and then subtracted, so the result is gmtTimeMills plus the
        // device zone's raw offset. After format2GmtMills this equals the parsed value minus the
        // city offset, for example 28,800,000 - 3,600,000 = 25,200,000.
        return gmtTimeMills + gmtOffSetTime + TimeZone.getDefault().getRawOffset() - gmtOffSetTime;
    }
}
