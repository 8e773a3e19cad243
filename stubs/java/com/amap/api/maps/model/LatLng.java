// Stand-in for the AMap map SDK's com.amap.api.maps.model.LatLng (the Maven Central 3D map build
// brings native libraries the app does not need): a coordinate.
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
