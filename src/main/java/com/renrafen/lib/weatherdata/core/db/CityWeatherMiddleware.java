/*
 * Stores one city's weather record as a database row by flattening a CityWeather into scalar
 * columns plus two JSON strings, and rebuilds a CityWeather from such a row. The recovery methods
 * write: recoveryCityWeather copies the id and flags, then serializes the city through
 * recoveryCity and the forecast through recoveryWeather into the cityData and weatherData strings.
 * recoveryWeather runs only once cityData is set, so the city must be written first.
 * createCityWeather reads the other way, parsing both strings with createCity and createWeather
 * through org.json opt getters, so missing keys become defaults rather than errors. Non-finite
 * numbers are dropped on write by putFinite and read back as NaN, and time fields derived from GMT
 * millis plus an offset are not stored but recomputed on every read.
 */
package com.renrafen.lib.weatherdata.core.db;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.core.DataSupportPatch;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataFactory;
import com.renrafen.lib.weatherdata.utils.WarningUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.annotation.Column;

/**
 * Row model whose public fields are the persisted values; the base class supplies getBaseObjId,
 * which resetId uses, and each instance holds one city keyed by cityId.
 */
public class CityWeatherMiddleware extends DataSupportPatch {
    /**
     * Column names as stored; the current ones match the lowercase spellings of cityId, cityData,
     * weatherData and isCurrent below, and each _OLD constant pairs with a current name of the
     * same role under a different spelling.
     */
    public static final String DB_COLUMN_NAME_CITYID = "cityid";
    public static final String DB_COLUMN_NAME_CITYDATA_OLD = "citydatares";
    public static final String DB_COLUMN_NAME_WEATHERDATA_OLD = "weatherdatares";
    public static final String DB_COLUMN_NAME_CITYDATA = "citydata";
    public static final String DB_COLUMN_NAME_WEATHERDATA = "weatherdata";
    public static final String DB_COLUMN_NAME_IS_CURRENT = "iscurrent";
    public static final String DB_COLUMN_UPDATA_WEATHER = "updateweather";
    public static final String DB_COLUMN_UPDATA_WEATHER_OLD = "update_weather";
    public static final String DB_COLUMN_UPDATA_CITY = "updatecity";
    public static final String DB_COLUMN_UPDATA_CURRENT = "updatecurrent";
    public static final String DB_CLEAR_AUTO_ADD = "-4";
    // 清空数据
    public static final String DB_CLEAR_DATA = "-5";

    /**
     * The two values recoveryCityWeather writes into isCurrent; createCityWeather treats only
     * DB_VALUE_IS_CURRENT as true, so any other stored number reads back as not current.
     */
    public static final int DB_VALUE_IS_CURRENT = 1;
    public static final int DB_VALUE_NOT_CURRENT = 0;
    /**
     * The unique constraint makes the database reject a second row with the same cityId, and a row
     * saved without a value gets 0.
     */
    @Column(defaultValue = "0", unique = true)
    public int cityId;

    /**
     * JSON text written by recoveryCity and parsed by createCity; it stays null until recoveryCity
     * succeeds, and while it is null recoveryWeather refuses to run.
     */
    public String cityData;
    /**
     * JSON text written by recoveryWeather and parsed by createWeather; it keeps its previous
     * value (null on a new row) whenever serialization is skipped or fails.
     */
    public String weatherData;
    /**
     * Copied unchanged in both directions, with no conversion.
     */
    public boolean needWeather;
    // 1 表示当前城市, 0 表示非当前城市
    public int isCurrent;

    /**
     * Builds a row from a freshly constructed CityWeather, so what gets serialized depends on that
     * class's defaults; if its cityData is null, neither JSON column is filled.
     */
    public CityWeatherMiddleware() {
        this(SDKContext.getContext(), new CityWeather());
    }

    /**
     * Fills every column at once through recoveryCityWeather; a null cityWeather leaves all fields
     * at their Java defaults: cityId 0, null strings, needWeather false and isCurrent 0.
     */
    public CityWeatherMiddleware(Context context, CityWeather cityWeather) {
        recoveryCityWeather(context, cityWeather);
    }

    /**
     * The narrowing cast keeps only the low 32 bits of the long id, so ids up to Integer.MAX_VALUE
     * copy unchanged into the unique cityId column.
     */
    public void resetId(){
        this.cityId = (int) getBaseObjId();
    }

