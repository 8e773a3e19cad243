// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener (see
// LocationManagerProxy): receives the fixes of LocationManagerProxy.requestLocationData.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    /**
     * A new fix, or null when no location could be had.
     */
    void onLocationChanged(AMapLocation location);
}
