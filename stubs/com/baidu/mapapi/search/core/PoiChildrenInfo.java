package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the Baidu search SDK's child POI (a gate or hall of a larger place): its name and place;
 * the stand-in's POI list has none.
 */
public class PoiChildrenInfo {
    private String name;
    private LatLng location;

    public String getName() {
        return name;
    }

    public LatLng getLocation() {
        return location;
    }
}
