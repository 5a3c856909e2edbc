/*
 * Holds one city's coordinates, display names and a cached location id tied to the coordinates it
 * was stored for. A new instance is named with the auto-location string from resources. getLId
 * hands the city's own coordinates to the nested AddressLId, which returns its id only while those
 * coordinates stay near the stored ones. Two cities are equal when their cityName values match.
 */
package com.renrafen.launcher.lib.protocol.data.city;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.launcher.lib.protocol.data.weather.R;
import com.google.gson.annotations.SerializedName;

public class CityData {
    public static final int LOACTION_CITYID = 0;
    public static final int NOINIT_CITYID = -1;
    public long lastUpdateTimeMills; // 上次更新时的时间戳


    public double lat;
    public double lng;
    public String longName;
    // The launcher's weather data names this field showAddressName; its Gson copy is read here too.
    @SerializedName(value = "shownAddressName", alternate = {"showAddressName"})
    public String shownAddressName;
    public String cityName;
    public AddressLId lId = new AddressLId();
    public static class AddressLId {
        /**
         * Allowed difference per axis. For example, a stored lat of 30.00 matches 30.04 or 30.05,
         * because only a difference greater than this fails, but it does not match 30.06.
         */
        private static final double L_ID_USE_SPACE = 0.05;
        public double lat = -999;
        public double lng = -999;
        public long l_id = -999;
        public long gmtOffset = -999;
        // Returns l_id only when it is set and was stored for coordinates close to the given ones, otherwise 0.
        public long getLid(double lat,double lng){
            if(l_id != 0 && !(Math.abs(this.lat - lat)>L_ID_USE_SPACE) && !(Math.abs(this.lng - lng)>L_ID_USE_SPACE)){
                return l_id;
            }else{
                return 0;
            }
        }
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof AddressLId){
                AddressLId compare = (AddressLId)obj;
                // The hash uses only l_id, which stays consistent because equal objects always
                // share l_id.
                return compare.l_id == l_id && compare.lat == lat && compare.lng == lng;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int by XOR-ing its high and low halves.
            return (int) (l_id ^ (l_id >>> 32));
        }
    }

    public CityData(Context context){
        cityName = context.getResources().getString(R.string._sdk_auto_location);
    }

    public boolean canUse() {
        // A zero on either axis makes this false, so a freshly built city reports false until both
        // coordinates are set.
        return lat!= 0 && lng != 0;
    }

    public long getLId(Context context){
        // Returns 0 once this city's coordinates have drifted more than 0.05 on either axis from
        // those stored with the id.
        return lId.getLid(lat,lng);
    }

    @Override
    public boolean equals(Object o) {
        // Only the name is compared. TextUtils.equals treats two null names as equal, which
        // matches hashCode returning 0 for null.
        return o != null && o instanceof CityData && TextUtils.equals(((CityData) o).cityName,cityName);
    }

    @Override
    public int hashCode() {
        return cityName == null ? 0 : cityName.hashCode();
    }

    @Deprecated
    public CityData(Context context,boolean isAutoLocationCity) {
        // Passing false gives an empty name instead of the auto-location label.
        cityName = isAutoLocationCity ? context.getResources().getString(R.string._sdk_auto_location) : "";
    }
}
