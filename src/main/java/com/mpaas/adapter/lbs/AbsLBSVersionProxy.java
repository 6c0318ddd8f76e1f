/*
 * Base type for the location backends that MPLBSAdapter forwards to. It covers check-ins, reverse
 * geocoding and one-shot location requests, with and without the geo variant. onlyAmapLocation
 * does nothing unless a subclass overrides it, so calling it on a backend without that support has
 * no effect.
 */
package com.mpaas.adapter.lbs;

import android.content.Context;

import com.alipay.mobile.map.model.geocode.ReGeocodeResult;
import com.alipay.mobile.mpaas.adapter.MPRequestParams;

public abstract class AbsLBSVersionProxy {
    private boolean enabled = true;
    public abstract void userCheckInWithLastKnownLocation(String tag);
    public abstract void userCheckIn(double v, double v1, String tag);
    public abstract ReGeocodeResult doRequestGeo(double v, double v1, int lvl);
    public abstract void doRequestOnceLocation(Context ctx, MPLBSAdapterLocationListener listener, MPRequestParams params);
    public abstract void doRequestOnceLocationWithGeo(Context ctx, MPLBSAdapterLocationListener listener, MPRequestParams params);

    public void onlyAmapLocation(boolean onlyAmapLocation) {
        // do nothing by default
    }
}
