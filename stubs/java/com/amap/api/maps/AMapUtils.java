// Stand-in for the AMap map SDK's com.amap.api.maps.AMapUtils (see LatLng): distances.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {
    /**
     * The straight-line distance in metres.
     */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