    /**
     * Rebuilds a CityWeather from this row: the scalar fields are copied, isCurrent becomes true
     * only for a stored 1, and then the two JSON strings are parsed into the city and weather
     * objects. The parse results are ignored, so an empty or malformed column just leaves the
     * matching object as constructed, and the method always returns a new, non-null CityWeather.
     */
    public CityWeather createCityWeather(Context context) {
        CityWeather cityWeather = new CityWeather();
        cityWeather.cityId = this.cityId;
        cityWeather.needWeather = this.needWeather;
        cityWeather.isCurrent = this.isCurrent == DB_VALUE_IS_CURRENT;

        // Creates a CityData only when the new CityWeather left the field null; an instance made
        // by its constructor is reused and filled in place. The weather object below follows the
        // same rule.
        if (cityWeather.cityData == null) {
            cityWeather.cityData = new CityData(context);
        }
        // The boolean from createCity is discarded, so a failed parse is not reported to the
        // caller.
        createCity(context, cityWeather.cityData);
        if (cityWeather.weatherData == null) {
            cityWeather.weatherData = new WeatherData(context);
        }
        createWeather(context, cityWeather.weatherData);
        return cityWeather;
    }

    /**
     * Fills the given CityData in place from the cityData string. It returns false without
     * touching the target when the string is null or empty, the target is null, or the text is not
     * a JSON object; only the JSONObject constructor can throw, since the opt getters never do.
     * Missing keys don't fail: optDouble gives NaN, optString an empty string and optLong 0, so a
     * stored {"cityName":"A"} yields lat NaN, lng NaN and lastUpdateTimeMills 0, and the method
     * still returns true.
     */
    private boolean createCity(Context context, CityData cityData) {
        boolean isCreateSuccess = false;
        if (!TextUtils.isEmpty(this.cityData) && cityData != null) {
            try {
                JSONObject sumObject = new JSONObject(this.cityData);
                if (cityData != null) {
                    cityData.lat = sumObject.optDouble("lat");
                    cityData.lng = sumObject.optDouble("lng");
                    cityData.cityName = sumObject.optString("cityName");
                    // The JSON key is shownAddressName while the field is showAddressName;
                    // recoveryCity writes the same key, so the two stay paired.
                    cityData.showAddressName = sumObject.optString("shownAddressName");
                    cityData.longName = sumObject.optString("longName");
                    cityData.lastUpdateTimeMills = sumObject.optLong("lastUpdateTimeMills");

                    // The lId values are read only when the nested object exists, otherwise
                    // cityData.lId keeps its current values; cityData.lId must be non-null, since
                    // it is dereferenced without a check.
                    JSONObject lidObject = sumObject.optJSONObject("lId");
                    if (lidObject != null) {
                        cityData.lId.l_id = lidObject.optLong("l_id");
                        cityData.lId.lat = lidObject.optDouble("lat");
                        cityData.lId.lng = lidObject.optDouble("lng");
                    }
                    isCreateSuccess = true;
                }

            } catch (JSONException e) {
            }
        }
        return isCreateSuccess;
    }

