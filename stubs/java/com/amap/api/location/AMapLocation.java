// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation (no Maven Central build
// has the LocationManagerProxy API the app uses): a platform location fix with its city.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private String city;
    private String cityCode;

    /**
     * A fix of the platform's location service. The city and its code come from the fix's extras
     * "city" and "citycode" when it carries them, else they are empty.
     */
    public AMapLocation(Location location) {
        super(location);
        Bundle extras = location.getExtras();
        city = extras == null ? "" : extras.getString("city", "");
        cityCode = extras == null ? "" : extras.getString("citycode", "");
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    /**
     * The fix's error. This stand-in hands on only fixes that the platform's location service made,
     * so their code is 0, no error.
     */
    public AMapLocException getAMapException() {
        return new AMapLocException(0);
    }
}
