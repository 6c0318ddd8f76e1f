package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * Stands in for the AMap search SDK's RegeocodeAddress: the address GeocodeSearch gave a point, taken from
 * the nearest listed place (see PoiItem): its address, city and district (as the neighbourhood); the list
 * holds no provinces, so the province is empty. getPois() lists the places within the query's radius.
 */
public class RegeocodeAddress {
    private final String formatAddress;
    private final String city;
    private final String neighborhood;
    private final List<PoiItem> pois;

    RegeocodeAddress(PoiItem nearest, List<PoiItem> pois) {
        this.formatAddress = nearest.getSnippet();
        this.city = nearest.getCityName();
        this.neighborhood = nearest.getAdName();
        this.pois = pois;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return city;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
