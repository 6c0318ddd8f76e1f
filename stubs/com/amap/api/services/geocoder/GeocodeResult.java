package com.amap.api.services.geocoder;

import java.util.List;

/**
 * Stands in for the AMap search SDK's GeocodeResult, the places found for an address. The app asks for no
 * forward geocoding (only its listener reads one), so the stand-in makes none.
 */
public class GeocodeResult {
    private final List<GeocodeAddress> addresses;

    GeocodeResult(List<GeocodeAddress> addresses) {
        this.addresses = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addresses;
    }
}
