/*
 * Runs Baidu keyword searches for points of interest and converts each hit into a
 * TrafficSearchResultBean. One PoiSearch instance and one callback field are shared, so each new
 * search replaces the callback and any earlier result still pending reaches the newest one. Only
 * the plain result listener does any work; detail and indoor results are ignored.
 */
package com.branefen.aicar.helper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.dao.bean.TrafficSearchResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度兴趣点检索适配器
 * 将百度检索结果转换为项目统一的TrafficSearchResultBean集合
 */
public class PoiSearchProvider {
    public interface PoiSearchCallback {
        void onSearchSuccess(List<TrafficSearchResultBean> list);
        void onSearchFailed(String message);
    }

    private PoiSearch poiSearch;
    private PoiSearchCallback callback;

    public PoiSearchProvider() {
        poiSearch = PoiSearch.newInstance();
        // poiListener is already assigned here, because field initialisers run before the
        // constructor body regardless of where the field is declared.
        poiSearch.setOnGetPoiSearchResultListener(poiListener);
    }

    private final OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            // A null result or any error code reports the fixed message 未找到结果 through
            // onSearchFailed.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                LogUtils.w(new Object[]{"BaiduPoiSearchProvider onGetPoiResult error=" + (result == null ? "null" : result.error)});
                if (callback != null) callback.onSearchFailed("未找到结果");
                return;
            }
            List<PoiInfo> poiList = result.getAllPoi();
            List<TrafficSearchResultBean> list = new ArrayList<>();
            // A successful result with no POI list still reports success, with an empty list. A
            // POI without a location gets a latitude and longitude of 0.
            if (poiList != null) {
                for (PoiInfo info : poiList) {
                    TrafficSearchResultBean bean = new TrafficSearchResultBean();
                    bean.setName(info.name);
                    bean.setDistrict(info.area);
                    bean.setCity(info.city);
                    // 坐标不做转换，直接传递
                    bean.setLatitude(info.location != null ? info.location.latitude : 0d);
                    bean.setLongitude(info.location != null ? info.location.longitude : 0d);
                    bean.setUid(info.uid);
                    list.add(bean);
                }
            }
            if (callback != null) callback.onSearchSuccess(list);
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {}

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {}

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {}
    };

    /**
     * 在指定城市范围内搜索，和当前搜索关键字
     * @param city 当前城市
     * @param keyword 搜索的关键字
     * @param cb 回调
     */
    public void searchInCity(String city, String keyword, PoiSearchCallback cb) {
        this.callback = cb;
        // Only the first page is requested, holding at most 10 results.
        PoiCitySearchOption option = new PoiCitySearchOption()
                .city(city)
                .keyword(keyword)
                .pageNum(0)
                .pageCapacity(10);
        poiSearch.searchInCity(option);
    }

    /**
     * 在当前定位城市附近搜索
     * @param keyword 搜索关键字，如"加油站"
     */
    public void searchNearby(String keyword, PoiSearchCallback cb) {
        // The city comes from LocationHelper at call time.
        String city = LocationHelper.getCurrentCity();
        searchInCity(city, keyword, cb);
    }

    /**
     * After release the search field is null, so neither search method may be called again;
     * calling release twice is harmless.
     */
    public void release() {
        if (poiSearch != null) {
            poiSearch.destroy();
            poiSearch = null;
        }
    }
}
