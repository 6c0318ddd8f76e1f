/*
 * Backend that hands check-ins and reverse geocoding to MPLocationService and one-shot location
 * requests to the platform location manager. Both request methods pass the same values read from
 * MPRequestParams. They differ only in the boolean after the over-time value: false in
 * doRequestOnceLocation and true in doRequestOnceLocationWithGeo. The listener is wrapped, so
 * results reach the caller as MPLocation objects.
 */
package com.mpaas.adapter.lbs;

import android.content.Context;

import com.alipay.mobile.common.lbs.LBSLocationManagerProxy;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;
import com.alipay.mobile.mpaas.MPLocationService;
import com.alipay.mobile.mpaas.adapter.MPRequestParams;

class NewLBSVersionProxy extends AbsLBSVersionProxy {
    @Override
    public void userCheckInWithLastKnownLocation(String tag) {
        MPLocationService.userCheckInWithLastKnownLocation(tag);
    }

    @Override
    public void userCheckIn(double v, double v1, String tag) {
        MPLocationService.userCheckIn(v, v1, tag);
    }

    @Override
    public ReGeocodeResult doRequestGeo(double v, double v1, int lvl) {
        return MPLocationService.doRequestGeo(v, v1, lvl);
    }

    @Override
    public void doRequestOnceLocation(Context ctx, MPLBSAdapterLocationListener listener, MPRequestParams params) {
        // The arguments are positional and several are adjacent booleans, so swapping two getters
        // compiles cleanly but changes the request; the H5 flag travels as "T" or "F".
        LBSLocationManagerProxy.getInstance().requestOnceLocation(
            ctx,
            MPLBSAdapter.wrap(listener),
            params.getBizType(),
            MPLBSAdapter.isH5(params.isH5()),
            params.getCacheTime(),
            params.getOverTime(),
            false,
            params.isNeedSpeed(),
            params.isHighAccuracy(),
            params.isWifiScan(),
            params.isLocationFromAmapApp());
    }

    @Override
    public void doRequestOnceLocationWithGeo(Context ctx, MPLBSAdapterLocationListener listener, MPRequestParams params) {
        // Identical to the call above except for true in the seventh position.
        LBSLocationManagerProxy.getInstance().requestOnceLocation(
                ctx,
                MPLBSAdapter.wrap(listener),
                params.getBizType(),
                MPLBSAdapter.isH5(params.isH5()),
                params.getCacheTime(),
                params.getOverTime(),
                true,
                params.isNeedSpeed(),
                params.isHighAccuracy(),
                params.isWifiScan(),
                params.isLocationFromAmapApp());
    }

    @Override
    public void onlyAmapLocation(boolean onlyAmapLocation) {
        // Overrides the base no-op, so among the two backends only this one forwards the flag to
        // the platform manager.
        LBSLocationManagerProxy.getInstance().setOnlyAmapLocation(onlyAmapLocation);
    }
}
