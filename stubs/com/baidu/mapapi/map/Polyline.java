package com.baidu.mapapi.map;

/**
 * Stands in for the Baidu map SDK's Polyline overlay; the app only receives it in click callbacks.
 */
public final class Polyline extends Overlay {
}
