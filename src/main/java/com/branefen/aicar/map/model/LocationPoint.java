/*
 * Latitude/longitude pair tagged with an integer coordinate type, used for map centers and stored
 * locations.
 */
package com.branefen.aicar.map.model;

public class LocationPoint {
    double latitude;//纬度
    double longitude;//经度
    public int coordType;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LocationPoint(int type,double latitude,double longitude) {
        this.coordType = type;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String toString() {
        return latitude + "/" + longitude + ",coord:" + coordType;
    }

    /**
     * A point counts as having no coordinates only when both values are below 0.0001 in magnitude,
     * so (0, 0.5) still counts as valid.
     */
    public boolean hasCoordinates() {
        return Math.abs(latitude) < 0.0001 && Math.abs(longitude) < 0.0001 ? false : true;
    }
}
