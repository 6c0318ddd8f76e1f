package com.amap.api.services.geocoder;

/**
 * Stands in for the AMap search SDK's GeocodeAddress, one place found for an address. The app asks for no
 * forward geocoding (only its listener reads one), so the stand-in makes none.
 */
public class GeocodeAddress {
    private final String formatAddress;

    GeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
