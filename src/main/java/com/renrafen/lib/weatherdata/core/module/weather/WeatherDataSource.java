/*
 * Fetches weather for a city by walking an ordered list of sources (the own service and two accu
 * hosts), trying each in turn until one returns a non-empty body that WeatherDataFactory can turn
 * into a WeatherData, then attaching air-quality data from a separate AQI request. The
 * asynchronous entry runs the chain on ThreadPoolManager and reports through IDataResult on the
 * main thread, while the synchronous entry blocks and returns the result. An Order carries the
 * source list plus a cursor that every attempt advances and nothing rewinds, so one Order instance
 * drives exactly one request. Network timeouts come from shared preferences and are read again for
 * every request.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renrafen.lib.net.HttpManager;
import com.renrafen.lib.net.params.HttpRequestParamsImpl;
import com.renrafen.lib.net.params.HttpRequestParamsImplWithConfig;
import com.renrafen.lib.net.params.IHttpRequestParams;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.utils.LogUtil;
import com.renrafen.lib.weatherdata.utils.ThreadPoolManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取天气数据的类
 * <p/>
 * 目前有三个数据源
 * 0： 自己的
 * 1： accu
 * 2： accu另一台服务器
 * 按Order中的顺序依次尝试，失败再使用下一个
 */
public class WeatherDataSource {

    /************************************* url  **************************************/
    /**
     * 自己的
     */
    private static final String AMBER_WEATHER_DATA_BASE_URL = "http://w.ws.forecast.example/api/v1/weather";

    // 0：请求自己的天气数据
    public static final int AMBER_WEATHER_DATA = 0;

    /**
     * aqi
     */
    private static final String AQI_DATA_URL = "http://aqi.wd.forecast.example/query.php";


    /**
     * 阿克苏
     */
    private static final String ACCU_WEATHER_DATA_BASE_URL = "http://htc2.accu-weather.com/widget/htc2/weather-data.asp";

    // 1：请求accu_one的天气数据
    public static final int ACCU_WEATHER_DATA = 1;

    /**
     * 阿克苏另一台服务器
     */
    private static final String ACCU_WEATHER_DATA_ANOTHER_BASE_URL = "http://accuwxturbo.accu-weather.com/widget/htc2/weather-data.asp";

    // 2：请求accu_another的天气数据
    public static final int ACCU_WEATHER_DATA_ANOTHER = 2;

    /**
     * Sent as the "warning" parameter, only to the own source.
     */
    private static final String OPEN_WARNING = "1";

    /**
     * Its size bounds the type values addOrderUrl accepts, so an entry exists for each type
     * constant 0, 1 and 2 at the index equal to that constant.
     */
    public static final List<String> ALL_URL = new ArrayList<>();

    static {
        // 因为下方只有索引为[0,2]的类型，所以需要添加三个url
        // 注意顺序，自己的要放在第一个
        ALL_URL.add(AMBER_WEATHER_DATA_BASE_URL);
        ALL_URL.add(ACCU_WEATHER_DATA_BASE_URL);
        ALL_URL.add(ACCU_WEATHER_DATA_ANOTHER_BASE_URL);
    }

    /**
     * Has no members and is dropped after compilation, so marking an argument with it does not
     * restrict the values callers pass.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WeatherUrl {
    }

    /***********************************API*****************************************************/
    public static final void get(Context context, CityData data, final IDataResult<WeatherData> listener, Bundle bundle) {
        get(context, data, SDKContext.getOrder(), listener, bundle);
    }

