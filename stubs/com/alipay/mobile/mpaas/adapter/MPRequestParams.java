package com.alipay.mobile.mpaas.adapter;

/**
 * Stands in for the mPaaS adapter's location request parameters: the business type and accuracy callers
 * set, and the defaults of the rest (not an H5 request, no cache or time-out, no speed, Wi-Fi scan or AMap
 * app location).
 */
public class MPRequestParams {
    private final String bizType;
    private final boolean highAccuracy;

    private MPRequestParams(String bizType, boolean highAccuracy) {
        this.bizType = bizType;
        this.highAccuracy = highAccuracy;
    }

    public static Builder newMPRequestParams() {
        return new Builder();
    }

    public String getBizType() {
        return bizType;
    }

    public boolean isHighAccuracy() {
        return highAccuracy;
    }

    public boolean isH5() {
        return false;
    }

    public long getCacheTime() {
        return 0;
    }

    public long getOverTime() {
        return 0;
    }

    public boolean isNeedSpeed() {
        return false;
    }

    public boolean isWifiScan() {
        return false;
    }

    public boolean isLocationFromAmapApp() {
        return false;
    }

    public static final class Builder {
        private String bizType;
        private boolean highAccuracy;

        public Builder bizType(String bizType) {
            this.bizType = bizType;
            return this;
        }

        public Builder highAccuracy(boolean highAccuracy) {
            this.highAccuracy = highAccuracy;
            return this;
        }

        public MPRequestParams build() {
            return new MPRequestParams(bizType, highAccuracy);
        }
    }
}
