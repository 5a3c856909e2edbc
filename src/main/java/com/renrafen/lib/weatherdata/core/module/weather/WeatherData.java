/*
 * Holds one city's weather (current conditions, daily and hourly forecasts, one warning and air
 * quality) as public fields filled by other code, and turns those fields into display values.
 * Numeric fields start at NULL_VALUE (-999), 0 or null until filled; the show methods either
 * return a field as stored or pass it through WeatherDataUnitUtil for the user's units and then
 * through the shared one-decimal DecimalFormat. Condition codes made of a letter and three digits
 * become localized strings through getWeatherText, and icon resources come from a process-wide
 * IWeatherIconAdapter; while none is set, the icon methods return the default drawable. Sun, moon
 * and hour times follow the SDK's 12/24-hour setting, and the city's clock is derived from the
 * stored city offset.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.R;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;
import com.renrafen.lib.weatherdata.utils.DateUtils;
import com.renrafen.lib.weatherdata.utils.Preferences;
import com.renrafen.lib.weatherdata.utils.WarningUtil;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherData {

	/**
	 * Shared by every instance and nested class. The one-argument showWeatherIconRes methods read
	 * it, so setting it changes icons for all weather data at once. It stays null until
	 * setWeatherIconAdapter receives a non-null adapter.
	 */
	private static IWeatherIconAdapter mDefaultWeatherIconAdapter;

	/**
	 * Marks a value as not filled. getLocalCurrentTimeMills compares gmtOffsetMills against it to
	 * decide whether a city offset is known. Getters that return a field directly pass -999
	 * through unchanged, so callers must test for it.
	 */
	public static final int         NULL_VALUE   = -999;
	/**
	 * The pattern keeps at least one integer digit and exactly one decimal: 3.14 becomes "3.1" and
	 * 1013 becomes "1013.0". Every string-returning pressure, wind-speed and visibility getter
	 * formats through this one instance.
	 */
	private static       DecimalFormat decimalFormat = new DecimalFormat("##0.0");

	public boolean canUse = false;

	public CurrentConditions currentConditions;
	public List<Day>         dayForecast;
	public List<Hour>        hourForecast;
	public WeatherWarning    weatherWarning;
	public CityData.AddressLId lId;

	public long updateTime;
	/**
	 * City offset from UTC in milliseconds. While it is NULL_VALUE, local time falls back to the
	 * device clock.
	 */
	public long     gmtOffsetMills = NULL_VALUE;

	/**
	 * Asks DateUtils.isLight whether the present moment is light. A null adapter short-circuits to
	 * the default drawable before the clock is read.
	 */
	private static final int getIconResByAdapter(Context context, int weatherIcon,IWeatherIconAdapter adapter){
		if (adapter == null) {
			return R.drawable.icon_default;
		}
		return adapter.getIconRes(context,weatherIcon,DateUtils.isLight(context,System.currentTimeMillis()));
	}

	/**
	 * Variant where the caller decides between day and night; DayOrNightTime calls it with true.
	 */
	private static final int getIconResByAdapter(Context context, int weatherIcon, IWeatherIconAdapter adapter, boolean isLight){
		if (adapter == null) {
			return R.drawable.icon_default;
		}
		return adapter.getIconRes(context,weatherIcon,isLight);
	}

	/**
	 * Day or night for an hourly entry is judged from the weather data of the city that the
	 * CityWeatherManager reports as current, not from this object, together with the given time
	 * string. With no adapter or no current city, the default drawable is returned.
	 */
	private static final int getIconResByAdapter(Context context, int weatherIcon, IWeatherIconAdapter adapter, String time){
		if (adapter == null) {
			return R.drawable.icon_default;
		}
		CityWeather cityWeather = SDKContext.getInstance().getCityWeatherManager().getCurrentCityWeatherSync();
		if(cityWeather == null){
			return R.drawable.icon_default;
		}
		return adapter.getIconRes(context,weatherIcon, DateUtils.isLight(context, cityWeather.weatherData, time));
	}

	/**
	 * Creates every nested part up front so other code can write fields without null checks. Both
	 * forecast lists start empty.
	 */
	public WeatherData(Context context) {
		currentConditions = new CurrentConditions(context);
		dayForecast = new ArrayList<>();
		hourForecast = new ArrayList<>();
		weatherWarning = new WeatherWarning(context);
		lId = new CityData.AddressLId();
	}

	/**
	 * Because null is ignored, the adapter can be replaced but never cleared once set.
	 */
	public static synchronized void setWeatherIconAdapter(IWeatherIconAdapter adapter){
		//设置图标适配器，传入null时保持原适配器
		if(adapter != null){
			mDefaultWeatherIconAdapter = adapter;
		}
	}

	public static IWeatherIconAdapter getWeatherIconAdapter(){
		return mDefaultWeatherIconAdapter;
	}

	/**
	 * Shifts an instant by the gap between the given offset and the device's raw offset, which
	 * excludes daylight saving. Example: a device at UTC+8 (28,800,000) and a city offset of
	 * 3,600,000 give localMills - 25,200,000, i.e. seven hours earlier. The result is an adjusted
	 * epoch value, not the true current instant.
	 */
	public long getCurrentGMTMills(long localMills, long localOffsetMills) {
		return localMills - TimeZone.getDefault().getRawOffset() + localOffsetMills;
	}

	/**
	 * Uses the stored city offset when one is known; otherwise returns the unshifted device clock.
	 */
	public long getLocalCurrentTimeMills() {
		if (gmtOffsetMills != NULL_VALUE) {
			return getCurrentGMTMills(System.currentTimeMillis(), gmtOffsetMills);
		} else {
			return System.currentTimeMillis();
		}
	}

	/**
	 * The shifted time goes to DateUtils.formatTime, so the output follows the city's clock when
	 * gmtOffsetMills is set.
	 */
	public String getLocalCurrentDate(String pattern) {
		return DateUtils.formatTime(getLocalCurrentTimeMills(), pattern);
	}

	/**
	 * Formats the same shifted time with the caller's 12/24-hour choice rather than the SDK
	 * setting used by the Day and Hour getters.
	 */
	public String getLocalCurrentClockOnFormat(Context context, boolean is24Hour) {
		return DateUtils.getClockOnFormatString(context, is24Hour, getLocalCurrentTimeMills());
	}

	/**
	 * Normalizes a UV value to a numeric string. Empty or null becomes null. A positive integer
	 * without a leading zero, such as "5", passes through. Otherwise the lower-cased word is
	 * matched, so "High" becomes "7" and "Very High" becomes "9". Anything else is returned
	 * unchanged, including "0" and "05", which fail the pattern.
	 */
	public static String getUvIndex(Context context, String realStr) {
		String uvIndexString = realStr;
		if (TextUtils.isEmpty(uvIndexString)) {
			uvIndexString = null;
		} else if (!Pattern.compile("^[1-9]\\d*$").matcher(uvIndexString).matches()) {
			String lcuvIndex = uvIndexString.toLowerCase();
			if (TextUtils.equals(lcuvIndex, "low")) {
				uvIndexString = "1";
			} else if (TextUtils.equals(lcuvIndex, "moderate")) {
				uvIndexString = "4";
			} else if (TextUtils.equals(lcuvIndex, "high")) {
				uvIndexString = "7";
			} else if (TextUtils.equals(lcuvIndex, "very high")) {
				uvIndexString = "9";
			} else if (TextUtils.equals(lcuvIndex, "extrame") || TextUtils.equals(lcuvIndex, "extreme")) {
				uvIndexString = "12";
			}
		}

		return uvIndexString;
	}

	/**
	 * Turns a condition code into display text. The input must be one letter followed by exactly
	 * three digits. The letter is dropped and the digits select a string resource, so "d100" and
	 * "n100" give the same text. Null or empty input gives an empty string. Any other input, or a
	 * well-formed code that has no case such as "d999", is returned as it came.
	 */
	public static String getWeatherText(Context context, String realStr) {
		String data = "";
		if (!TextUtils.isEmpty(realStr)) {
			//非天气代码或未知代码时原样返回
			data = realStr;
			Pattern p = Pattern.compile("^[a-zA-Z][0-9]{3}$");
			Matcher m = p.matcher(realStr);
			if (m.matches()) {
				String code = realStr.substring(1,
						realStr.length());
				Resources rs = context.getResources();
				// A switch on a String compares with equals, so only the exact three-digit values
				// listed here are translated. For every other value, data keeps the original
				// input.
				switch (code) {
					case "000":
						data = rs.getString(R.string.foreca_weather_condition_000);
						break;
					case "100":
						data = rs.getString(R.string.foreca_weather_condition_100);
						break;
					case "110":
						data = rs.getString(R.string.foreca_weather_condition_110);
						break;
					case "120":
						data = rs.getString(R.string.foreca_weather_condition_120);
						break;
					case "130":
						data = rs.getString(R.string.foreca_weather_condition_130);
						break;
					case "140":
						data = rs.getString(R.string.foreca_weather_condition_140);
						break;
					case "111":
						data = rs.getString(R.string.foreca_weather_condition_111);
						break;
					case "121":
						data = rs.getString(R.string.foreca_weather_condition_121);
						break;
					case "131":
						data = rs.getString(R.string.foreca_weather_condition_131);
						break;
					case "141":
						data = rs.getString(R.string.foreca_weather_condition_141);
						break;
					case "112":
						data = rs.getString(R.string.foreca_weather_condition_112);
						break;
					case "122":
						data = rs.getString(R.string.foreca_weather_condition_122);
						break;
					case "132":
						data = rs.getString(R.string.foreca_weather_condition_132);
						break;
					case "142":
						data = rs.getString(R.string.foreca_weather_condition_142);
						break;
					case "200":
						data = rs.getString(R.string.foreca_weather_condition_200);
						break;
					case "210":
						data = rs.getString(R.string.foreca_weather_condition_210);
						break;
					case "220":
						data = rs.getString(R.string.foreca_weather_condition_220);
						break;
					case "230":
						data = rs.getString(R.string.foreca_weather_condition_230);
						break;
					case "240":
						data = rs.getString(R.string.foreca_weather_condition_240);
						break;
					case "211":
						data = rs.getString(R.string.foreca_weather_condition_211);
						break;
					case "221":
						data = rs.getString(R.string.foreca_weather_condition_221);
						break;
					case "231":
						data = rs.getString(R.string.foreca_weather_condition_231);
						break;
					case "241":
						data = rs.getString(R.string.foreca_weather_condition_241);
						break;
					case "212":
						data = rs.getString(R.string.foreca_weather_condition_212);
						break;
					case "222":
						data = rs.getString(R.string.foreca_weather_condition_222);
						break;
					case "232":
						data = rs.getString(R.string.foreca_weather_condition_232);
						break;
					case "242":
						data = rs.getString(R.string.foreca_weather_condition_242);
						break;
					case "300":
						data = rs.getString(R.string.foreca_weather_condition_300);
						break;
					case "310":
						data = rs.getString(R.string.foreca_weather_condition_310);
						break;
					case "320":
						data = rs.getString(R.string.foreca_weather_condition_320);
						break;
					case "330":
						data = rs.getString(R.string.foreca_weather_condition_330);
						break;
					case "340":
						data = rs.getString(R.string.foreca_weather_condition_340);
						break;
					case "311":
						data = rs.getString(R.string.foreca_weather_condition_311);
						break;
					case "321":
						data = rs.getString(R.string.foreca_weather_condition_321);
						break;
					case "331":
						data = rs.getString(R.string.foreca_weather_condition_331);
						break;
					case "341":
						data = rs.getString(R.string.foreca_weather_condition_341);
						break;
					case "312":
						data = rs.getString(R.string.foreca_weather_condition_312);
						break;
					case "322":
						data =rs.getString(R.string.foreca_weather_condition_322);
						break;
					case "332":
						data = rs.getString(R.string.foreca_weather_condition_332);
						break;
					case "342":
						data = rs.getString(R.string.foreca_weather_condition_342);
						break;
					case "400":
						data = rs.getString(R.string.foreca_weather_condition_400);
						break;
					case "408":
						data = rs.getString(R.string.foreca_weather_condition_408);
						break;
					case "410":
						data = rs.getString(R.string.foreca_weather_condition_410);
						break;
					case "420":
						data = rs.getString(R.string.foreca_weather_condition_420);
						break;
					case "430":
						data = rs.getString(R.string.foreca_weather_condition_430);
						break;
					case "440":
						data = rs.getString(R.string.foreca_weather_condition_440);
						break;
					case "411":
						data = rs.getString(R.string.foreca_weather_condition_411);
						break;
					case "421":
						data = rs.getString(R.string.foreca_weather_condition_421);
						break;
					case "431":
						data = rs.getString(R.string.foreca_weather_condition_431);
						break;
					case "441":
						data = rs.getString(R.string.foreca_weather_condition_441);
						break;
					case "412":
						data = rs.getString(R.string.foreca_weather_condition_412);
						break;
					case "422":
						data = rs.getString(R.string.foreca_weather_condition_422);
						break;
					case "432":
						data = rs.getString(R.string.foreca_weather_condition_432);
						break;
					case "442":
						data = rs.getString(R.string.foreca_weather_condition_442);
						break;
					case "414":
						data = rs.getString(R.string.foreca_weather_condition_414);
						break;
					case "423":
						data = rs.getString(R.string.foreca_weather_condition_423);
						break;
					case "424":
						data = rs.getString(R.string.foreca_weather_condition_424);
						break;
					case "443":
						data = rs.getString(R.string.foreca_weather_condition_443);
						break;
					case "500":
						data = rs.getString(R.string.foreca_weather_condition_500);
						break;
					case "600":
						data = rs.getString(R.string.foreca_weather_condition_600);
						break;
					case "605":
						data = rs.getString(R.string.foreca_weather_condition_605);
						break;
					case "606":
						data = rs.getString(R.string.foreca_weather_condition_606);
						break;
					case "607":
						data = rs.getString(R.string.foreca_weather_condition_607);
						break;
					case "700":
						data = rs.getString(R.string.foreca_weather_condition_700);
						break;
					case "705":
						data = rs.getString(R.string.foreca_weather_condition_705);
						break;
					case "706":
						data = rs.getString(R.string.foreca_weather_condition_706);
						break;
					case "707":
						data = rs.getString(R.string.foreca_weather_condition_707);
						break;
					case "800":
						data = rs.getString(R.string.foreca_weather_condition_800);
						break;
					case "900":
						data = rs.getString(R.string.foreca_weather_condition_900);
						break;
					case "905":
						data = rs.getString(R.string.foreca_weather_condition_905);
						break;
					case "906":
						data = rs.getString(R.string.foreca_weather_condition_906);
						break;
					case "907":
						data = rs.getString(R.string.foreca_weather_condition_907);
						break;
				}
			}
		}
		return data;
	}

	/**
	 * Latest observation for the city. Fields start as null, 0 or NULL_VALUE until filled. The
	 * getters either return the raw field, or convert it through WeatherDataUnitUtil and, for
	 * decimals, the shared one-decimal format.
	 */
	public static class CurrentConditions {
		//更新时间
		public String observationTime = null;
		//站点名称
		public String station = null;
		//活动站距离
		public int stationDist = NULL_VALUE;
		//当前温度
		public int temperature = NULL_VALUE;
		//Foreca 天气代码
		public String forecaCode = null;
		//当前天气描述
		public String weatherText = null;
		//图片ID
		public int weatherIcon = NULL_VALUE;
		//体感温度
		public int realFeel;
		//湿度
		public String humidity;
		//气压
		public float pressure;
		//风速
		public float windSpeed;
		//风向
		public String windDirection;
		//阵风速度
		public int windGusts = NULL_VALUE;
		//紫外线
		public String uvIndex;
		// 能见度
		public float visibility;
		// 云量
		public int cloud = NULL_VALUE;
		// 露点
		public int dewPoint;
		/*
		 * 气压趋势
		 */
		public int prestend = NULL_VALUE;
		//过去6小时降雨量
		public float precipitationOverSix;

		public Aqi aqi;

		/**
		 * aqi is created here so air-quality values can be written straight into aqi.normal and
		 * aqi.density.
		 */
		public CurrentConditions(Context context) {
			aqi = new Aqi(context);
		}

		public String showObservationTime(Context context) {
			return observationTime;
		}


		public String showStation(Context context) {
			return station;
		}


		/**
		 * Returns the double from getDistanceVal as is, without the one-decimal formatting that
		 * showVisibility applies.
		 */
		public double showStationDist(Context context) {
			return WeatherDataUnitUtil.getDistanceVal(context, stationDist);
		}

		public int showTemperature(Context context) {
			return WeatherDataUnitUtil.getTempVal(context, temperature);
		}


		/**
		 * weatherText is treated as a possible condition code: a coded value is localized and free
		 * text passes through.
		 */
		public String showWeatherText(Context context) {
			return getWeatherText(context, weatherText);
		}

		public int showWeatherIcon(Context context) {
			return weatherIcon;
		}

		/**
		 * Uses the shared adapter. Day or night is decided from the current time, not from
		 * observationTime.
		 */
		public int showWeatherIconRes(Context context){
			return showWeatherIconRes(context,mDefaultWeatherIconAdapter);
		}

		public int showWeatherIconRes(Context context, IWeatherIconAdapter adapter){
			return getIconResByAdapter(context,weatherIcon,adapter);
		}

		public int showRealFeel(Context context) {
			return WeatherDataUnitUtil.getTempVal(context, realFeel);
		}

		public String showHumidity(Context context) {
			return humidity;
		}

		/**
		 * Converted to the user's pressure unit, then rendered with one decimal.
		 */
		public String showPressure(Context context) {
			return decimalFormat.format(WeatherDataUnitUtil.getPresVal(context, pressure));
		}

		public String showWindSpeed(Context context) {
			return decimalFormat.format(WeatherDataUnitUtil.getSpeedVal(context, windSpeed));
		}

		public String showWindDirection(Context context) {
			return WeatherDataUnitUtil.getDirectionVal(context, windDirection);
		}

		/**
		 * Gusts are stored as an int and converted with the wind-speed unit. The cast then
		 * truncates toward zero, so a converted 12.9 shows as 12.
		 */
		public int showWindGusts(Context context) {

			return (int) WeatherDataUnitUtil.getSpeedVal(context, windGusts);
		}

		/**
		 * Delegates to getUvIndex, so a word value such as "moderate" comes back as "4" and an
		 * empty value comes back null.
		 */
		public String showUvIndex(Context context) {
			return getUvIndex(context, uvIndex);
		}

		/**
		 * The float visibility is truncated to int before unit conversion, so 9.8 is converted as
		 * 9 and then shown with one decimal.
		 */
		public String showVisibility(Context context) {
			return decimalFormat.format(WeatherDataUnitUtil.getDistanceVal(context, (int) visibility));
		}

		public int showCloud(Context context) {
			return cloud;
		}

		public int showDewPoint(Context context) {
			return WeatherDataUnitUtil.getTempVal(context, dewPoint);
		}

		public int showPrestend(Context context) {
			return prestend;
		}

		public float showPrecipitationOverSix(Context context) {
			return precipitationOverSix;
		}

	}

	/**
	 * One forecast day: sun and moon times as strings plus millisecond fields, the day and night
	 * parts in dayTime and nightTime, and daily aggregates. The constructor sets gmtOffsetMills to
	 * NULL_VALUE; the other millisecond fields start at 0.
	 */
	public static class Day {
		//日期
		public String dayCode;
		//升
		public String sunRise;
		public long sunriseMills;
		public long gmtSunriseMills;
		public long  localSunriseMills;

		//降
		public String sunSet;
		public long   sunsetMills;
		public long gmtSunsetMills;
		public long localSunsetMills;

		//降雨量
		public float precipitation = NULL_VALUE;
		//降水概率
		public int probabilityOfPrecipitation;
		//雷电
		public int probabilityOfThunder;

		//紫外线
		public int uvIndex = NULL_VALUE;
		//紫外线描述
		public String upt;
		//白天阶段
		public DayOrNightTime dayTime;
		//晚上阶段
		public DayOrNightTime nightTime;



		public String observationTime;

		//月出
		public String monRise ;
		//月落
		public String monSet;
		//月相
		public int moonPhase = NULL_VALUE;

		//云量
		public int cloudAvg = NULL_VALUE;
		//压强
		public float pressure = NULL_VALUE;
		//湿度
		public int humidityAvg = NULL_VALUE;

		//昼长
		public int dayLength;

		public long gmtOffsetMills;

		public long mills;
		public long gmtMills;
		public long localMills;

		/**
		 * Both parts are created here, so dayTime and nightTime are non-null after construction.
		 */
		public Day(Context context) {
			gmtOffsetMills = NULL_VALUE;
			dayTime = new DayOrNightTime(context);
			nightTime = new DayOrNightTime(context);
		}

		public String showDayCode(Context context) {
			return dayCode;
		}

		/** 按12/24小时制返回时间 */
		public String showSunRise(Context context) {
			boolean is24Unit = SDKContext.getInstance().getWeatherConfig().isClock24Unit();//判断是否24小时制
			if (!is24Unit) {
				// Parsing with a ParsePosition returns null instead of throwing and reads only the
				// leading HH:mm, so "18:05" becomes "06:05 PM". A value that does not start with a
				// time is returned as stored. Locale.US keeps the AM/PM marker in English whatever
				// the device language.
				SimpleDateFormat parser24h = new SimpleDateFormat("HH:mm", Locale.US);//转为date
				SimpleDateFormat formatter12h = new SimpleDateFormat("hh:mm a", Locale.US);//12小时制
				Date parsed = parser24h.parse(sunRise, new ParsePosition(0));
				if (parsed != null) {
					return formatter12h.format(parsed);
				}
			}
			return sunRise;
		}

		public String showSunSet(Context context) {
			boolean is24Unit = SDKContext.getInstance().getWeatherConfig().isClock24Unit();//判断是否24小时制
			// Same 12-hour conversion as showSunRise, applied to sunSet. The formatters are built
			// anew on each call.
			if (!is24Unit) {
				SimpleDateFormat parser24h = new SimpleDateFormat("HH:mm", Locale.US);//转为date
				SimpleDateFormat formatter12h = new SimpleDateFormat("hh:mm a", Locale.US);//12小时制
				Date parsed = parser24h.parse(sunSet, new ParsePosition(0));
				if (parsed != null) {
					return formatter12h.format(parsed);
				}
			}
			return sunSet;
		}

		public String showObservationTime(Context context) {
			return observationTime;
		}

		/**
		 * Returned as stored with no unit conversion, so -999 means no value.
		 */
		public float showPrecipitation(Context context) {
			return precipitation;
		}

		public int showProbabilityOfPrecipitation(Context context) {
			return probabilityOfPrecipitation;
		}

		public int showProbabilityOfThunder(Context context) {
			return probabilityOfThunder;
		}

		public int showDayLength(Context context) {
			return dayLength;
		}

		/** 按12/24小时制返回时间 */
		public String showMonRise(Context context) {
			boolean is24Unit = SDKContext.getInstance().getWeatherConfig().isClock24Unit();//判断是否24小时制
			// Same 12-hour conversion for moonrise. An unparsable value such as "-" is returned
			// unchanged.
			if (!is24Unit) {
				SimpleDateFormat parser24h = new SimpleDateFormat("HH:mm", Locale.US);//转为date
				SimpleDateFormat formatter12h = new SimpleDateFormat("hh:mm a", Locale.US);//12小时制
				Date parsed = parser24h.parse(monRise, new ParsePosition(0));
				if (parsed != null) {
					return formatter12h.format(parsed);
				}
			}
			return monRise;
		}

		public String showMonSet(Context context) {
			boolean is24Unit = SDKContext.getInstance().getWeatherConfig().isClock24Unit();//判断是否24小时制
			// Same 12-hour conversion for moonset. In 24-hour mode the stored string is returned
			// untouched.
			if (!is24Unit) {
				SimpleDateFormat parser24h = new SimpleDateFormat("HH:mm", Locale.US);//转为date
				SimpleDateFormat formatter12h = new SimpleDateFormat("hh:mm a", Locale.US);//12小时制
				Date parsed = parser24h.parse(monSet, new ParsePosition(0));
				if (parsed != null) {
					return formatter12h.format(parsed);
				}
			}
			return monSet;
		}

		public int showMoonPhase(Context context) {
			return moonPhase;
		}

		/**
		 * Unlike the current and hourly getters, the daily UV index is an int and does not go
		 * through getUvIndex.
		 */
		public int showUvIndex(Context context) {
			return uvIndex;
		}

		public int showCloudAvg(Context context) {
			return cloudAvg;
		}

		public String showPressure(Context context) {
			return decimalFormat.format(WeatherDataUnitUtil.getPresVal(context, pressure));
		}

		public int showHumidityAvg(Context context) {
			return humidityAvg;
		}

		public String showUpt(Context context) {
			return upt;
		}
	}

	/**
	 * One hourly forecast entry. Its time string drives both the 12-hour display and the day/night
	 * icon choice.
	 */
	public static class Hour {
		public long mills;
		public long gmtMills;
		public long localMills;
		//时间
		public String time;
		//天气描述
		public String txtShort;
		//Foreca code
		public String forecaCode;
		//图片ID
		public int weatherIcon;
		//温度
		public int temperature;
		//体感温度
		public int realFeel;

		public long   gmtOffsetMills = NULL_VALUE;
		//降水量
		public float precipitation = NULL_VALUE;
		//风速
		public float windSpeed;
		//风向
		public String windDirection;
		//湿度
		public int humidity = NULL_VALUE;
		//气压
		public float pressure = NULL_VALUE;
		//降水概率
		public int probabilityOfPrecipitation = NULL_VALUE;
		//雷电概率
		public int probabilityOfThunder = NULL_VALUE;
		//露点
		public int dewPoint;
		//能见度
		public float visibility;
		//云量
		public int cloud = NULL_VALUE;
		//紫外线
		public String uvIndex;
		//紫外线描述
		public String upt;
		//数据更新时间
		public String observationTime;

		public Hour(Context context) {

		}

		public String showObservationTime(Context context) {
			return observationTime;
		}

		/**
		 * In 12-hour mode the "hh a" pattern drops the minutes, so "14:30" becomes "02 PM". An
		 * unparsable string, or 24-hour mode, returns time as stored.
		 */
		public String showTime(Context context) {
			boolean is24Unit = SDKContext.getInstance().getWeatherConfig().isClock24Unit();//判断是否24小时制
			if (!is24Unit) {
				SimpleDateFormat parser24h = new SimpleDateFormat("HH:mm", Locale.US);//转为date
				SimpleDateFormat formatter12h = new SimpleDateFormat("hh a", Locale.US);//12小时制
				Date parsed = parser24h.parse(time, new ParsePosition(0));
				if (parsed != null) {
					return formatter12h.format(parsed);
				}
			}
			return time;
		}

		public int showTemperature(Context context) {
			return WeatherDataUnitUtil.getTempVal(context, temperature);
		}

		/**
		 * txtShort may hold a condition code, which getWeatherText localizes; other text passes
		 * through.
		 */
		public String showTxtShort(Context context) {
			return getWeatherText(context, txtShort);
		}

		public String showForecaCode(Context context) {
			return forecaCode;
		}

		public int showWeatherIcon(Context context) {
			return weatherIcon;
		}

		/**
		 * Passes this entry's own time, so the icon follows whether that hour is light at the
		 * current city.
		 */
		public int showWeatherIconRes(Context context){
			return showWeatherIconRes(context,mDefaultWeatherIconAdapter,time);
		}

		/**
		 * The time parameter, not the field, decides day or night, so a caller can pass a
		 * different time string.
		 */
		public int showWeatherIconRes(Context context,IWeatherIconAdapter adapter,String time){
			return getIconResByAdapter(context ,weatherIcon ,adapter ,time);
		}

		public int showRealFeel(Context context) {
			return WeatherDataUnitUtil.getTempVal(context, realFeel);
		}

		public float showPrecipitation(Context context) {
			return precipitation;
		}

		public String showWindSpeed(Context context) {
			return decimalFormat.format(WeatherDataUnitUtil.getSpeedVal(context, windSpeed));
		}

		public String showWindDirection(Context context) {
			return WeatherDataUnitUtil.getDirectionVal(context, windDirection);
		}

		public int showHumidity(Context context) {
			return humidity;
		}

		public String showPressure(Context context) {
			return decimalFormat.format(WeatherDataUnitUtil.getPresVal(context, pressure));
		}

		public int showProbabilityOfPrecipitation(Context context) {
			return probabilityOfPrecipitation;
		}

		public int showProbabilityOfThunder(Context context) {
			return probabilityOfThunder;
		}

		public int showDewPoint(Context context) {
			return WeatherDataUnitUtil.getTempVal(context, dewPoint);
		}

		public String showUvIndex(Context context) {
			return getUvIndex(context, uvIndex);
		}

		/**
		 * As in CurrentConditions, visibility is truncated to int before conversion and shown with
		 * one decimal.
		 */
		public String showVisibility(Context context) {
			return decimalFormat.format(WeatherDataUnitUtil.getDistanceVal(context, (int) visibility));
		}

		public int showCloud(Context context) {
			return cloud;
		}

		public String showUpt(Context context) {
			return upt;
		}
	}

	/**
	 * Day or night half of a forecast Day. txtShort defaults to "-", which getWeatherText returns
	 * unchanged because it is not a code. Numeric fields default to NULL_VALUE.
	 */
	public static class DayOrNightTime {
		//天气描述
		public String txtShort = "-";
		//Foreca code
		public String forecaCode;
		//图片ID
		public int weatherIcon = NULL_VALUE;
		//最高温度
		public int highTemperature = NULL_VALUE;
		//最低温度
		public int lowTemperature = NULL_VALUE;
		//风速
		public float windSpeed = NULL_VALUE;
		//风向
		public String windDirection = "-";

		public DayOrNightTime(Context context) {
		}


		public String showForecaCode(Context context) {
			return forecaCode;
		}

		public String showTxtShort(Context context) {
			return getWeatherText(context, txtShort);
		}

		public int showWeatherIcon(Context context) {
			return weatherIcon;
		}

		public int showWeatherIconRes(Context context){
			return showWeatherIconRes(context,mDefaultWeatherIconAdapter);
		}

		/**
		 * isLight is always true here, so the adapter is asked for the daytime variant for both
		 * the dayTime and nightTime parts.
		 */
		public int showWeatherIconRes(Context context,IWeatherIconAdapter adapter){
			return getIconResByAdapter(context,weatherIcon,adapter,true);
		}

		public int showHighTemperature(Context context) {
			return WeatherDataUnitUtil.getTempVal(context, highTemperature);
		}

		public int showLowTemperature(Context context) {
			return WeatherDataUnitUtil.getTempVal(context, lowTemperature);
		}

		public String showWindSpeed(Context context) {
			return decimalFormat.format(WeatherDataUnitUtil.getSpeedVal(context, windSpeed));
		}

		public String showWindDirection(Context context) {
			return WeatherDataUnitUtil.getDirectionVal(context, windDirection);
		}

	}

	/**
	 * The single warning for a city. grade decides whether there is a warning, endTime decides
	 * expiry, and showCount counts displays, which are persisted per cityLid.
	 */
	public static class WeatherWarning {

		//灾害种类
		public String type;
		//生效时间
		public String startTime;
		//生效时间(UTC)
		public String startTimeUTC;
		//过期时间
		public String endTime;
		//过期时间(UTC)
		public String endTimeUTC;
		//发布时间
		public String releaseTime;
		//发布内容
		public String releaseText;
		//警告等级
		public String grade;
		//警告内容
		public String content;
		//警告属性
		public String attr;
		//警告编号
		public String number;
		//警告编号(美国)
		public String numberNWS;
		//所属城市ID
		public long  cityLid;
		//是否显示
		public boolean isShowWarning;
		//显示时间
		public String displayTime;
		public int mBackgroundColor;
		public int showCount;

		public WeatherWarning(Context context) {
		}

		/**
		 * 是否有预警信息 (工具方法)
		 */
		public boolean hasWarning() {
			// Only the exact upper-case grades "R", "O" and "Y" count. Empty, null, lower-case or
			// any other grade means no warning.
			boolean hasWarning = false;
			if (!TextUtils.isEmpty(grade)) {
				hasWarning = TextUtils.equals(grade, "R") || TextUtils.equals(grade, "O") || TextUtils.equals(grade, "Y");
			}
			return hasWarning;
		}

		/**
		 * 是否已经过期
		 */
		public boolean isWarningTimeOut() {
			// Expiry is decided by WarningUtil.compareTime on the endTime string, not on
			// endTimeUTC.
			return WarningUtil.compareTime(endTime);
		}

		public int getShowCount() {
			return showCount;
		}

		/**
		 * Increments the in-memory count, then stores it under cityLid, so cityLid must be set
		 * first; with its default of 0 the count is stored under 0. showCount starts at 0 here and
		 * is not read back from Preferences by this class.
		 */
		public void addShowCount(Context context) {
			showCount ++;
			Preferences.setWarningShowCount(context, cityLid, showCount);
		}
	}

	/**
	 * Air quality for the current conditions. normal and density each hold the same six pollutant
	 * readings.
	 */
	public static class Aqi {
		//Air quality name
		public String name;
		//Air quality Score
		public float aqi;
		//Normal data
		public AqiData normal;
		//Density data
		public AqiData density;
		//data update time
		public String updateTime;

		/**
		 * Both sets are created here, so neither is null after construction.
		 */
		public Aqi(Context context) {
			normal = new AqiData(context);
			density = new AqiData(context);
		}
	}

	/**
	 * Every pollutant starts at NULL_VALUE, so -999 marks a reading that was never filled.
	 */
	public static class AqiData {
		//PM2.5
		public float pm25 = NULL_VALUE;
		//PM10
		public float pm10 = NULL_VALUE;
		//CO
		public float co = NULL_VALUE;
		//SO2
		public float so2 = NULL_VALUE;
		//O3
		public float o3 = NULL_VALUE;
		//NO2
		public float no2 = NULL_VALUE;

		public AqiData(Context context) {
		}
	}

}
