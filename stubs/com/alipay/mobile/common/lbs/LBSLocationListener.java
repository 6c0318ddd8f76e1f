package com.alipay.mobile.common.lbs;

/**
 * Stands in for the mPaaS LBS location listener.
 */
public interface LBSLocationListener {
    void onLocationUpdate(LBSLocation location);

    void onLocationFailed(int errorCode);
}