    /**
     * 获取天气数据
     *
     * @param context
     * @param data
     * @param order
     * @param listener
     * @param bundle
     */
    public static final void get(final Context context, final CityData data, final Order order, final IDataResult<WeatherData> listener, final Bundle bundle) {
        // Returns at once; the whole source chain, the AQI request and the hand-off to the main
        // thread all happen on the pool thread.
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                getOnThread(context, data, order, listener, bundle);
            }
        });
    }

    /**
     * Blocks the calling thread and returns null when every source in the order fails.
     */
    public static final WeatherData getSync(Context context, CityData data, Bundle bundle) {
        return getSync(context, data, SDKContext.getOrder(), bundle);
    }

    /**
     * 同步获取天气数据
     *
     * @param context
     * @param data
     * @param order
     * @param bundle
     */
    public static final WeatherData getSync(Context context, CityData data, Order order, Bundle bundle) {
        return getOnThreadSync(context, data, order, bundle);
    }


    /**
     * The result reaches the listener through a main-thread post, but the network work runs on the
     * calling thread.
     */
    @Deprecated
    public static final void getSync(Context context, CityData data, final IDataResult<WeatherData> listener, Bundle bundle) {
        getSync(context, data, SDKContext.getOrder(), listener, bundle);
    }

    /**
     * !!!!!!!!!!!!!!!!!!!!注意，这个api也是异步的!!!!!!!!!!!!!!!!!!!!1
     *
     * @param context
     * @param data
     * @param order
     * @param listener
     * @param bundle
     */
    @Deprecated
    public static final void getSync(Context context, CityData data, Order order, final IDataResult<WeatherData> listener, Bundle bundle) {
        // Runs the blocking chain on whatever thread called this method.
        getOnThread(context, data, order, listener, bundle);
    }

    /**
     * Tries one source per call and recurses on failure, so the recursion depth is at most the
     * number of entries left in the order.
     */
    private static final void getOnThread(Context context, CityData data, Order order, final IDataResult<WeatherData> listener, Bundle bundle) {
        // Once the cursor passes the last entry, the listener receives null with what = 3.
        if (!order.moveToNext()) { // 查找不到可用的数据源,返回空的
            addAqi(context, 3, data, null, bundle, listener);
            return;
        }
        int type = order.getType();
        String url = getDataUrl(type);
        long lid = data.getLId(context);
        IHttpRequestParams paramsData = getDataParams(context, data, type, lid);
        LogUtil.logTime(context, SDKContext.class, "sourceType", type + "");
        LogUtil.logTime(context, SDKContext.class, "url", url + "");
        LogUtil.logTime(context, SDKContext.class, "lid", lid + "");
        LogUtil.logTime(context, SDKContext.class, "lid——lat", data.lId.lat + "");
        LogUtil.logTime(context, SDKContext.class, "lid——lng", data.lId.lng + "");
        // Blocking request; an empty or null body counts as failure.
        String weatherResult = HttpManager.getInstance(context).getString(context, url, paramsData);
        // A failed request does not rewind the cursor, so the recursive call moves on to the next
        // source rather than retrying this one.
        if (TextUtils.isEmpty(weatherResult)) { // 请求失败, 重新获取数据
            getOnThread(context, data, order, listener, bundle);
        } else { // 拿到返回的字符串, 开始转成bean
            WeatherData weatherData = WeatherDataFactory.creatorData(context, data, type, lid, weatherResult);
            if (weatherData == null) { // 数据转化失败
                // A body that cannot be parsed is treated like a failed request and the next
                // source is tried.
                getOnThread(context, data, order, listener, bundle);
            } else { // 获取数据和创建数据都成功
                // Success is reported with what = -1 after the AQI step.
                addAqi(context, -1, data, weatherData, bundle, listener);
            }
        }
    }


    /**
     * Same chain as getOnThread but returns the value; the recursive result is passed back up
     * unchanged, so null from the last attempt becomes the return value.
     */
    private static final WeatherData getOnThreadSync(Context context, CityData data, Order order, Bundle bundle) {
        if (!order.moveToNext()) { // 查找不到可用的数据源,返回空的
            // The listener is null here, so this call posts nothing.
            addAqi(context, 3, data, null, bundle, null);
            return null;
        }

        WeatherData weatherData = null;
        int type = order.getType();
        String url = getDataUrl(type);
        long lid = data.getLId(context);
        IHttpRequestParams paramsData = getDataParams(context, data, type, lid);
        LogUtil.logTime(context, SDKContext.class, "sourceType", type + "");
        LogUtil.logTime(context, SDKContext.class, "url", url + "");
        String weatherResult = HttpManager.getInstance(context).getString(context, url, paramsData);
        if (TextUtils.isEmpty(weatherResult)) { // 请求失败, 重新获取数据
            weatherData = getOnThreadSync(context, data, order, bundle);
        } else { // 拿到返回的字符串, 开始转成bean
            weatherData = WeatherDataFactory.creatorData(context, data, type, lid, weatherResult);
            if (weatherData == null) { // 数据转化失败
                weatherData = getOnThreadSync(context, data, order, bundle);
            } else { // 获取数据和创建数据都成功
                // The AQI step receives the same WeatherData reference that this method returns.
                addAqi(context, -1, data, weatherData, bundle, null);
            }
        }
        return weatherData;
    }


    /**************************************AQI 添加*****************************************************/
    private static void addAqi(Context context, int what, CityData data,
                               final WeatherData weatherData, Bundle bundle, final IDataResult<WeatherData> listener) {
        // With no weather data the AQI request is skipped and the null result is reported
        // unchanged.
        if (weatherData == null) {
            onResult(context, what, weatherData, bundle, listener);
        } else {
            IHttpRequestParams paramsAqi = getAqiParams(context, data);
            // An empty AQI response leaves the weather data without AQI but still reports it as a
            // success.
            String aqiData = HttpManager.getInstance(context).getString(context, AQI_DATA_URL, paramsAqi);
            if (!TextUtils.isEmpty(aqiData)) {
                WeatherDataFactory.addAqiData(context, weatherData, aqiData);
            }
            onResult(context, what, weatherData, bundle, listener);
        }
    }


    /**
     * Returns null for null input; otherwise fetches AQI and hands it to addAqiData, returning the
     * same object even when the AQI request fails.
     */
    private static WeatherData addAqiSync(Context context, int what, CityData data, WeatherData weatherData, Bundle bundle) {
        if (weatherData == null) {
            return null;
        } else {
            IHttpRequestParams paramsAqi = getAqiParams(context, data);
            String aqiStringResult = HttpManager.getInstance(context).getString(context, AQI_DATA_URL, paramsAqi);
            if (!TextUtils.isEmpty(aqiStringResult)) {
                WeatherDataFactory.addAqiData(context, weatherData, aqiStringResult);
            }
        }
        return weatherData;
    }


    /**************************************处理结果*****************************************************/
    private static void onResult(final Context context, final int what, final WeatherData result, final Bundle bundle, final IDataResult<WeatherData> listener) {
        // With a null listener nothing happens, which is how the synchronous path reuses addAqi.
        if (listener != null) {
            // 默认在主线程返回
            Handler handler = new Handler(Looper.getMainLooper());
            // Posting puts the callback on the main thread no matter which thread produced the
            // result.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(context, what, result, bundle);
                }
            });
        }
    }


    /**************************************url*****************************************************/

    /**
     * 具体获取weather data时的url
     *
     * @param type
     * @return
     */
    private static String getDataUrl(int type) {
        // Any type other than 1 or 2, including values outside 0 to 2, falls back to the own
        // source URL.
        return (type == ACCU_WEATHER_DATA_ANOTHER) ? ACCU_WEATHER_DATA_ANOTHER_BASE_URL :
                ((type == ACCU_WEATHER_DATA) ? ACCU_WEATHER_DATA_BASE_URL :
                        ((type == AMBER_WEATHER_DATA) ? AMBER_WEATHER_DATA_BASE_URL : AMBER_WEATHER_DATA_BASE_URL));
    }


    /**************************************url params*****************************************************/
    /**
     * 获取气象数据的http请求参数
     *
     * @param context
     * @param data
     * @return
     */
    private static IHttpRequestParams getDataParams(final Context context, final CityData data, int type, long lid) {
        // Each timeout is 0 unless setWeatherDataLoadTimeout has stored a value.
        IHttpRequestParams params = new HttpRequestParamsImplWithConfig(
                getWeatherDataConnectTimeout(context),
                getWeatherDataWriteTimeout(context),
                getWeatherDataReadTimeout(context));
        if (data != null) {
            if (type == AMBER_WEATHER_DATA) {
                // A lid of 0 or below is omitted, leaving only the coordinates to locate the city.
                if (lid > 0) {
                    // 有lid时带上lid
                    params.put("lid", lid);
                }
                params.put("lat", data.lat);
                params.put("lon", data.lng);
                params.put("lang", context.getResources().getConfiguration().locale.getLanguage());
                params.put("warning", OPEN_WARNING);
            } else {
                // Both accu hosts take the same parameter names, with metric fixed to 1 and the
                // device locale's language as langid.
                params.put("slat", data.lat);
                params.put("slon", data.lng);
                params.put("langid", context.getResources().getConfiguration().locale.getLanguage());
                params.put("metric", 1);
            }
        }
        return params;
    }


    /**
     * 设置更新天气数据时，网络的连接时长
     */
    public static void setWeatherDataLoadTimeout(Context context, long connectTimeout, long writeTimeout, long readTimeOut) {
        // Only requests built after this call pick up the new values, since getDataParams reads
        // them each time.
        SharedPreferences.Editor editor = context.getSharedPreferences("__lib_weatherdata_weatherdatasource", Context.MODE_PRIVATE).edit();
        editor.putLong("connect_timeout", connectTimeout);
        editor.putLong("write_timeout", writeTimeout);
        editor.putLong("read_timeout", readTimeOut);
        editor.apply();
    }

    public static long getWeatherDataConnectTimeout(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("__lib_weatherdata_weatherdatasource", Context.MODE_PRIVATE);
        // Returns 0 when no value has been stored; the write and read getters below follow the
        // same rule.
        return preferences.getLong("connect_timeout", 0);
    }

    public static long getWeatherDataWriteTimeout(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("__lib_weatherdata_weatherdatasource", Context.MODE_PRIVATE);
        return preferences.getLong("write_timeout", 0);
    }

    public static long getWeatherDataReadTimeout(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("__lib_weatherdata_weatherdatasource", Context.MODE_PRIVATE);
        return preferences.getLong("read_timeout", 0);
    }

    /**
     * 获取AQI的http请求参数
     *
     * @param context
     * @param data
     * @return
     */
    private static IHttpRequestParams getAqiParams(final Context context, final CityData data) {
        // Only the coordinates are sent; with null data the request carries no parameters.
        IHttpRequestParams params = new HttpRequestParamsImpl();
        if (data != null) {
            params.put("lat", data.lat);
            params.put("lng", data.lng);
        }
        return params;
    }


    /**********************************  获取数据源顺序   *****************************************/

    /**
     * 数据源的获取顺序
     */
    public static class Order {
        /**
         * Starts before the first entry so the first moveToNext lands on index 0.
         */
        private int index = -1;
        private List<Integer> mList = new ArrayList<>();

        public Order() {

        }

        /**
         * Copies only the list; the new instance's cursor starts again at -1.
         */
        private Order(Order order) {
            if (order != null) {
                mList = new ArrayList<>(order.mList);
            } else {
                mList = new ArrayList<>();
            }
        }

        /**
         * Values are copied without the range check addOrderUrl applies, so out-of-range types
         * reach getDataUrl and fall back to the own source.
         */
        public Order(List<Integer> orderList) {
            if (orderList != null && orderList.size() > 0) {
                mList = new ArrayList<>(orderList);
            } else {
                mList = new ArrayList<>();
            }
        }

        /**
         * Ignores types outside 0 to 2 and moves a repeated type to the end, so adding 1, 0, 1
         * gives the order [0, 1].
         */
        private void addOrderUrl(int order) {
            if (order >= 0 && order < ALL_URL.size()) {
                Integer obj = order;
                if (mList.contains(obj)) {
                    mList.remove(obj);
                }
                mList.add(obj);
            }
        }

        /**
         * Advances even when it returns false, so an exhausted order stays exhausted.
         */
        public boolean moveToNext() {
            index++;
            return index < mList.size();
        }

        /**
         * Only valid after a moveToNext call that returned true; before that the index is -1.
         */
        public int getType() {
            return mList.get(index);
        }

        public String getUrl() {
            return getDataUrl(getType());
        }

        /**
         * 每次使用都需要重新复制一份顺序
         *
         * @return
         */
        @Override
        public Order clone() {
            // Returns a copy with a fresh cursor, which is what lets one configured order be used
            // for more than one request.
            return new Order(this);
        }

        /************************  建造者模式 **************************************/
        public static class OrderBuilder {
            /**
             * build() hands out this same instance, so orders added after building also change the
             * returned Order.
             */
            private Order order;

            public OrderBuilder() {
                order = new Order();
            }

            public OrderBuilder addOrder(@WeatherUrl Integer order) {
                this.order.addOrderUrl(order);
                return this;
            }

            public Order build() {
                return order;
            }

            /**
             * Skips the builder's range and duplicate handling and copies the list as given.
             */
            public static Order build(List<Integer> o) {
                return new Order(o);
            }
        }

    }

}