    /**
     * Parses the weatherData string into the given WeatherData in place, with the same rules as
     * createCity for an empty string, a null target or malformed text. A successful parse returns
     * true even when every nested section is absent; each section is read only if present,
     * otherwise the target keeps its constructed values.
     */
    private boolean createWeather(Context context, WeatherData weatherData) {

        boolean isCreateSuccess = false;
        if (!TextUtils.isEmpty(this.weatherData) && weatherData != null) {
            try {
                JSONObject sumObject = new JSONObject(this.weatherData);
                // Missing top-level numbers read as 0 and a missing canUse reads as false.
                weatherData.updateTime = sumObject.optLong("updateTime");
                weatherData.gmtOffsetMills = sumObject.optLong("gmtOffsetMills");
                weatherData.canUse = sumObject.optBoolean("canUse");

                // weatherData.currentConditions and, when aqi is present, its aqi, normal and
                // density objects are dereferenced without checks, so the WeatherData must already
                // hold them.
                JSONObject currentConditionsObject = sumObject.optJSONObject("currentConditions");
                if (currentConditionsObject != null) {
                    JSONObject aqiObject = currentConditionsObject.optJSONObject("aqi");
                    if (aqiObject != null) {
                        weatherData.currentConditions.aqi.name = aqiObject.optString("name");
                        // optDouble yields NaN for a missing key and new Float keeps it, so a
                        // missing aqi becomes a Float NaN, which recoveryWeather later leaves out
                        // through putFinite.
                        weatherData.currentConditions.aqi.aqi = new Float(aqiObject.optDouble("aqi"));

                        JSONObject normalObject = aqiObject.optJSONObject("normal");
                        if (normalObject != null) {
                            weatherData.currentConditions.aqi.normal.pm10 = new Float(normalObject.optDouble("pm10"));
                            weatherData.currentConditions.aqi.normal.pm25 = new Float(normalObject.optDouble("pm25"));
                            weatherData.currentConditions.aqi.normal.co = new Float(normalObject.optDouble("co"));
                            weatherData.currentConditions.aqi.normal.so2 = new Float(normalObject.optDouble("so2"));
                            weatherData.currentConditions.aqi.normal.o3 = new Float(normalObject.optDouble("o3"));
                            weatherData.currentConditions.aqi.normal.no2 = new Float(normalObject.optDouble("no2"));
                        }

                        JSONObject densityObject = aqiObject.optJSONObject("density");
                        if (densityObject != null) {
                            weatherData.currentConditions.aqi.density.pm10 = new Float(densityObject.optDouble("pm10"));
                            weatherData.currentConditions.aqi.density.pm25 = new Float(densityObject.optDouble("pm25"));
                            weatherData.currentConditions.aqi.density.co = new Float(densityObject.optDouble("co"));
                            weatherData.currentConditions.aqi.density.so2 = new Float(densityObject.optDouble("so2"));
                            weatherData.currentConditions.aqi.density.o3 = new Float(densityObject.optDouble("o3"));
                            weatherData.currentConditions.aqi.density.no2 = new Float(densityObject.optDouble("no2"));
                        }

                        weatherData.currentConditions.aqi.updateTime = aqiObject.optString("updateTime");

                    }
                    weatherData.currentConditions.observationTime = currentConditionsObject.optString("observationTime");
                    weatherData.currentConditions.station = currentConditionsObject.optString("station");
                    // Integer fields read 0 when their key is missing, whereas pressure,
                    // visibility and precipitationOverSix below read NaN because they go through
                    // optDouble and a float cast.
                    weatherData.currentConditions.stationDist = currentConditionsObject.optInt("stationDist");
                    weatherData.currentConditions.temperature = currentConditionsObject.optInt("temperature");
                    weatherData.currentConditions.forecaCode = currentConditionsObject.optString("forecaCode");
                    weatherData.currentConditions.weatherText = currentConditionsObject.optString("weatherText");
                    weatherData.currentConditions.weatherIcon = currentConditionsObject.optInt("weatherIcon");
                    weatherData.currentConditions.uvIndex = currentConditionsObject.optString("uvIndex");
                    weatherData.currentConditions.realFeel = currentConditionsObject.optInt("realFeel");
                    weatherData.currentConditions.windSpeed = currentConditionsObject.optInt("windSpeed");
                    weatherData.currentConditions.windDirection = currentConditionsObject.optString("windDirection");
                    weatherData.currentConditions.windGusts = currentConditionsObject.optInt("windGusts");
                    weatherData.currentConditions.humidity = currentConditionsObject.optString("humidity");
                    weatherData.currentConditions.pressure = (float) currentConditionsObject.optDouble("pressure");
                    weatherData.currentConditions.visibility = (float) currentConditionsObject.optDouble("visibility");
                    weatherData.currentConditions.precipitationOverSix = (float) currentConditionsObject.optDouble("precipitationOverSix");
                    weatherData.currentConditions.dewPoint = currentConditionsObject.optInt("dewPoint");
                    weatherData.currentConditions.dewPoint = currentConditionsObject.optInt("dewPoint");
                    weatherData.currentConditions.prestend = currentConditionsObject.optInt("prestend");
                    // The key c carries the cloud value, matching the key recoveryWeather writes;
                    // the hour entries use the same key.
                    weatherData.currentConditions.cloud = currentConditionsObject.optInt("c");
                }

                // Each array entry becomes a new Day appended to weatherData.dayForecast; nothing
                // is cleared first, so entries add to whatever the list already holds, and a
                // missing array skips the loop.
                JSONArray dayForecastArray = sumObject.optJSONArray("dayForecast");
                for (int i = 0; dayForecastArray != null && i < dayForecastArray.length(); i++) {
                    JSONObject dayForecastObject = dayForecastArray.optJSONObject(i);
                    WeatherData.Day day = new WeatherData.Day(context);
                    day.dayCode = dayForecastObject.optString("dayCode");
                    day.sunRise = dayForecastObject.optString("sunRise");
                    day.sunSet = dayForecastObject.optString("sunSet");

                    day.gmtMills = dayForecastObject.optLong("gmtMills");
                    day.gmtOffsetMills = dayForecastObject.optLong("gmtOffsetMills");
                    // localMills and mills are not stored in the JSON; they are recomputed from
                    // gmtMills and this day's own gmtOffsetMills, which is why the offset is read
                    // before any computation. Sunrise and sunset below use the same offset.
                    day.localMills = WeatherDataFactory.computeLocalMills(day.gmtMills, day.gmtOffsetMills);
                    day.mills = WeatherDataFactory.computeMills(day.gmtMills, day.gmtOffsetMills);

                    day.gmtSunriseMills = dayForecastObject.optLong("gmtSunriseMills");
                    day.localSunriseMills = WeatherDataFactory.computeLocalMills(day.gmtSunriseMills, day.gmtOffsetMills);
                    day.sunriseMills = WeatherDataFactory.computeMills(day.gmtSunriseMills, day.gmtOffsetMills);

                    day.gmtSunsetMills = dayForecastObject.optLong("gmtSunsetMills");
                    day.localSunsetMills = WeatherDataFactory.computeLocalMills(day.gmtSunsetMills, day.gmtOffsetMills);
                    day.sunsetMills = WeatherDataFactory.computeMills(day.gmtSunsetMills, day.gmtOffsetMills);

                    // dayTime is replaced with a new object only when the key exists; otherwise
                    // the Day keeps whatever its constructor set. nightTime below follows the same
                    // rule.
                    JSONObject dayObject = dayForecastObject.optJSONObject("dayTime");
                    if (dayObject != null) {
                        day.dayTime = new WeatherData.DayOrNightTime(context);
                        day.dayTime.forecaCode = dayObject.optString("forecaCode");
                        day.dayTime.txtShort = dayObject.optString("txtShort");
                        day.dayTime.weatherIcon = dayObject.optInt("weatherIcon");
                        day.dayTime.highTemperature = dayObject.optInt("highTemperature");
                        day.dayTime.lowTemperature = dayObject.optInt("lowTemperature");

                        day.dayTime.windSpeed = (float) dayObject.optDouble("windSpeed");
                        day.dayTime.windDirection = dayObject.optString("windDirection");
                    }

                    JSONObject nightObject = dayForecastObject.optJSONObject("nightTime");
                    if (nightObject != null) {
                        day.nightTime = new WeatherData.DayOrNightTime(context);
                        day.nightTime.forecaCode = nightObject.optString("forecaCode");
                        day.nightTime.txtShort = nightObject.optString("txtShort");
                        day.nightTime.weatherIcon = nightObject.optInt("weatherIcon");
                        day.nightTime.highTemperature = nightObject.optInt("highTemperature");
                        day.nightTime.lowTemperature = nightObject.optInt("lowTemperature");

                        day.nightTime.windSpeed = (float) nightObject.optDouble("windSpeed");
                        day.nightTime.windDirection = nightObject.optString("windDirection");
                    }

                    day.observationTime = dayForecastObject.optString("observationTime");
                    day.precipitation = dayForecastObject.optInt("precipitation");

                    day.probabilityOfPrecipitation = dayForecastObject.optInt("probabilityOfPrecipitation");
                    day.probabilityOfThunder = dayForecastObject.optInt("probabilityOfThunder");
                    day.dayLength = dayForecastObject.optInt("dayLength");
                    day.monRise = dayForecastObject.optString("monRise");
                    day.monSet = dayForecastObject.optString("monSet");
                    day.moonPhase = dayForecastObject.optInt("moonPhase");
                    day.uvIndex = dayForecastObject.optInt("uvIndex");
                    day.cloudAvg = dayForecastObject.optInt("cloudAvg");
                    day.pressure = dayForecastObject.optInt("pressure");
                    day.humidityAvg = dayForecastObject.optInt("humidityAvg");
                    day.upt = dayForecastObject.optString("upt");

                    weatherData.dayForecast.add(day);
                }

                // Hours follow the day pattern: each entry becomes a new Hour appended to the
                // existing list, and a missing array adds nothing.
                JSONArray hourForecastArray = sumObject.optJSONArray("hourForecast");
                for (int i = 0; hourForecastArray != null && i < hourForecastArray.length(); i++) {
                    JSONObject hourForecastObject = hourForecastArray.optJSONObject(i);
                    WeatherData.Hour hour = new WeatherData.Hour(context);
                    hour.observationTime = hourForecastObject.optString("observationTime");
                    hour.time = hourForecastObject.optString("time");

                    hour.gmtMills = hourForecastObject.optLong("gmtMills");
                    hour.gmtOffsetMills = hourForecastObject.optLong("gmtOffsetMills");
                    // As for days, the local and plain millis come from the hour's own gmtMills
                    // and gmtOffsetMills rather than from stored values.
                    hour.localMills = WeatherDataFactory.computeLocalMills(hour.gmtMills, hour.gmtOffsetMills);
                    hour.mills = WeatherDataFactory.computeMills(hour.gmtMills, hour.gmtOffsetMills);

                    hour.temperature = hourForecastObject.optInt("temperature");
                    hour.txtShort = hourForecastObject.optString("txtShort");
                    hour.forecaCode = hourForecastObject.optString("forecaCode");
                    hour.weatherIcon = hourForecastObject.optInt("weatherIcon");
                    hour.realFeel = hourForecastObject.optInt("realFeel");
                    hour.precipitation = (float) hourForecastObject.optDouble("precipitation");
                    hour.windSpeed = (float) hourForecastObject.optDouble("windSpeed");
                    hour.windDirection = hourForecastObject.optString("windDirection");
                    hour.humidity = hourForecastObject.optInt("humidity");
                    hour.pressure = hourForecastObject.optInt("pressure");
                    hour.probabilityOfPrecipitation = hourForecastObject.optInt("probabilityOfPrecipitation");
                    hour.probabilityOfThunder = hourForecastObject.optInt("probabilityOfThunder");
                    hour.dewPoint = hourForecastObject.optInt("dewPoint");
                    hour.uvIndex = hourForecastObject.optString("uvIndex");
                    hour.visibility = (float) hourForecastObject.optDouble("visibility");
                    hour.cloud = hourForecastObject.optInt("c");
                    hour.upt = hourForecastObject.optString("upt");

                    weatherData.hourForecast.add(hour);
                }

                JSONObject weatherWarningObject = sumObject.optJSONObject("weatherWarning");
                if (weatherWarningObject != null) {
                    weatherData.weatherWarning.type = weatherWarningObject.optString("type");
                    weatherData.weatherWarning.grade = weatherWarningObject.optString("grade");
                    weatherData.weatherWarning.number = weatherWarningObject.optString("number");
                    weatherData.weatherWarning.startTime = weatherWarningObject.optString("startTime");
                    weatherData.weatherWarning.endTime = weatherWarningObject.optString("endTime");
                    weatherData.weatherWarning.startTimeUTC = weatherWarningObject.optString("startTimeUTC");
                    weatherData.weatherWarning.endTimeUTC = weatherWarningObject.optString("endTimeUTC");
                    weatherData.weatherWarning.attr = weatherWarningObject.optString("attr");
                    weatherData.weatherWarning.numberNWS = weatherWarningObject.optString("numberNWS");
                    // The background colour is recomputed from grade through WarningUtil rather
                    // than read from the mBackgroundColor key that recoveryWeather writes, so a
                    // change in that mapping also applies to rows already stored.
                    weatherData.weatherWarning.mBackgroundColor = WarningUtil.getBackgroundColor(weatherData.weatherWarning.grade);
                    weatherData.weatherWarning.isShowWarning = weatherWarningObject.optBoolean("isShowWarning");
                    weatherData.weatherWarning.releaseText = weatherWarningObject.optString("releaseText");
                    weatherData.weatherWarning.releaseTime = weatherWarningObject.optString("releaseTime");
                    weatherData.weatherWarning.displayTime = weatherWarningObject.optString("displayTime");
                    weatherData.weatherWarning.content = weatherWarningObject.optString("content");
                    weatherData.weatherWarning.showCount = weatherWarningObject.optInt("showCount");
                    // cityLid is read as a double and cast to long, so a missing key gives NaN,
                    // which the cast turns into 0.
                    weatherData.weatherWarning.cityLid = (long) weatherWarningObject.optDouble("cityLid");
                }
                // Success means only that the text parsed as a JSON object; absent sections do not
                // count as failure.
                isCreateSuccess = true;
            } catch (JSONException e) {
            }
        }
        return isCreateSuccess;
    }

