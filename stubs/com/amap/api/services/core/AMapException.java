package com.amap.api.services.core;

/**
 * Stands in for the AMap search SDK's AMapException: the failure a search object may throw, and the
 * result code (CODE_AMAP_SUCCESS, 1000) that a search listener receives on success.
 */
public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;

    public AMapException(String message) {
        super(message);
    }
}
