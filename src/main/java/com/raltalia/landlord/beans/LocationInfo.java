/*
 * Holds one latitude and longitude pair as a Serializable bean with getters, setters and a
 * readable toString.
 */
package com.raltalia.landlord.beans;

import java.io.Serializable;

/**
 * The last location fix, serialized to files/syslat. Coordinates are kept as strings.
 */
public class LocationInfo implements Serializable {
    /**
     * Both start as null until set, and toString prints null for an unset coordinate.
     */
    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LocationInfo{latitude='" + latitude + "', longitude='" + longitude + "'}";
    }
}
