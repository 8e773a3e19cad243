// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult (see
// GeocodeSearch): the result of an address-to-point search, which the app never starts.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
