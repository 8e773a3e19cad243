// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeAddress (see
// GeocodeSearch): the address found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private String formatAddress;

    public RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /**
     * The whole address in one line, e.g. "北京市朝阳区建国路88号".
     */
    public String getFormatAddress() {
        return formatAddress;
    }
}
