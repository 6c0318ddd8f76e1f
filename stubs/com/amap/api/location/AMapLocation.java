package com.amap.api.location;

import android.location.Location;

/**
 * Stands in for the AMap location SDK's fix: an android.location.Location in AMap's GCJ-02 with the city,
 * address and description of the place, and an error code (0 for a good fix).
 */
public class AMapLocation extends Location {
    private int errorCode;
    private String city;
    private String address;
    private String description;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
