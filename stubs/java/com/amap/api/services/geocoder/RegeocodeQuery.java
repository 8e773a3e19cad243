// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeQuery (see
// GeocodeSearch): which point to find the address of.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private LatLonPoint point;
    private float radius;
    private String latLonType;

    /**
     * @param radius metres around the point
     * @param latLonType the coordinate system of the point
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
