package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu search SDK's PoiInfo. The stand-in searches, in place of Baidu's search server,
 * the short POI list in pois.tsv beside this class (uid, name, tag, city, district, adcode, address, BD-09
 * latitude and longitude, tab-separated): find() returns the POIs whose name or address holds the keyword,
 * in the given city (a city given as "北京" also matches "北京市"; an empty city matches all).
 */
public class PoiInfo {
    private static List<PoiInfo> all;

    public final String uid;
    public final String name;
    public final String tag;
    public final String city;
    public final String area;
    public final int adCode;
    public final String address;
    public final LatLng location;

    private PoiInfo(String[] f) {
        uid = f[0];
        name = f[1];
        tag = f[2];
        city = f[3];
        area = f[4];
        adCode = Integer.parseInt(f[5]);
        address = f[6];
        location = new LatLng(Double.parseDouble(f[7]), Double.parseDouble(f[8]));
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** The list holds no details (child POIs) for any POI. */
    public PoiDetailInfo getPoiDetailInfo() {
        return null;
    }

    public static List<PoiInfo> find(String city, String keyword) {
        List<PoiInfo> found = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String key = keyword.trim();
        for (PoiInfo poi : all()) {
            boolean inCity = city == null || city.isEmpty() || poi.city.startsWith(city) || city.startsWith(poi.city);
            if (inCity && (poi.name.contains(key) || poi.address.contains(key))) {
                found.add(poi);
            }
        }
        return found;
    }

    /** Every listed POI, in the list's order. */
    public static synchronized List<PoiInfo> all() {
        if (all == null) {
            List<PoiInfo> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PoiInfo.class.getResourceAsStream("pois.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        list.add(new PoiInfo(line.split("\t")));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("pois.tsv is unreadable", e);
            }
            all = list;
        }
        return all;
    }
}
