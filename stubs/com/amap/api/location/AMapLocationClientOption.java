package com.amap.api.location;

/**
 * Stands in for the AMap location SDK's options. The stand-in AMapLocationClient always reports the one
 * place its setting gives, with its address, so the options change nothing.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }
}
