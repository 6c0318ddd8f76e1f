package com.alipay.mobile.mpaas.adapter;

import com.alipay.mobile.common.lbs.LBSLocation;

/**
 * Stands in for the mPaaS adapter's location. The stand-in LBS never produces a location, so create()
 * only ever sees null and gives null.
 */
public class MPLocation {

    public static MPLocation create(LBSLocation location) {
        return location == null ? null : new MPLocation();
    }
}
