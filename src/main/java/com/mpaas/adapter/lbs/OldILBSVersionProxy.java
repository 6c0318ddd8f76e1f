/*
 * Backend that supports only one-shot location requests, made through the platform location
 * manager. Check-in and reverse geocoding throw UnsupportedOperationException, so the matching
 * MPLBSAdapter calls fail with that exception when this backend is chosen. The two request methods
 * match NewLBSVersionProxy's calls argument for argument. onlyAmapLocation is not overridden, so
 * setting it does nothing here.
 */
package com.mpaas.adapter.lbs;

import android.content.Context;

import com.alipay.mobile.common.lbs.LBSLocationManagerProxy;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;
import com.alipay.mobile.mpaas.adapter.MPRequestParams;

public class OldILBSVersionProxy extends AbsLBSVersionProxy {
    @Override
    public void userCheckInWithLastKnownLocation(String tag) {
        // Throwing rather than returning makes the caller see that the check-in did not happen,
        // instead of losing it unnoticed.
        throw new UnsupportedOperationException("this lbs build version not support userCheckInWithLastKnownLocation");
    }

    @Override
    public void userCheckIn(double v, double v1, String tag) {
        throw new UnsupportedOperationException("this lbs build version not support userCheckIn");
    }

    @Override
    public ReGeocodeResult doRequestGeo(double v, double v1, int lvl) {
        // No result can be returned here, so callers receive the exception instead of a
        // ReGeocodeResult.
        throw new UnsupportedOperationException("this lbs build version not support doRequestGeo");
    }

    @Override
    public void doRequestOnceLocation(Context ctx, MPLBSAdapterLocationListener listener, MPRequestParams params) {
        // Same call as the new backend, with false after the over-time value; the listener is
        // wrapped so that results arrive as MPLocation objects.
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
        // Differs from the method above only in passing true after the over-time value.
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
}
