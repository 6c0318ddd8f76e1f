package com.alipay.mobile.map.model.geocode;

/**
 * Stands in for the mPaaS map model's reverse-geocoding result; the stand-in LBS has no geocoding service,
 * so none is ever made.
 */
public class ReGeocodeResult {
}