    /**
     * Copies the scalars and then serializes both parts. It returns true whenever cityWeather is
     * non-null, whether or not the JSON steps succeed; a null argument changes nothing and returns
     * false.
     */
    public boolean recoveryCityWeather(Context context, CityWeather cityWeather) {
        boolean isRecoverySuccess = false;
        if (cityWeather != null) {
            this.cityId = cityWeather.cityId;
            this.needWeather = cityWeather.needWeather;
            this.isCurrent = cityWeather.isCurrent ? DB_VALUE_IS_CURRENT : DB_VALUE_NOT_CURRENT;

            isRecoverySuccess = true;
            // The city must be serialized first: recoveryWeather does nothing while the cityData
            // column is null, so on a new row swapping these calls would leave weatherData null.
            recoveryCity(context, cityWeather.cityData);
            recoveryWeather(context, cityWeather.weatherData);
        }

        return isRecoverySuccess;
    }

    /**
     * Writes cd as JSON into the cityData column, using the keys createCity reads. JSONObject.put
     * with a null value stores no key, so a null string field reads back as an empty string. A
     * null cd, or a JSONException, returns false and leaves the column as it was.
     */
    public boolean recoveryCity(Context context, CityData cd) {
        boolean isRecoverySuccess = false;
        if (cd != null) {
            try {
                JSONObject cityObject = new JSONObject();
                cityObject.put("cityName", cd.cityName);
                cityObject.put("longName", cd.longName);
                cityObject.put("shownAddressName", cd.showAddressName);
                // createCity stores NaN for a missing "lat". Such non-finite values are left out of
                // the JSON, so they read back as missing, and therefore NaN, again.
                putFinite(cityObject, "lat", cd.lat);
                putFinite(cityObject, "lng", cd.lng);
                cityObject.put("lastUpdateTimeMills", cd.lastUpdateTimeMills);

                JSONObject lidObject = new JSONObject();
                // cd.lId is dereferenced without a check, so it must be non-null here.
                lidObject.put("l_id", cd.lId.l_id);
                putFinite(lidObject, "lat", cd.lId.lat);
                putFinite(lidObject, "lng", cd.lId.lng);
                cityObject.put("lId", lidObject);

                // Assigned only after the whole object is built, so a failure part-way through
                // leaves the previous text intact.
                cityData = cityObject.toString();
                isRecoverySuccess = true;
            } catch (JSONException e) {
            }
        }
        return isRecoverySuccess;
    }

