/*
 * Holds one place as a mutable bean: a latitude and a longitude as doubles plus three name
 * strings, each read and written through its own getter and setter with no checks.
 */
package com.dorroto.location;

/**
 * A place: its coordinates and its names (city, full name, name to show).
 */
public class BaseLocation {
    /**
     * Starts at 0.0 until set, so an unset place reads as 0, 0 and can't be told apart from a real
     * point there.
     */
    private double latitude;
    private double longitude;
    /**
     * The names start as null and are stored as given, untrimmed.
     */
    private String cityName;
    private String longName;
    private String shownAddressName;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getShownAddressName() {
        return shownAddressName;
    }

    public void setShownAddressName(String shownAddressName) {
        this.shownAddressName = shownAddressName;
    }
}
