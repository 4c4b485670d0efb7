/*
 * Stand-in for Baidu location (BDLocation): one fix as LocationClient reports it. No location is
 * a fix with no city and 0/0 coordinates.
 */
package com.baidu.location;

public class BDLocation {

    private final String city;
    private final double latitude;
    private final double longitude;

    BDLocation(String city, double latitude, double longitude) {
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
