package com.alipay.mobile.mpaas;

import com.alipay.mobile.map.model.geocode.ReGeocodeResult;

/**
 * Stands in for the mPaaS location service. Check-ins are reports to the mPaaS server, which is not here,
 * so they are dropped; there is no reverse-geocoding service, so doRequestGeo finds nothing (null).
 */
public final class MPLocationService {

    private MPLocationService() {
    }

    public static void userCheckIn(double latitude, double longitude, String tag) {
    }

    public static void userCheckInWithLastKnownLocation(String tag) {
    }

    public static ReGeocodeResult doRequestGeo(double latitude, double longitude, int areaLevel) {
        return null;
    }
}
