package com.baidu.mapapi.search.core;

/**
 * Stands in for the Baidu search SDK's child POI (a gate or hall of a larger place); the stand-in's POI
 * list has none.
 */
public class PoiChildrenInfo {
}
