package com.baidu.mapapi.search.core;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for the Baidu search SDK's POI details; the stand-in's POI list holds no child POIs.
 */
public class PoiDetailInfo {

    public List<PoiChildrenInfo> getPoiChildrenInfoList() {
        return Collections.emptyList();
    }
}
