package com.amap.api.services.core;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the AMap search SDK's PoiItem, a place that a search found. In place of AMap's server, the
 * places are the short POI list that the Baidu search stand-in searches too (PoiInfo.all(), read from
 * com/baidu/mapapi/search/core/pois.tsv). AMap gives its points in GCJ-02, so each listed BD-09 point is
 * converted here.
 */
public class PoiItem {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private static List<PoiItem> all;

    private final String poiId;
    private final String title;
    private final String cityName;
    private final String adName;
    private final String snippet;
    private final LatLonPoint latLonPoint;

    private PoiItem(PoiInfo poi) {
        poiId = poi.uid;
        title = poi.name;
        cityName = poi.city;
        adName = poi.area;
        snippet = poi.address;
        double x = poi.location.longitude - 0.0065;
        double y = poi.location.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        latLonPoint = new LatLonPoint(z * Math.sin(theta), z * Math.cos(theta));
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    /** The place's address. */
    public String getSnippet() {
        return snippet;
    }

    /** The place's district. */
    public String getAdName() {
        return adName;
    }

    public String getCityName() {
        return cityName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    /** Every listed place, in the list's order. */
    public static synchronized List<PoiItem> all() {
        if (all == null) {
            List<PoiItem> list = new ArrayList<>();
            for (PoiInfo poi : PoiInfo.all()) {
                list.add(new PoiItem(poi));
            }
            all = Collections.unmodifiableList(list);
        }
        return all;
    }
}
