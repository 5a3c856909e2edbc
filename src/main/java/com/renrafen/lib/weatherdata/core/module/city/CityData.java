/*
 * Holds one city's names, coordinates and last successful weather update time, plus a nested
 * AddressLId that caches an ID together with the coordinates it was obtained for. getLId hands out
 * that cached ID only while the city's current coordinates stay within 0.05 degrees of the cached
 * ones. trySetLid copies a new ID into the existing cache object instead of replacing it. Equality
 * and hashing look only at cityName.
 */
package com.renrafen.lib.weatherdata.core.module.city;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.R;

public class CityData {

    public static final int NOINIT_CITYID = -1;
    // 默认的位置ID
    public static final int LOACTION_CITYID = 0;
    public AddressLId lId = new AddressLId();

    public long getLId(Context context) {
        // Yields 0 instead of the cached ID when no ID is cached or the city has moved out of
        // range; the context argument plays no part.
        return lId.getLid(lat, lng);
    }

    public void trySetLid(AddressLId lId) {
        if (lId != null) {
            if (this.lId == null) {
                this.lId = lId;
            } else {
                // Copying field by field keeps the same AddressLId instance, so anything already
                // holding this.lId sees the new values.
                this.lId.l_id = lId.l_id;
                this.lId.lat = lId.lat;
                this.lId.lng = lId.lng;
            }
        }
    }

    /**城市名字*/
    public String cityName;

    /**城市显示的名字*/
    public String showAddressName;

    /**城市的经纬度*/
    public double lat;
    public double lng;

    /**最后一次成功获取天气的时间点，毫秒。*/
    public long lastUpdateTimeMills;

    public CityData(Context context) {
        cityName = context.getResources().getString(R.string._sdk_auto_location);
        showAddressName = cityName;
        longName = cityName;
    }
    /**城市的显示全名*/
    public String longName;

    @Deprecated
    public CityData(Context context, boolean isLocation) {
        // Unlike the other constructor, this one leaves showAddressName and longName null.
        if (isLocation) {
            cityName = context.getResources().getString(R.string._sdk_auto_location);
        } else {
            cityName = "";
        }
    }

    /**
     * A latitude or longitude of exactly 0 counts as unset, so a point on the equator or the prime
     * meridian also reports false.
     */
    public boolean canUse() {
        return lat != 0 && lng != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof CityData) {
            CityData data = (CityData) o;
            // Two cities with the same name but different coordinates compare equal, consistent
            // with hashCode below.
            return TextUtils.equals(data.cityName, cityName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return cityName == null ? 0 : cityName.hashCode();
    }

    public static class AddressLId {
        /**
         * Lid使用的范围，超过这个范围后，不再相信Lid是相同Lid
         */
        private final static double L_ID_USE_SPACE = 0.05;
        /**
         * The -999 defaults make l_id non-positive, so getLid returns 0 until a real ID is copied
         * in.
         */
        public double lat = -999;
        public double lng = -999;
        public long l_id = -999;

        public long getLid(double laytitude, double longitude) {
            if (l_id <= 0) {
                return 0;
            }
            // Example: cached lat 30.00 against a query of 30.04 differs by 0.04 and passes, while
            // 30.06 differs by 0.06 and yields 0.
            if (Math.abs(lat - laytitude) > L_ID_USE_SPACE) {
                return 0;
            }
            if (Math.abs(lng - longitude) > L_ID_USE_SPACE) {
                return 0;
            }
            return l_id;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof AddressLId) {
                AddressLId addressLId = (AddressLId) o;
                return ((AddressLId) o).l_id == l_id && addressLId.lat == lat && addressLId.lng == lng;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return (int) (l_id ^ (l_id >>> 32));
        }
    }
}
