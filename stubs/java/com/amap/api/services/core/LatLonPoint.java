// Stand-in for the AMap search SDK's com.amap.api.services.core.LatLonPoint (the Maven Central
// build's GeocodeSearch differs from the API the app uses, see GeocodeSearch): a coordinate.
package com.amap.api.services.core;

public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
