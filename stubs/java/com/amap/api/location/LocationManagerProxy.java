// Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy (no Maven
// Central build of the SDK has this API): asks the platform's LocationManager for the fixes.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private static final String TAG = "LocationManagerProxy";

    private static LocationManagerProxy instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The platform listeners relaying to each AMap listener. */
    private final Map<AMapLocationListener, Map<String, LocationListener>> relays = new HashMap<AMapLocationListener, Map<String, LocationListener>>();
    private boolean gpsEnabled = true;

    /** One proxy per application: a new application (e.g. each test's) gets a proxy of its own. */
    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocationManagerProxy(context.getApplicationContext());
        }
        return instance;
    }

    private LocationManagerProxy(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Provider "lbs" is network positioning, also from GPS while GPS is enabled. A negative
     * minTime asks for one fix, else for a fix at most every minTime ms and minDistance metres.
     * Fixes arrive on the main thread; when none can be asked for, the listener gets null.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        List<String> providers = new ArrayList<String>();
        if ("lbs".equals(provider)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
        } else {
            providers.add(provider);
        }

        final boolean single = minTime < 0;
        int requested = 0;
        for (String platformProvider : providers) {
            LocationListener relay = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (single) {
                        removeUpdates(listener);
                    }
                    listener.onLocationChanged(new AMapLocation(location));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                if (single) {
                    locationManager.requestSingleUpdate(platformProvider, relay, Looper.getMainLooper());
                } else {
                    locationManager.requestLocationUpdates(platformProvider, minTime, minDistance, relay,
                            Looper.getMainLooper());
                }
                Map<String, LocationListener> map = relays.get(listener);
                if (map == null) {
                    map = new HashMap<String, LocationListener>();
                    relays.put(listener, map);
                }
                map.put(platformProvider, relay);
                requested++;
            } catch (RuntimeException e) {
                // No such provider (IllegalArgumentException) or no location permission
                // (SecurityException).
                Log.w(TAG, "cannot request " + platformProvider + ": " + e);
            }
        }
        if (requested == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged((AMapLocation) null);
                }
            });
        }
    }

    /**
     * Whether "lbs" requests also use GPS; switching it off ends the GPS part of running requests.
     */
    public void setGpsEnable(boolean enable) {
        gpsEnabled = enable;
        if (!enable) {
            for (Map<String, LocationListener> map : relays.values()) {
                LocationListener relay = map.remove(LocationManager.GPS_PROVIDER);
                if (relay != null) {
                    locationManager.removeUpdates(relay);
                }
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        Map<String, LocationListener> map = relays.remove(listener);
        if (map != null) {
            for (LocationListener relay : map.values()) {
                locationManager.removeUpdates(relay);
            }
        }
    }

    /**
     * Ends all requests; the next getInstance makes a new proxy.
     */
    public void destory() {
        for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(relays.keySet())) {
            removeUpdates(listener);
        }
        synchronized (LocationManagerProxy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
