/*
 * Wraps the AMap location SDK to get position fixes from the lbs provider with GPS switched off,
 * post-processes each fix and hands it to listeners. It also offers reverse geocoding, distance,
 * map-launch and static-map URL helpers. Construction registers a broadcast receiver and starts a
 * location request at once. Each fix reaches onLocationChanged(AMapLocation), which trims and
 * caches it through prepareLocationInfo, writes it to a file and then notifies
 * locationChangeListener. initAmapLocation restarts the request on the application's shared
 * instance with a listener that forwards results to onLocationInitListener, while searchGeocode
 * starts an asynchronous reverse geocode whose answer onRegeocodeSearched passes to
 * onGeocodeSearchedListener.
 */
package com.raltalia.landlord.amap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.raltalia.common.utils.StreamUtil;
import com.raltalia.common.utils.ToastUtils;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.LocationInfo;

import java.io.File;

public class AmapLocationManager implements AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Receives each fix from onLocationChanged. stopLocationReq clears it, so it must be set again
     * after any stop.
     */
    private LocationChangedListener locationChangeListener;
    /**
     * Null until startLocationReq obtains it; stopLocationReq destroys it and sets it back to
     * null.
     */
    private LocationManagerProxy locationManagerProxy;

    /**
     * Notified by the listener that initAmapLocation installs; when null, failures only produce a
     * toast.
     */
    private OnLocationInitListener onLocationInitListener;

    /**
     * Receives the outcome of each reverse geocode started by searchGeocode; while it is null,
     * results are dropped.
     */
    private OnGeocodeSearchedListener onGeocodeSearchedListener;

    private boolean flag = true;
    /**
     * Null until the first successful fix, then replaced on every success with the latest
     * coordinates as strings.
     */
    private LocationInfo locationInfo;

    public AmapLocationManager() {
        AppBackgroundStateBroadcastReceiver receiver = new AppBackgroundStateBroadcastReceiver();
        IntentFilter filter = new IntentFilter(
                "APP_ENTER_BACKGROUND_BROADCAST");
        filter.addAction("APP_ENTER_FOREGROUND_BROADCAST");
        LandlordApplication.getInstance().registerReceiver(receiver, filter);

        locationInfo = null;
        // Stop runs before start so any existing proxy is released and a fresh one is obtained; on
        // a new object both fields are still null, so stop only clears them.
        stopLocationReq();
        startLocationReq();
        Log.i("yyc", "AmapLocationManger()..");
    }

    public void configLocationManager(LocationChangedListener listener,
            LocationManagerProxy locationManagerProxy) {
        this.locationChangeListener = listener;
        this.locationManagerProxy = locationManagerProxy;

    }

    @Override
    public void onLocationChanged(Location location) {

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

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix counts as successful only when it is non-null and its AMap error code is 0; a null
        // fix or any other code goes to onLocationFaield.
        if (amapLocation != null
                && amapLocation.getAMapException().getErrorCode() == 0) {
            // prepareLocationInfo runs first, so the listener already sees the trimmed city and
            // getLocationInfo already returns this fix.
            prepareLocationInfo(amapLocation);
            if (locationChangeListener != null) {
                locationChangeListener.onLocationSuccess(amapLocation);
            }
        } else {
            System.out.println("定位失败");
            if (locationChangeListener != null) {
                locationChangeListener.onLocationFaield();
            }
        }
    }

    private void prepareLocationInfo(AMapLocation amapLocation) {
        // The parsed value is discarded. A non-numeric or missing city code is ignored.
        try {
            Integer.parseInt(amapLocation.getCityCode());
        } catch (NumberFormatException e) {
            Log.i("yyc", "city code not numeric: " + amapLocation.getCityCode());
        }

        // Every 市 character is removed and the result is written back onto the same AMapLocation,
        // so code downstream receives the shortened city name; a null city is stored back as null.
        String city = amapLocation.getCity();
        if (city != null && city.contains("市")) {
            city = city.replace("市", "");
        }
        amapLocation.setCity(city);
        double lat = amapLocation.getLatitude();
        double lng = amapLocation.getLongitude();
        locationInfo = null;

        locationInfo = new LocationInfo();
        // Coordinates are stored in their Java string form through concatenation, e.g. latitude
        // 39.9 becomes "39.9".
        locationInfo.setLatitude(lat + "");
        locationInfo.setLongitude(lng + "");
        Log.i("yyc", "amaplocation seccuss.." + locationInfo);
        // The new LocationInfo is serialized to a file named syslat in the app's private files
        // directory.
        StreamUtil.serializeObject(
                locationInfo,
                LandlordApplication.getInstance().getFilesDir().getPath()
                        + File.separator + "syslat");
    }

    /**
     * Unregisters this object from the proxy and destroys the proxy, then clears both the proxy
     * and the location listener; with no proxy it only clears the two fields.
     */
    public void stopLocationReq() {
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destory();
        }
        locationManagerProxy = null;
        locationChangeListener = null;
    }

    public void startLocationReq() {
        if (locationManagerProxy == null) {
            // Reuses an existing proxy and otherwise obtains one for the application context, so
            // start also works right after stopLocationReq has nulled it.
            locationManagerProxy = LocationManagerProxy.getInstance(LandlordApplication
                    .getContext());
        }
        // Requests fixes from the lbs provider with a minimum distance of 10 and this object as
        // the listener; GPS is switched off after the request is made.
        locationManagerProxy.requestLocationData(
                "lbs", -1, 10, this);
        locationManagerProxy.setGpsEnable(false);
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public LocationChangedListener getListener() {
        return locationChangeListener;
    }

    public void setListener(LocationChangedListener listener) {
        this.locationChangeListener = listener;
    }

    public LocationManagerProxy getLocationManagerProxy() {
        return locationManagerProxy;
    }

    public void setLocationManagerProxy(
            LocationManagerProxy locationManagerProxy) {
        this.locationManagerProxy = locationManagerProxy;
    }

    public OnLocationInitListener getOnLocationInitListener() {
        return onLocationInitListener;
    }

    public void setOnLocationInitListener(
            OnLocationInitListener onLocationInitListener) {
        this.onLocationInitListener = onLocationInitListener;
    }

    /**
     * Restarts location on the application's shared manager with a listener that shows a toast on
     * failure and forwards results to onLocationInitListener; a null context only prints a message
     * and starts nothing.
     */
    public void initAmapLocation(final Context context) {
        if (context == null) {
            System.out.println("initAmapLocation context is null");
        } else {
            AmapLocationManager amapLocationManager = LandlordApplication
                    .getInstance().getAmapLocationManager();
            // Stop must come before setListener, because stopLocationReq sets the listener to
            // null.
            amapLocationManager.stopLocationReq();
            amapLocationManager
                    .setListener(new LocationChangedListener() {

                        @Override
                        public void onLocationFaield() {
                            ToastUtils
                                    .showShortToast(context, "定位失败");
                            if (onLocationInitListener != null) {
                                onLocationInitListener.onLocationFailed();
                            }
                        }

                        @Override
                        public void onLocationSuccess(
                                AMapLocation amapLocation) {
                            if (amapLocation == null) {
                                ToastUtils
                                        .showShortToast(context,
                                                "定位失败");
                            }
                            // The callback reads onLocationInitListener and calls
                            // prepareLocationInfo on the instance initAmapLocation was called on,
                            // which can differ from the shared manager that runs the request.
                            prepareLocationInfo(amapLocation);
                            if (onLocationInitListener != null) {
                                onLocationInitListener
                                        .onLocationSuccess(amapLocation);
                            }
                        }
                    });
            amapLocationManager.startLocationReq();
        }
    }

    /**
     * 自定义回调接口
     */

    public interface LocationChangedListener {
        /**
         * 定位成功后回调函数
         */
        public void onLocationSuccess(AMapLocation amapLocation);

        /**
         * 定位失败后回调函数
         */
        public void onLocationFaield();
    }

    public interface OnLocationInitListener {
        public void onLocationSuccess(AMapLocation amapLocation);

        public void onLocationFailed();
    }

    /**
     * Builds a new GeocodeSearch on each call and queries within a radius of 200; the answer
     * arrives later in onRegeocodeSearched on this object.
     */
    public void searchGeocode(double lat, double lng) {

        LatLonPoint point = new LatLonPoint(lat, lng);

        GeocodeSearch geocoderSearch = new GeocodeSearch(
                LandlordApplication.getContext());
        geocoderSearch.setOnGeocodeSearchListener(this);
        // 查询半径200米，高德坐标系
        RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");

        geocoderSearch.getFromLocationAsyn(query);

    }

    public interface OnGeocodeSearchedListener {
        void onGeocodeSearchSuccess(double lat, double lng, String address);

        void onGeoCodeSearchError();

        void onGeocodeSearchFail();
    }

    public OnGeocodeSearchedListener getOnGeocodeSearchSuccessListener() {
        return onGeocodeSearchedListener;
    }

    public void setOnGeocodeSearchSuccessListener(
            OnGeocodeSearchedListener onGeocodeSearchSuccessListener) {
        this.onGeocodeSearchedListener = onGeocodeSearchSuccessListener;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        System.out.println("rCode:" + rCode);
        // rCode 0 means the search ran. Any other code reports onGeoCodeSearchError, while a run
        // that returns no formatted address reports onGeocodeSearchFail.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress()
                        .getFormatAddress();

                // Keeps only the text after the first 市, e.g. "A市B区C路" becomes "B区C路"; an address
                // without 市 yields an empty string, not the full address.
                String address = "";
                if (addressName.contains("市")) {
                    address = addressName.substring(addressName.indexOf("市") + 1);
                }
                // Coordinates come from the original query point, so the listener gets back the
                // input lat/lng and not a geocoded position.
                LatLonPoint loc = result.getRegeocodeQuery().getPoint();
                double lat = loc.getLatitude();
                double lng = loc.getLongitude();
                System.out.println("address:" + address + " latlng:" + lat
                        + "," + lng);
                if (onGeocodeSearchedListener != null) {
                    onGeocodeSearchedListener.onGeocodeSearchSuccess(lat, lng,
                            address);
                }
            } else {
                if (onGeocodeSearchedListener != null) {
                    onGeocodeSearchedListener
                            .onGeocodeSearchFail();
                }
            }

        } else {
            if (onGeocodeSearchedListener != null) {
                onGeocodeSearchedListener
                        .onGeoCodeSearchError();
            }
        }
    }

    /**
     * 计算距离
     *
     * @param lat_a
     *            第一点的纬度
     * @param lng_a
     *            第一点的经度
     * @param lat_b
     *            第二点的纬度
     * @param lng_b
     *            第二点的经度
     * @return 距离:单位（米）
     */
    public double getDistance(double lat_a, double lng_a, double lat_b,
            double lng_b) {
        return AMapUtils.calculateLineDistance(new LatLng(lat_a, lng_a),
                new LatLng(lat_b, lng_b));
    }

    /**
     * 通过geo协议调用地图应用显示位置
     */
    public void showBaiduMap(Context context, double latitude,
            double longitude, String positionName) {

        // Builds a generic geo URI: 39.9, 116.4 and name P give geo:39.9,116.4?q=39.9,116.4(P).
        // resolveActivity checks that some app handles it before it is started; otherwise a toast
        // is shown.
        Uri mUri = Uri.parse("geo:" + latitude + "," + longitude + "?q="
                + latitude + "," + longitude + "(" + positionName + ")");

        Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
        if (context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY) == null) {
            ToastUtils.showToast(context, "您的手机尚未安装地图工具");
        } else {
            context.startActivity(intent);
        }

    }

    /**
     * 调用高德地图显示位置，未安装时改用其他地图应用
     */
    public void showAMap(Context context, double latitude, double longitude,
            String positionName) {

        // Targets the AMap app's own URI scheme, with the position name URL-encoded and the app
        // name as source. If no activity resolves it, the call falls back to showBaiduMap, which
        // in turn shows a toast when no map app exists.
        Uri mUri = Uri
                .parse("androidamap://viewMap?sourceApplication="
                        + context.getString(R.string.app_name) + "&poiname="
                        + Uri.encode(positionName) + "&lat=" + latitude + "&lon="
                        + longitude + "&dev=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
        if (context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY) == null) {
            showBaiduMap(context, latitude, longitude, positionName);
        } else {
            context.startActivity(intent);
        }

    }

    /**
     * 获取高德静态图
     */

    public String getStaticMap(double latitude, double longitude, int zoom,
            int width, int height) {
        // Longitude comes before latitude in both location and markers: lat 39.9, lng 116.4 at 300
        // by 200 give location=116.4,39.9 and size=300*200. The key comes from the key_rest string
        // resource.
        return "http://restapi.amap.com/v3/staticmap?location=" + longitude
                + "," + latitude + "&zoom=" + zoom + "&size=" + width + "*"
                + height + "&markers=mid,,A:" + longitude + "," + latitude
                + "&key="
                + LandlordApplication.getInstance().getString(R.string.key_rest);

    }

    private class AppBackgroundStateBroadcastReceiver extends
            BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(
                    "APP_ENTER_BACKGROUND_BROADCAST")) {
            } else if (intent.getAction().equalsIgnoreCase(
                    "APP_ENTER_FOREGROUND_BROADCAST")) {
            }

        }

    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
