package com.mpaas.adapter.lbs;

import com.alipay.mobile.mpaas.adapter.MPLocation;

/**
 * Receives the outcome of a one-shot location request made through MPLBSAdapter.
 */
public interface MPLBSAdapterLocationListener {

    void onLocationUpdate(MPLocation location);

    void onLocationFailed(int errorCode);
}
