// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch
// (com.amap.api:search on Maven Central has a constructor throwing a checked exception and other
// result codes than the app expects): finds the address of a point with the platform's Geocoder.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    /** Result code of a search that ran; the address may still be missing. */
    public static final int CODE_SUCCESS = 0;
    /** Result code of a search that could not run: no geocoder, or a network error. */
    public static final int CODE_ERROR = 1;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private Context context;
    private OnGeocodeSearchListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Searches on a background thread; the listener hears on the main thread.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = CODE_ERROR;
                RegeocodeAddress address = null;
                try {
                    if (Geocoder.isPresent()) {
                        List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(
                                query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                        code = CODE_SUCCESS;
                        if (found != null && !found.isEmpty()) {
                            address = new RegeocodeAddress(formatAddress(found.get(0)));
                        }
                    }
                } catch (Exception e) {
                    code = CODE_ERROR;
                }
                final int rCode = code;
                final RegeocodeResult result = new RegeocodeResult(query, address);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, rCode);
                        }
                    }
                });
            }
        }, "GeocodeSearch").start();
    }

    private static String formatAddress(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(address.getAddressLine(i));
        }
        return text.length() > 0 ? text.toString() : null;
    }
}
