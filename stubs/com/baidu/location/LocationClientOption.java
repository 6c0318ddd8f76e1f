package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's options. The stand-in LocationClient always reports the one point
 * its setting gives, in bd09ll (the type every caller asks for), so the options change nothing.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int millis) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setIsNeedLocationDescribe(boolean needDescribe) {
    }
}
