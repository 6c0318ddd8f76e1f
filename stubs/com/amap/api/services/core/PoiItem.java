package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the AMap search SDK's PoiItem, a place that a search found. In place of AMap's server, the
 * places are the short POI list that the Baidu search stand-in searches too
 * (com/baidu/mapapi/search/core/pois.tsv: uid, name, tag, city, district, adcode, address, BD-09 latitude
 * and longitude). AMap gives its points in GCJ-02, so each listed BD-09 point is converted here.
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

    private PoiItem(String[] f) {
        poiId = f[0];
        title = f[1];
        cityName = f[3];
        adName = f[4];
        snippet = f[6];
        double x = Double.parseDouble(f[8]) - 0.0065;
        double y = Double.parseDouble(f[7]) - 0.006;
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
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PoiItem.class.getResourceAsStream("/com/baidu/mapapi/search/core/pois.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        list.add(new PoiItem(line.split("\t")));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("pois.tsv is unreadable", e);
            }
            all = Collections.unmodifiableList(list);
        }
        return all;
    }
}
