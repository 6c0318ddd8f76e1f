package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's listener: LocationClient hands each fix to onReceiveLocation.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
