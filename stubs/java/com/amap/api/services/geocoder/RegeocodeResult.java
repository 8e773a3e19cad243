// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeResult (see
// GeocodeSearch): a query with the address found.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private RegeocodeQuery query;
    private RegeocodeAddress address;

    public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.query = query;
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }

    public RegeocodeQuery getRegeocodeQuery() {
        return query;
    }
}
