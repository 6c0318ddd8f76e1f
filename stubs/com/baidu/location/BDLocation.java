package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's fix: a BD-09 point with its city, district and address, or a
 * failure code with its description.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;

    private final int locType;
    private final String locTypeDescription;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String district;
    private final String addrStr;

    BDLocation(int locType, String locTypeDescription, double latitude, double longitude, String city,
               String district, String addrStr) {
        this.locType = locType;
        this.locTypeDescription = locTypeDescription;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.district = district;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The setting gives an exact point, so the accuracy radius is 0 metres. */
    public float getRadius() {
        return 0f;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** The setting gives no place description; callers fall back to getAddrStr(). */
    public String getLocationDescribe() {
        return null;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
