/*
 * Adds two things to the base location: a lazily created Bundle of string extras and a usability
 * flag. The extras hold a success marker, which is "fail" when putExtra creates the bundle and
 * "success" after setCanUse(true). They also hold the timing values that getLoadTime reads, plus
 * anything callers put. update copies another instance's fields and extras into this one.
 */
package com.renrafen.lib.weatherdata.utils;

import android.os.Bundle;

import com.dorroto.location.BaseLocation;

public class AmberLocation extends BaseLocation {

    public static final String LOCATION_START_TIME = "location_start_time";

    public static final String LOCATION_GET_CITY_NAME_TIME = "location_get_city_name_time";

    public static final String LOCATION_IS_SUCCESS = "location_is_success";

    public static final String LOCATION_RESULT_CODE = "location_result_code";

    private Bundle extraInfo = null;

    private boolean canUse = false;

    public void putExtra(String key, String value) {
        if(extraInfo == null) {
            extraInfo = new Bundle();
            extraInfo.putString(LOCATION_IS_SUCCESS, "fail");
        }


        extraInfo.putString(key, value);
    }

    public String getExtra(String key) {
        if(extraInfo == null) {
            return null;
        } else {
            return extraInfo.getString(key);
        }
    }

    public void setCanUse(boolean canUse){
        if(extraInfo == null) {
            extraInfo = new Bundle();
        }

        if(canUse){
            extraInfo.putString(LOCATION_IS_SUCCESS, "success");
        }

        this.canUse = canUse;
    }

    public boolean isCanUse(){
        return canUse;
    }

    /**
     * A coordinate of exactly 0 on either axis counts as unusable, so a point on the equator or
     * the prime meridian returns false.
     */
    public boolean canUseLatLng(){
        return (getLatitude() != 0 && getLongitude() != 0);
    }

    /**
     * Once any extra exists, both timing extras must hold decimal longs, because Long.parseLong
     * throws NumberFormatException for a missing or non-numeric value. Example: a start of 1000
     * and a city-name time of 1750 give 750.
     */
    public long getLoadTime() {
        long result = 0;
        if (extraInfo != null) {
            long startTime = Long.parseLong(extraInfo.getString(LOCATION_START_TIME));
            long endTime = Long.parseLong(extraInfo.getString(LOCATION_GET_CITY_NAME_TIME));
            result = endTime - startTime;
        }
        return result;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void update(AmberLocation latLng) {
        // setCanUse runs before the clear below, so any status it writes is discarded. Afterwards
        // the extras are only a copy of the source's bundle, or empty if the source had none.
        if(latLng != this) {
            setCanUse(latLng.canUse);
            setCityName(latLng.getCityName());
            setLongName(latLng.getLongName());
            setLatitude(latLng.getLatitude());
            setLongitude(latLng.getLongitude());

            if(extraInfo != null) {
                extraInfo.clear();
            }

            if(latLng.extraInfo != null) {
                extraInfo = new Bundle(latLng.extraInfo);
            }
        }
    }

}
