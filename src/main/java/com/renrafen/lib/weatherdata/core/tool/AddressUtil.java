/*
 * Resolves the device's position into an AmberLocation holding coordinates, names and a usable
 * flag. The work runs either blocking on the caller's thread or on a pool thread, with the result
 * posted to the UI thread. Both paths take the first last-known fix any provider holds. For a full
 * address they then try a chain of fallbacks: reverse geocoding through the Google or Baidu
 * geocoder, in an order set by the country from an IP lookup; a second geocoding endpoint that
 * takes Google-style parameters; and finally an IP-based city lookup. Each step writes a
 * location_result_code extra that later steps overwrite, and the first result may be reported once
 * to the SDK's statistical listener.
 */
package com.renrafen.lib.weatherdata.core.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.renrafen.lib.net.HttpManager;
import com.renrafen.lib.net.NetUtil;
import com.renrafen.lib.net.params.HttpRequestParamsImplWithConfig;
import com.renrafen.lib.net.params.IHttpRequestParams;
import com.renrafen.lib.weatherdata.R;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataSource;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.utils.AmberLocation;
import com.renrafen.lib.weatherdata.utils.Preferences;
import com.renrafen.lib.weatherdata.utils.ThreadPoolManager;
import com.dorroto.location.LocationHttpUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressUtil {

    /**
     * Only ONLY_LOCATION is tested; any other value, including 0, takes the full-address path as
     * ADDRESS_TYPE_ALL does.
     */
    public static final int ADDRESS_TYPE_ONLY_LOCATION = 0x01;
    public static final int ADDRESS_TYPE_ALL = 0x02;

    /**
     * 获取当前的位置
     * @param context
     * @param locationType 获取位置信息的类型，仅获取位置还是获取全部
     *        {@link #ADDRESS_TYPE_ONLY_LOCATION}
     *        {@link #ADDRESS_TYPE_ALL}
     * @param result
     */
    public static void getAddress(final Context context, @LocationType final int locationType, IDataResult<AmberLocation> result) {
        // When result is null this does nothing at all, not even a location read.
        getAddressInner(context, locationType, result);
    }

    public static AmberLocation getAddressSync(Context context, @LocationType final int locationType) {
        // Runs the whole lookup on the calling thread, including the network calls for a full
        // address, so it should not be called from the main thread.
        AmberLocation location = getAddressSyncInner(context, locationType);
        firstLocationStatistical(location, context);
        return location;
    }

    private static void firstLocationStatistical(AmberLocation location, Context context) {
        // Only the first location is reported: the flag is set before sending, so later calls skip
        // this block. With no listener registered the flag stays unset and a later call tries
        // again.
        if (Preferences.getNeedSendLocationStatistical(context)) {
            SDKContext.StatisticalListener statisticalListener = SDKContext.getInstance().getStatisticalListener();
            if (statisticalListener != null) {
                Preferences.setHasSendLocationStatistical(context);
                Map<String, String> params = new HashMap<>();
                params.put("outcome", location.isCanUse() ? "success" : "fail");
                // Load time is divided by 100 and truncated, e.g. a usable location with
                // getLoadTime() 2350 sends "success_23".
                params.put("load_time", (location.isCanUse() ? "success" : "fail") + "_" + String.valueOf((int) (location.getLoadTime() / 100L)));
                // This holds the code from the last step that wrote it, not necessarily the step
                // that first failed.
                String resultStr = location.getExtra("location_result_code");
                if (resultStr != null) {
                    params.put("location_result", resultStr);
                }
                params.put("network_status", NetUtil.getNetworkTypeName(context));
                params.put("gps_status", NetUtil.isGpsEnabled(context) ? "on" : "off");
                statisticalListener.onStatistical(context, SDKContext.STATISTICAL_FIRST_LOCATION, params);
            }
        }
    }

    //获取当前的位置
    private static AmberLocation getAddressSyncInner(Context context, @LocationType int locationType){
        final AmberLocation amberLocation = new AmberLocation();
        amberLocation.putExtra("location_start_time", String.valueOf(System.currentTimeMillis()));
        Location location = getLocation(context, amberLocation);

        // On coordinate-only success the code is 514 and the location is usable. On failure the
        // code left by getLocation (0, 259 or 257) stays in place.
        if (locationType == ADDRESS_TYPE_ONLY_LOCATION) {
            amberLocation.putExtra("location_get_city_name_time", String.valueOf(System.currentTimeMillis()));
            if (location != null) {
                amberLocation.setLatitude(location.getLatitude());
                amberLocation.setLongitude(location.getLongitude());
                amberLocation.putExtra("location_result_code", String.valueOf(514));
                amberLocation.setCanUse(true);
            } else {
                amberLocation.setCanUse(false);
            }
        } else {// get Address
            // Without a fix the coordinates stay unset; whether geocoding is tried then depends on
            // canUseLatLng, and otherwise the IP lookup is used.
            if (location != null) {
                amberLocation.setLatitude(location.getLatitude());
                amberLocation.setLongitude(location.getLongitude());
            }
            updateAmberLocation(context, amberLocation);
            amberLocation.putExtra("location_get_city_name_time", String.valueOf(System.currentTimeMillis()));
        }
        return amberLocation;
    }

    //获取当前的位置
    private static void getAddressInner(final Context context, @LocationType final int locationType, final IDataResult<AmberLocation> listener){

        // With a null listener nothing is scheduled, so no fix is read and no statistic is sent.
        if(listener != null){

            // The location read and the network lookups run on a pool thread. Each outcome is
            // posted to the UI thread, and there the statistic call runs after the listener has
            // received the result.
            ThreadPoolManager.runThread(new Runnable() {
                public void run() {

                    final AmberLocation amberLocation = new AmberLocation();
                    amberLocation.putExtra("location_start_time", String.valueOf(System.currentTimeMillis()));
                    Location location = getLocation(context, amberLocation);

                    if (locationType == ADDRESS_TYPE_ONLY_LOCATION) {
                        amberLocation.putExtra("location_get_city_name_time", String.valueOf(System.currentTimeMillis()));
                        if (location != null) {
                            amberLocation.setLatitude(location.getLatitude());
                            amberLocation.setLongitude(location.getLongitude());
                            // The usable flag and code 514 are set inside the posted runnable,
                            // just before the listener gets result code -1.
                            SDKContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    amberLocation.setCanUse(true);
                                    amberLocation.putExtra("location_result_code", String.valueOf(514));
                                    listener.onResult(context, -1, amberLocation, null);
                                    firstLocationStatistical(amberLocation, context);
                                }
                            });
                        } else {
                            amberLocation.setCanUse(false);
                            SDKContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the listener gets 257, whatever code getLocation
                                    // stored in the extras.
                                    listener.onResult(context, 257, amberLocation, null);
                                    firstLocationStatistical(amberLocation, context);
                                }
                            });
                        }
                    } else {
                        if (location != null) {
                            amberLocation.setLatitude(location.getLatitude());
                            amberLocation.setLongitude(location.getLongitude());
                        }
                        updateAmberLocation(context, amberLocation);
                        amberLocation.putExtra("location_get_city_name_time", String.valueOf(System.currentTimeMillis()));
                        SDKContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Full-address results report -1 when the location is usable and 3
                                // otherwise; the detailed reason is in the location_result_code
                                // extra.
                                listener.onResult(context, amberLocation.isCanUse() ? -1 : 3, amberLocation, null);
                                firstLocationStatistical(amberLocation, context);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Returns the first non-null last-known fix in getAllProviders() order, not the newest or most
     * accurate one, and never requests a fresh fix. Codes written: 0 with no LocationManager, 259
     * without fine or coarse permission, 257 when no provider has a fix or an exception stops the
     * scan. A fix that is found writes no code.
     */
    private static Location getLocation(Context context, AmberLocation amberLocation) {
        Location location = null;
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            amberLocation.putExtra("location_result_code", String.valueOf(0));
            return location;
        }
        // 获取所有可用的位置提供器
        List<String> providers = mLocationManager.getAllProviders();
        boolean enabledLocate = false;
        try {
            // Either permission is enough; the method gives up here only when both are denied.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                amberLocation.putExtra("location_result_code", String.valueOf(259));
                return location;
            } else {
                for (int i = 0; i < providers.size(); i++) {
                    location = mLocationManager.getLastKnownLocation(providers.get(i));
                    if (location != null) {
                        enabledLocate = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!enabledLocate) {
            amberLocation.putExtra("location_result_code", String.valueOf(257));
            return location;
        }
        return location;
    }

    /**
     * Each step runs only if the step before left the location unusable. Geocoding needs usable
     * coordinates, so the IP lookup is reached either as the last resort or directly when the
     * coordinates are unusable. Each helper changes the instance passed in and returns that same
     * instance to update.
     */
    private static void updateAmberLocation(Context context, AmberLocation amberLocation) {

        if (amberLocation.canUseLatLng()) {
            amberLocation.update(getAmberLocationFromLatitudeLongitude(context, amberLocation));

            if(!amberLocation.isCanUse()){
                amberLocation.update(getAmberLocationFromAmber(context, amberLocation));
            }
        }

        if (!amberLocation.isCanUse()) {
            amberLocation.update(getAmberLocationFromIP(context, amberLocation));
        }
    }

    /**
     * The geocoder order depends on the country from the IP lookup. Exactly "China" tries Baidu
     * first, then Google. Any other value, including null from a failed lookup, tries Google
     * first. isFromGoogle records which service's response is in json, so the matching parser
     * runs.
     */
    private static AmberLocation getAmberLocationFromLatitudeLongitude(Context context, AmberLocation location) {
        // 1. get result
        boolean isFromGoogle = true;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        JSONObject json = null;
        String country = getIPCountry(context);
        if(!"China".equals(country)){// IP not in China
            json = getJsonByGoogle(context, latitude, longitude);
            if(json == null){
                json = getJsonByBaidu(context, latitude, longitude);
                isFromGoogle = false;
            }
        } else {
            json = getJsonByBaidu(context, latitude, longitude);
            if(json == null){
                json = getJsonByGoogle(context, latitude, longitude);
                isFromGoogle = true;
            } else {
                isFromGoogle = false;
            }
        }

        // Neither geocoder answered: code 515, location unusable, placeholder names filled in.
        if (json == null) {
            location.putExtra("location_result_code", String.valueOf(515));
            location.setCanUse(false);
            location = getNoNameLocation(context, location);
        } else {

            if(isFromGoogle){// google json
                try {
                    // Only the first result is used; a missing or empty results array throws
                    // JSONException, which gives code 517.
                    JSONObject result = json.getJSONArray("results").getJSONObject(0);
                    JSONArray result_array = result.getJSONArray("address_components");

                    String country_long_Name = "";
                    String province_long_Name = "";
                    String city_long_Name = "";
                    String address_long_Name = "";
                    String route_long_Name = "";
                    for (int i = 0; i < result_array.length(); i++) {
                        JSONObject info = (JSONObject) result_array.opt(i);
                        // types is a JSON array read back as its JSON text, so the quotes in the
                        // search string make the match exact. For example, a component typed
                        // sublocality_level_1 does not match sublocality. Later components of the
                        // same type overwrite earlier ones.
                        if(info.getString("types").contains("\"country\"")){
                            country_long_Name = info.getString("long_name");
                        }
                        if(info.getString("types").contains("\"administrative_area_level_1\"")){
                            province_long_Name = info.getString("long_name");
                        }
                        if(info.getString("types").contains("\"locality\"")){
                            city_long_Name = info.getString("long_name");
                        }
                        if(info.getString("types").contains("\"sublocality\"")){
                            address_long_Name = info.getString("long_name");
                        }
                        if(info.getString("types").contains("\"route\"")){
                            route_long_Name = info.getString("long_name");
                        }
                    }

                    String showName = "";
                    // The display name is the sublocality alone when it equals the city (both
                    // empty gives ""), "sublocality, city" when both are present and differ, and
                    // empty otherwise; e.g. Shibuya and Tokyo give "Shibuya, Tokyo".
                    if(address_long_Name.equals(city_long_Name)){
                        showName = address_long_Name;
                    } else {
                        if(!TextUtils.isEmpty(address_long_Name) && !TextUtils.isEmpty(city_long_Name)){
                            showName = address_long_Name + ", " + city_long_Name;
                        }
                    }

                    location.setLongName(route_long_Name);
                    location.setShownAddressName(showName);
                    location.setCityName(city_long_Name);
                    location.putExtra("location_result_code", String.valueOf(516));
                    location.setCanUse(true);
                } catch (JSONException e) {
                    location.putExtra("location_result_code", String.valueOf(517));
                    location.setCanUse(false);
                    location = getNoNameLocation(context, location);
                }
            } else {// baidu json
                try {
                    // The nested result and addressComponent objects are read as strings and
                    // parsed again. A missing key throws, and the catch here takes any Exception.
                    String result_json_str = json.getString("result");
                    JSONObject result_json = new JSONObject(result_json_str);
                    String all_address_json = result_json.getString("addressComponent");
                    String city = new JSONObject(all_address_json).getString("city");
                    String address = new JSONObject(all_address_json).getString("district");

                    String showName = "";
                    // Unlike the Google branch, the city comes first and a space joins the two;
                    // e.g. city A and district B give "A B".
                    if(address.equals(city)){
                        showName = address;
                    } else {
                        if(!TextUtils.isEmpty(address) && !TextUtils.isEmpty(city)){
                            showName = city + " " + address;
                        }
                    }

                    location.setLongName(address);
                    location.setShownAddressName(showName);
                    location.setCityName(city);
                    location.putExtra("location_result_code", String.valueOf(516));
                    location.setCanUse(true);
                } catch (Exception e) {
                    location.putExtra("location_result_code", String.valueOf(517));
                    location.setCanUse(false);
                    location = getNoNameLocation(context, location);
                }
            }
        }
        return location;
    }

    /**
     * Used only when Google or Baidu geocoding left the location unusable. The reply is parsed the
     * same way as a Google geocode response and gets the same codes 515, 516 and 517.
     */
    private static AmberLocation getAmberLocationFromAmber(Context context, AmberLocation amberLocation) {
        double latitude = amberLocation.getLatitude();
        double longitude = amberLocation.getLongitude();
        JSONObject json = getJsonByAmber(context, latitude, longitude);
        if (json == null) {
            amberLocation.putExtra("location_result_code", String.valueOf(515));
            amberLocation.setCanUse(false);
            amberLocation = getNoNameLocation(context, amberLocation);
        } else {
            try {
                JSONObject result = json.getJSONArray("results").getJSONObject(0);
                JSONArray result_array = result.getJSONArray("address_components");

                String country_long_Name = "";
                String province_long_Name = "";
                String city_long_Name = "";
                String address_long_Name = "";
                String route_long_Name = "";
                for (int i = 0; i < result_array.length(); i++) {
                    JSONObject info = (JSONObject) result_array.opt(i);
                    if(info.getString("types").contains("\"country\"")){
                        country_long_Name = info.getString("long_name");
                    }
                    if(info.getString("types").contains("\"administrative_area_level_1\"")){
                        province_long_Name = info.getString("long_name");
                    }
                    if(info.getString("types").contains("\"locality\"")){
                        city_long_Name = info.getString("long_name");
                    }
                    if(info.getString("types").contains("\"sublocality\"")){
                        address_long_Name = info.getString("long_name");
                    }
                    if(info.getString("types").contains("\"route\"")){
                        route_long_Name = info.getString("long_name");
                    }
                }

                String showName = "";
                if(address_long_Name.equals(city_long_Name)){
                    showName = address_long_Name;
                } else {
                    if(!TextUtils.isEmpty(address_long_Name) && !TextUtils.isEmpty(city_long_Name)){
                        showName = address_long_Name + ", " + city_long_Name;
                    }
                }

                amberLocation.setLongName(route_long_Name);
                amberLocation.setShownAddressName(showName);
                amberLocation.setCityName(city_long_Name);
                amberLocation.putExtra("location_result_code", String.valueOf(516));
                amberLocation.setCanUse(true);
            } catch (JSONException e) {
                amberLocation.putExtra("location_result_code", String.valueOf(517));
                amberLocation.setCanUse(false);
                amberLocation = getNoNameLocation(context, amberLocation);
            }
        }
        return amberLocation;
    }

    /**
     * Fills all three name fields with the localized current_location string, so a failed lookup
     * still has a display name. Coordinates and the usable flag are left unchanged.
     */
    private static AmberLocation getNoNameLocation(Context context, AmberLocation amberLocation) {
        String name = context.getResources().getString(R.string.current_location);
        amberLocation.setLongName(name);
        amberLocation.setShownAddressName(name);
        amberLocation.setCityName(name);
        return amberLocation;
    }

    /**
     * Any exception, whether from the request or from parsing the body, gives null; callers treat
     * null as a failed geocoder and go on to the next fallback.
     */
    private static JSONObject getJsonByGoogle(Context context, double latitude, double longitude) {

        try {
            HttpManager httpManager = HttpManager.getInstance(context);
            IHttpRequestParams params = getParams(context, latitude, longitude, true);
            String result = httpManager.getString(context, "https://maps.googleapis.com/maps/api/geocode/json", params);
            return new JSONObject(result);
        } catch (Exception e) {
        }

        return null;
    }

    private static JSONObject getJsonByAmber(Context context, double latitude, double longitude) {

        try {
            IHttpRequestParams params = getParams(context, latitude, longitude, true);
            // Adds f=json to the Google-style latlng, sensor and language parameters.
            params.put("f", "json");
            HttpManager httpManager = HttpManager.getInstance(context);
            String result = httpManager.getString(context, "https://location.weather-data.example/2/geo_translation.php", params);
            return new JSONObject(result);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Coordinates are joined using Double's default text, e.g. 48.85 and 2.35 give "48.85,2.35".
     * The google flag only chooses the parameter names, and Google requests use the device's
     * default language. Both parameter sets share the weather-data timeouts.
     */
    private static IHttpRequestParams getParams(Context context, double latitude, double longitude, boolean google) {
        IHttpRequestParams params = new HttpRequestParamsImplWithConfig(WeatherDataSource.getWeatherDataConnectTimeout(context),
                WeatherDataSource.getWeatherDataWriteTimeout(context), WeatherDataSource.getWeatherDataReadTimeout(context));

        if(google){
            params.put("latlng", latitude + "," + longitude);
            params.put("sensor", "false");
            params.put("language", Locale.getDefault().getLanguage());
        } else {
            params.put("location", latitude + "," + longitude);
            params.put("output", "json");
        }
        return params;
    }

    private static JSONObject getJsonByBaidu(Context context, double latitude, double longitude) {

        try {
            HttpManager httpManager = HttpManager.getInstance(context);
            IHttpRequestParams params = getParams(context, latitude, longitude, false);
            String result = httpManager.getString(context, "https://api.map.baidu.com/geocoder", params);
            return new JSONObject(result);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns null when the body is null, empty or not valid JSON, and "" when it has no
     * countryName; in all these cases the caller uses the non-China order.
     */
    private static String getIPCountry(Context context) {
        String ipCountry = null;
        String jsonString = LocationHttpUtil.getString("http://location.weather-data.example/ipcity.php");
        if (jsonString != null && jsonString.length() > 0) {

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ipCountry = jsonObject.optString("countryName");
            } catch (Exception e) {
                // 数据解析出错
            }
        }
        return ipCountry;
    }

    /**
     * 根据IP获取当地的位置信息
     *
     * @param context
     * @param location
     * @return
     */
    private static AmberLocation getAmberLocationFromIP(Context context, AmberLocation location) {
        // Any parse error, including a missing latitude or longitude, leaves the location unusable
        // with code 519 and the placeholder name. On success the IP-derived coordinates replace
        // any coordinates from the device.
        HttpManager httpManager = HttpManager.getInstance(context);
        String json = httpManager.getString(context, "http://location.weather-data.example/ipcity.php", null);
        try {
            final JSONObject jsonObject = new JSONObject(json);
            String cityName = jsonObject.optString("cityName");
            double latitude = jsonObject.getDouble("latitude");
            double longitude = jsonObject.getDouble("longitude");
            String countryName = jsonObject.optString("countryName");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setCityName(cityName);
            location.setLongName(countryName + " " + cityName);
            location.setShownAddressName(cityName);
            location.setCanUse(true);
            location.putExtra("location_result_code", String.valueOf(518));
        } catch (Exception e) {
            location.setCanUse(false);
            location.putExtra("location_result_code", String.valueOf(519));
            location = getNoNameLocation(context, location);
        }
        return location;
    }

    /**
     * A source-only marker with no value list, so nothing checks the ints callers pass against the
     * two constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocationType{}
}
