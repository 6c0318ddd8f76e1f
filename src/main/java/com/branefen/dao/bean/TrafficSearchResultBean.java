/*
 * ORMLite maps each field to a column of TRAFFIC_SEARCH_RESULT, and the database generates _id. A
 * record holds a searched place's uid, name, city, district and coordinates, set one by one
 * through the setters.
 */
package com.branefen.dao.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 路况搜索记录: a place the user searched, kept for the search history.
 */
@DatabaseTable(tableName = "TRAFFIC_SEARCH_RESULT")
public class TrafficSearchResultBean {
    /**
     * Assigned by the database on insert, and 0 until then.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "UID")
    private String uid;
    @DatabaseField(columnName = "NAME")
    private String name;
    @DatabaseField(columnName = "CITY")
    private String city;
    @DatabaseField(columnName = "DISTRICT")
    private String district;
    /**
     * Latitude and longitude are kept as doubles, at full precision.
     */
    @DatabaseField(columnName = "LATITUDE")
    private double latitude;
    @DatabaseField(columnName = "LONGITUDE")
    private double longitude;

    /**
     * ORMLite needs this no-argument constructor to build rows it reads.
     */
    public TrafficSearchResultBean() {
    }

    @Override
    public String toString() {
        return "TrafficSearchResultBean{id=" + id + ", uid='" + uid + "', name='" + name + "', city='" + city
                + "', district='" + district + "', latitude=" + latitude + ", longitude=" + longitude + '}';
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