    /**
     * Serializes wd into the weatherData column using the keys createWeather reads. It does
     * nothing and returns false while the cityData column is null or wd is null, so recoveryCity
     * must already have succeeded on this row. Nested sections are written only when non-null,
     * while dayForecast and hourForecast are always written, as empty arrays when their lists are
     * null or empty.
     */
    public boolean recoveryWeather(Context context, WeatherData wd) {
        boolean isRecoverySuccess = false;
        if (cityData == null || wd == null) {
            isRecoverySuccess = false;
        } else {
            try {
                JSONObject sumObject = new JSONObject();
                sumObject.put("updateTime", wd.updateTime);
                sumObject.put("gmtOffsetMills", wd.gmtOffsetMills);
                sumObject.put("canUse", wd.canUse);

                // currentConditions
                if (wd.currentConditions != null) {
                    JSONObject currentConditionsObject = new JSONObject();

                    if (wd.currentConditions.aqi != null) {
                        JSONObject aqiObject = new JSONObject();
                        aqiObject.put("name", wd.currentConditions.aqi.name);
                        // createWeather stores NaN for a missing "aqi", pollutant, pressure or
                        // visibility. Such non-finite values are left out of the JSON, so they
                        // read back as missing, and therefore NaN, again.
                        putFinite(aqiObject, "aqi", wd.currentConditions.aqi.aqi);

                        if (wd.currentConditions.aqi.normal != null) {
                            JSONObject normalObject = new JSONObject();
                            putFinite(normalObject, "pm10", wd.currentConditions.aqi.normal.pm10);
                            putFinite(normalObject, "pm25", wd.currentConditions.aqi.normal.pm25);
                            putFinite(normalObject, "co", wd.currentConditions.aqi.normal.co);
                            putFinite(normalObject, "so2", wd.currentConditions.aqi.normal.so2);
                            putFinite(normalObject, "o3", wd.currentConditions.aqi.normal.o3);
                            putFinite(normalObject, "no2", wd.currentConditions.aqi.normal.no2);

                            aqiObject.put("normal", normalObject);
                        }

                        if (wd.currentConditions.aqi.density != null) {
                            JSONObject densityObject = new JSONObject();
                            putFinite(densityObject, "pm10", wd.currentConditions.aqi.density.pm10);
                            putFinite(densityObject, "pm25", wd.currentConditions.aqi.density.pm25);
                            putFinite(densityObject, "co", wd.currentConditions.aqi.density.co);
                            putFinite(densityObject, "so2", wd.currentConditions.aqi.density.so2);
                            putFinite(densityObject, "o3", wd.currentConditions.aqi.density.o3);
                            putFinite(densityObject, "no2", wd.currentConditions.aqi.density.no2);

                            aqiObject.put("density", densityObject);
                        }

                        aqiObject.put("updateTime", wd.currentConditions.aqi.updateTime);

                        currentConditionsObject.put("aqi", aqiObject);
                    }

                    currentConditionsObject.put("observationTime", wd.currentConditions.observationTime);
                    currentConditionsObject.put("station", wd.currentConditions.station);
                    currentConditionsObject.put("stationDist", wd.currentConditions.stationDist);
                    currentConditionsObject.put("temperature", wd.currentConditions.temperature);
                    currentConditionsObject.put("forecaCode", wd.currentConditions.forecaCode);
                    currentConditionsObject.put("weatherText", wd.currentConditions.weatherText);
                    currentConditionsObject.put("weatherIcon", wd.currentConditions.weatherIcon);
                    currentConditionsObject.put("uvIndex", wd.currentConditions.uvIndex);
                    currentConditionsObject.put("realFeel", wd.currentConditions.realFeel);
                    currentConditionsObject.put("windSpeed", wd.currentConditions.windSpeed);
                    currentConditionsObject.put("windDirection", wd.currentConditions.windDirection);
                    currentConditionsObject.put("windGusts", wd.currentConditions.windGusts);
                    currentConditionsObject.put("humidity", wd.currentConditions.humidity);
                    putFinite(currentConditionsObject, "pressure", wd.currentConditions.pressure);
                    putFinite(currentConditionsObject, "visibility", wd.currentConditions.visibility);
                    putFinite(currentConditionsObject, "precipitationOverSix", wd.currentConditions.precipitationOverSix);
                    currentConditionsObject.put("dewPoint", wd.currentConditions.dewPoint);
                    currentConditionsObject.put("prestend", wd.currentConditions.prestend);
                    currentConditionsObject.put("c", wd.currentConditions.cloud);

                    sumObject.put("currentConditions", currentConditionsObject);
                }

                // dayForecast
                JSONArray dayForecastArray = new JSONArray();
                // A null list is treated like an empty one and gives an empty array.
                for (int i = 0; wd.dayForecast != null && i < wd.dayForecast.size(); i++) {
                    JSONObject dayForecastObject = new JSONObject();
                    WeatherData.Day day = wd.dayForecast.get(i);

                    dayForecastObject.put("dayCode", day.dayCode);
                    dayForecastObject.put("sunRise", day.sunRise);
                    dayForecastObject.put("sunSet", day.sunSet);
                    // Only the GMT millis and the offset are stored; local and plain millis are
                    // left out because createWeather recomputes them from these values.
                    dayForecastObject.put("gmtMills", day.gmtMills);
                    dayForecastObject.put("gmtOffsetMills", day.gmtOffsetMills);
                    dayForecastObject.put("gmtSunriseMills", day.gmtSunriseMills);
                    dayForecastObject.put("gmtSunsetMills", day.gmtSunsetMills);

                    if (day.dayTime != null) {
                        JSONObject dayObject = new JSONObject();
                        dayObject.put("forecaCode", day.dayTime.forecaCode);
                        dayObject.put("txtShort", day.dayTime.txtShort);
                        dayObject.put("weatherIcon", day.dayTime.weatherIcon);
                        dayObject.put("highTemperature", day.dayTime.highTemperature);
                        dayObject.put("lowTemperature", day.dayTime.lowTemperature);

                        putFinite(dayObject, "windSpeed", day.dayTime.windSpeed);
                        dayObject.put("windDirection", day.dayTime.windDirection);

                        dayForecastObject.put("dayTime", dayObject);
                    }


                    if (day.nightTime != null) {
                        JSONObject nightObject = new JSONObject();
                        nightObject.put("forecaCode", day.nightTime.forecaCode);
                        nightObject.put("txtShort", day.nightTime.txtShort);
                        nightObject.put("weatherIcon", day.nightTime.weatherIcon);
                        nightObject.put("highTemperature", day.nightTime.highTemperature);
                        nightObject.put("lowTemperature", day.nightTime.lowTemperature);

                        putFinite(nightObject, "windSpeed", day.nightTime.windSpeed);
                        nightObject.put("windDirection", day.nightTime.windDirection);

                        dayForecastObject.put("nightTime", nightObject);
                    }

                    dayForecastObject.put("observationTime", day.observationTime);
                    dayForecastObject.put("precipitation", day.precipitation);
                    dayForecastObject.put("probabilityOfPrecipitation", day.probabilityOfPrecipitation);
                    dayForecastObject.put("probabilityOfThunder", day.probabilityOfThunder);
                    dayForecastObject.put("dayLength", day.dayLength);
                    dayForecastObject.put("monRise", day.monRise);
                    dayForecastObject.put("monSet", day.monSet);
                    dayForecastObject.put("moonPhase", day.moonPhase);
                    dayForecastObject.put("uvIndex", day.uvIndex);
                    dayForecastObject.put("cloudAvg", day.cloudAvg);
                    dayForecastObject.put("pressure", day.pressure);
                    dayForecastObject.put("humidityAvg", day.humidityAvg);
                    dayForecastObject.put("upt", day.upt);

                    // Array order follows list order, and createWeather appends entries in that
                    // same order.
                    dayForecastArray.put(dayForecastObject);
                }

                sumObject.put("dayForecast", dayForecastArray);

                // hourForecast
                JSONArray hourForecastArray = new JSONArray();
                for (int i = 0; wd.hourForecast != null && i < wd.hourForecast.size(); i++) {
                    JSONObject hourForecastObject = new JSONObject();
                    WeatherData.Hour hour = wd.hourForecast.get(i);

                    hourForecastObject.put("observationTime", hour.observationTime);
                    hourForecastObject.put("time", hour.time);

                    hourForecastObject.put("gmtMills", hour.gmtMills);
                    hourForecastObject.put("gmtOffsetMills", hour.gmtOffsetMills);

                    hourForecastObject.put("temperature", hour.temperature);
                    hourForecastObject.put("txtShort", hour.txtShort);
                    hourForecastObject.put("forecaCode", hour.forecaCode);
                    hourForecastObject.put("weatherIcon", hour.weatherIcon);
                    hourForecastObject.put("realFeel", hour.realFeel);
                    putFinite(hourForecastObject, "precipitation", hour.precipitation);
                    putFinite(hourForecastObject, "windSpeed", hour.windSpeed);
                    hourForecastObject.put("windDirection", hour.windDirection);
                    hourForecastObject.put("humidity", hour.humidity);
                    hourForecastObject.put("pressure", hour.pressure);
                    hourForecastObject.put("probabilityOfPrecipitation", hour.probabilityOfPrecipitation);
                    hourForecastObject.put("probabilityOfThunder", hour.probabilityOfThunder);
                    hourForecastObject.put("dewPoint", hour.dewPoint);
                    hourForecastObject.put("uvIndex", hour.uvIndex);
                    putFinite(hourForecastObject, "visibility", hour.visibility);
                    hourForecastObject.put("c", hour.cloud);
                    hourForecastObject.put("upt", hour.upt);

                    hourForecastArray.put(hourForecastObject);
                }
                sumObject.put("hourForecast", hourForecastArray);

                // weatherWarning
                if (wd.weatherWarning != null) {
                    JSONObject weatherWarningObject = new JSONObject();
                    weatherWarningObject.put("type", wd.weatherWarning.type);
                    weatherWarningObject.put("grade", wd.weatherWarning.grade);
                    weatherWarningObject.put("number", wd.weatherWarning.number);
                    weatherWarningObject.put("startTime", wd.weatherWarning.startTime);
                    weatherWarningObject.put("endTime", wd.weatherWarning.endTime);
                    weatherWarningObject.put("startTimeUTC", wd.weatherWarning.startTimeUTC);
                    weatherWarningObject.put("endTimeUTC", wd.weatherWarning.endTimeUTC);
                    weatherWarningObject.put("attr", wd.weatherWarning.attr);
                    weatherWarningObject.put("numberNWS", wd.weatherWarning.numberNWS);
                    // Written for completeness, but createWeather recomputes the colour from grade
                    // instead of reading this key.
                    weatherWarningObject.put("mBackgroundColor", wd.weatherWarning.mBackgroundColor);
                    weatherWarningObject.put("isShowWarning", wd.weatherWarning.isShowWarning);
                    weatherWarningObject.put("releaseText", wd.weatherWarning.releaseText);
                    weatherWarningObject.put("releaseTime", wd.weatherWarning.releaseTime);
                    weatherWarningObject.put("displayTime", wd.weatherWarning.displayTime);
                    weatherWarningObject.put("content", wd.weatherWarning.content);
                    weatherWarningObject.put("showCount", wd.weatherWarning.showCount);
                    // Stored as a long but read back through optDouble, so the value round-trips
                    // exactly only for magnitudes up to 2^53.
                    weatherWarningObject.put("cityLid", wd.weatherWarning.cityLid);

                    sumObject.put("weatherWarning", weatherWarningObject);
                }
                // Replaced only after the whole JSON is built, so a JSONException part-way through
                // leaves the previous text.
                weatherData = sumObject.toString();
                isRecoverySuccess = true;
            } catch (JSONException e) {
            }
        }
        return isRecoverySuccess;
    }

    /**
     * Adds value under name unless it is a Number whose double value is NaN or infinite; in that
     * case the key is simply left out. JSONObject.put rejects non-finite numbers with a
     * JSONException, which would abort the whole serialization, so skipping them keeps the rest.
     * For example, a Float NaN pm25 is skipped and later read by optDouble as NaN, while 12.5f is
     * written as it is. Non-numbers, including null, go straight to put, where a null removes any
     * existing key.
     */
    private static void putFinite(JSONObject object, String name, Object value) throws JSONException {
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return;
            }
        }
        object.put(name, value);
    }
}
