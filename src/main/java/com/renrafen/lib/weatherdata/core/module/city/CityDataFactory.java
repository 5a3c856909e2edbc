/*
 * Turns a geocoding JSON response into CityData objects. The string overload checks for status
 * "OK", takes the "results" array and passes it to the array overload, which builds one CityData
 * per element through creatorData and drops nulls. creatorData reads coordinates from
 * geometry.location, then scans address_components for a display name. A component whose types
 * exactly match the result's own types wins. Otherwise it collects country, first-level area, city
 * and sub-area names, and getNotNullName picks the most specific non-empty one. JSON errors are
 * logged and give null.
 */
package com.renrafen.lib.weatherdata.core.module.city;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityDataFactory {
    /** 根据原始数据，返回可用的城市对象列表*/
    public static List<CityData> creatorDatas(Context context, String oriDatas) {
        LogUtil.log(context, CityDataFactory.class, "creatorDatas", oriDatas);
        List<CityData> result = null;
        try {
            JSONObject jsonObject = new JSONObject(oriDatas);
            // Any status other than "OK", or a missing "results" key, leaves result null, which
            // CityDataSource reports as a data error.
            String status = jsonObject == null ? "" : jsonObject.optString("status");
            if (TextUtils.equals(status, "OK") && jsonObject.has("results")) {
                JSONArray array = jsonObject.optJSONArray("results");
                result = creatorDatas(context, array);
            }
        } catch (JSONException e) {
            LogUtil.log(context, CityDataFactory.class, "creatorDatas", e.toString());
        }
        // Null on malformed JSON or a non-OK status. An empty "results" array instead gives a
        // non-null empty list.
        return result;
    }

    public static List<CityData> creatorDatas(Context context, JSONArray datasJson) {
        String js = datasJson != null ? datasJson.toString() : "";
        LogUtil.log(context, CityDataFactory.class, "creatorDatas", js);
        List<CityData> result = null;
        // A null array yields null rather than an empty list.
        if (datasJson != null) {
            result = new ArrayList<>();
            //根据组件创建GEOS
            for (int i = 0; i < datasJson.length(); i++) {
                JSONObject jsonObject = datasJson.optJSONObject(i);
                CityData data = creatorData(context, jsonObject);
                if (data != null) {
                    result.add(data);
                }
            }
            LogUtil.log(context, CityDataFactory.class, "creatorDatas", result.size() + ":" + result.toString());
        }
        return result;
    }

    public static CityData creatorData(Context context, JSONObject jsonObject) {
        String j = jsonObject == null ? "" : jsonObject.toString();
        LogUtil.log(context, CityDataFactory.class, "creatorData", j);
        CityData result = null;
        //显示数据，只要two result和address_components::result
        if (jsonObject != null) {
            // The false flag starts cityName as "" so the empty checks below behave. lat and lng
            // stay 0 when geometry is absent, which makes canUse() false.
            result = new CityData(context, false);

            //two result
            JSONObject geometryJson = jsonObject.optJSONObject("geometry");
            if (geometryJson != null) {
                JSONObject locationJson = geometryJson.optJSONObject("location");
                if (locationJson != null) {
                    // optDouble falls back to the current value (0) when the key is missing or not
                    // numeric.
                    result.lat = locationJson.optDouble("lat", result.lat);
                    result.lng = locationJson.optDouble("lng", result.lng);
                }
            }

            //address_components::result
            List<String> reqTypes = new ArrayList<>();
            // These are the types of the whole result, used to recognise the component that
            // describes the same place.
            JSONArray typesArray = jsonObject.optJSONArray("types");
            for (int i = 0; typesArray != null && i < typesArray.length(); i++) {
                String type = typesArray.optString(i);
                if (!TextUtils.isEmpty(type)) {
                    reqTypes.add(type);
                }
            }
            JSONArray addressResuAry = jsonObject.optJSONArray("address_components");
            String countryName = null, areaName = null, cityName = null, addressName = null;
            for (int i = 0; addressResuAry != null && i < addressResuAry.length(); i++) {
                JSONObject addressResuObject = addressResuAry.optJSONObject(i);
                if (addressResuObject == null) {
                    continue;
                }
                JSONArray resulTypes = addressResuObject.optJSONArray("types");
                if (resulTypes == null) {
                    continue;
                }
                //获取备选项
                String longName = addressResuObject.optString("long_name"), shortName = addressResuObject.optString("short_name");
                // A component with neither name can fill no slot, so it is skipped entirely.
                if (TextUtils.isEmpty(longName) && TextUtils.isEmpty(shortName)) {
                    continue;
                }

                List<String> resultTypesList = new ArrayList<>();
                for (int k = 0; k < resulTypes.length(); k++) {
                    String type = resulTypes.optString(k);
                    if (!TextUtils.isEmpty(type)) {
                        resultTypesList.add(type);
                    }
                }
                //判断是否符合条件
                if (resultTypesList.size() == reqTypes.size()) {
                    boolean allTypesMatch = true;
                    for (String type : resultTypesList) {
                        allTypesMatch &= reqTypes.contains(type);
                    }
                    if (allTypesMatch) {
                        result.cityName = longName;
                    }
                }
                // Later components are still tested for a full match above, so the last full match
                // wins. Once any match exists, no component feeds the fallback names.
                if (!TextUtils.isEmpty(result.cityName)) {
                    continue;
                }
                //先判定国家
                if (TextUtils.isEmpty(countryName)
                        && resultTypesList.contains("political")
                        && resultTypesList.contains("country")) {
                    countryName = longName;
                } else
                //判定第二等分级
                if (TextUtils.isEmpty(areaName)
                        && resultTypesList.contains("political")
                        && resultTypesList.contains("administrative_area_level_1")) {
                    areaName = longName;
                } else
                //判定城市
                if (TextUtils.isEmpty(cityName)
                        && ((resultTypesList.contains("political") && resultTypesList.contains("administrative_area_level_2")) ||
                        (resultTypesList.contains("political") && resultTypesList.contains("locality")))) {
                    cityName = longName;
                } else
                //判定地址名字,优先取sublocality
                if (TextUtils.isEmpty(addressName)
                        && resultTypesList.contains("political")
                        && resultTypesList.contains("sublocality")
                        && resultTypesList.contains("sublocality_level_1")) {
                    addressName = longName;
                } else
                //判定地址名字,次级取levle_3
                if (TextUtils.isEmpty(addressName)
                        && resultTypesList.contains("political")
                        && resultTypesList.contains("administrative_area_level_3")) {
                    addressName = longName;
                }

            }
            // Priority is full match, then sub-area, city, first-level area, country. Example:
            // with components Chaoyang (sublocality_level_1) and Beijing (locality) and no full
            // match, the name becomes Chaoyang. If every candidate is empty, the name is null.
            result.cityName = getNotNullName(result.cityName, addressName, cityName, areaName, countryName);
            result.showAddressName = result.cityName;
            // optString gives "" when formatted_address is absent.
            result.longName = jsonObject.optString("formatted_address");
            LogUtil.log(context, CityDataFactory.class, "creatorData", result.toString());
        }
        return result;
    }

    /**
     * Returns the first non-empty argument in parameter order, or null.
     */
    private static String getNotNullName(String cusName, String addressName, String cityName, String areaName, String countryName) {
        if (!TextUtils.isEmpty(cusName)) {
            return cusName;
        }
        if (!TextUtils.isEmpty(addressName)) {
            return addressName;
        }
        if (!TextUtils.isEmpty(cityName)) {
            return cityName;
        }
        if (!TextUtils.isEmpty(areaName)) {
            return areaName;
        }
        if (!TextUtils.isEmpty(countryName)) {
            return countryName;
        }
        return null;
    }
}
