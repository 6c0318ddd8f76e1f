/*
 * Keeps an in-memory copy of the user's home and company addresses and keeps it in step with the
 * server through TrafficRoadManager, using type 0 for home and 1 for company. The refresh methods
 * fetch an address and pass it through checkLatLngValid, which stores it in the cache and swaps
 * latitude and longitude when they look reversed. They then notify the single registered change
 * listener and the caller's callback. The search-result methods store a chosen address in the
 * cache and send an add request when nothing was cached before, or a fix request otherwise.
 */
package com.branefen.libaccount;

import androidx.lifecycle.LifecycleOwner;

import com.branefen.commonres.util.CommonUtils;
import com.branefen.libaccount.http.entity.traffic.CommonAddressEntity;
import com.branefen.libaccount.http.entity.traffic.CommonAddressResultEntity;
import com.branefen.libaccount.http.inface.trafficroad.TrafficGetCommonAddressCallBack;

public class HomeCompanyManager {
    private static class Holder {
        private static final HomeCompanyManager INSTANCE = new HomeCompanyManager();
    }

    public static HomeCompanyManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Null until a refresh or search result supplies an address; a refresh that returns no entity
     * sets it back to null, which makes the next search result send an add rather than a fix.
     */
    private CommonAddressResultEntity mHomeLocation;
    private CommonAddressResultEntity mCompanyLocation;

    /**
     * 获取家位置
     */
    public CommonAddressResultEntity getHomeLocation() {
        return mHomeLocation;
    }

    /**
     * 获取公司位置
     */
    public CommonAddressResultEntity getCompanyLocation() {
        return mCompanyLocation;
    }

    /**
     * Only one listener is kept: each register call replaces the previous one, and passing null
     * stops change notifications.
     */
    private CommonLocationChangeCallback mCommonLocationCallback;

    /**
     * 注册家或公司位置更改回调
     */
    public void registerLocationChangeCallback(CommonLocationChangeCallback commonLocationCallback) {
        mCommonLocationCallback = commonLocationCallback;
    }

    /**
     * 家或公司位置更改回调
     */
    public interface CommonLocationChangeCallback {
        /**
         * 家位置变更回调
         */
        void onHomeLocationChange(String location);

        /**
         * 公司位置变更回调
         */
        void onCompanyLocationChange(String location);
    }

    /**
     * 刷新家位置信息
     */
    public void refreshHomeLocation(RefreshLocationCallback callback, LifecycleOwner lifecycleOwner) {
        // Type 0 selects the home address in every TrafficRoadManager call made in this class.
        TrafficRoadManager.getInstance().requestCommonAddress(0, new TrafficGetCommonAddressCallBack() {
            @Override
            public void onGetCommonAddressSuccess(CommonAddressEntity homeEntity) {
                // With no entity, the cached home location is cleared and onRefreshFailed is called.
                if (homeEntity.getEntity() != null) {
                    // Must run before the listener call below, because checkLatLngValid is what
                    // stores the entity into mHomeLocation; reading the field first could give
                    // null or the previous address.
                    checkLatLngValid(homeEntity.getEntity(), 0);
                    if (mCommonLocationCallback != null) {
                        mCommonLocationCallback.onHomeLocationChange(mHomeLocation.getHomeName());
                    }
                    if (callback != null) {
                        callback.onRefreshSuccess(homeEntity.getEntity());
                    }
                } else {
                    mHomeLocation = null;
                    if (callback != null) {
                        callback.onRefreshFailed();
                    }
                }
            }

            @Override
            public void onGetCommonAddressFailure(int code, String message) {
                // A failed request leaves the cached home location as it was, unlike a reply that
                // carries no entity.
                if (callback != null) {
                    callback.onRefreshFailed();
                }
            }
        }, lifecycleOwner);
    }

    /**
     * 刷新公司位置信息
     */
    public void refreshCompanyLocation(RefreshLocationCallback callback, LifecycleOwner lifecycleOwner) {
        TrafficRoadManager.getInstance().requestCommonAddress(1, new TrafficGetCommonAddressCallBack() {
            @Override
            public void onGetCommonAddressSuccess(CommonAddressEntity companyEntity) {
                if (companyEntity.getEntity() != null) {
                    // Stores the entity into mCompanyLocation, so it has to come before the
                    // listener reads that field.
                    checkLatLngValid(companyEntity.getEntity(), 1);
                    if (mCommonLocationCallback != null) {
                        // The listener gets the company name through getHomeName, because the same
                        // entity type holds both kinds of address.
                        mCommonLocationCallback.onCompanyLocationChange(mCompanyLocation.getHomeName());
                    }
                    if (callback != null) {
                        callback.onRefreshSuccess(companyEntity.getEntity());
                    }
                } else {
                    mCompanyLocation = null;
                    if (callback != null) {
                        callback.onRefreshFailed();
                    }
                }
            }

            @Override
            public void onGetCommonAddressFailure(int code, String message) {
                if (callback != null) {
                    callback.onRefreshFailed();
                }
            }
        }, lifecycleOwner);
    }

    /**
     * 刷新回调
     */
    public interface RefreshLocationCallback {

        /**
         * 刷新成功
         */
        void onRefreshSuccess(CommonAddressResultEntity mLocation);

        /**
         * 刷新失败
         */
        void onRefreshFailed();
    }

    /**
     * 家位置搜索结果
     */
    public void searchResultHomeLocation(CommonAddressResultEntity commonLocation, LifecycleOwner lifecycleOwner) {
        // Whether the cache was empty is decided before it is overwritten below, and that decides
        // between an add request and a fix request.
        boolean isAdd = false;
        if (mHomeLocation == null) {
            isAdd = true; //添加
        }
        // The cache changes at once, before the server request, and the request's outcome is not
        // observed because its callback is null.
        mHomeLocation = commonLocation;
        String homeName = commonLocation.getHomeName(); //家名称
        String homeCity = commonLocation.getHomeCity(); //城市
        String homeGpsLat = commonLocation.getHomeGpsLat(); //纬度
        String homeGpsLon = commonLocation.getHomeGpsLon(); //经度

        if (isAdd) {
            // Coordinates are passed longitude first, then latitude; this overload takes no
            // lifecycle owner, unlike the one in searchResultCompanyLocation.
            TrafficRoadManager.getInstance().requestCommonAddressAdd(homeName, homeCity, homeGpsLon, homeGpsLat, 0, null);
        } else {
            TrafficRoadManager.getInstance().requestCommonAddressFix(homeName, homeCity, homeGpsLon, homeGpsLat, 0, null);
        }
    }

    /**
     * 公司位置搜索结果
     */
    public void searchResultCompanyLocation(CommonAddressResultEntity commonLocation, LifecycleOwner lifecycleOwner) {
        boolean isAdd = false;
        if (mCompanyLocation == null) {
            isAdd = true; //添加
        }
        mCompanyLocation = commonLocation;
        String homeName = commonLocation.getHomeName(); //公司名称
        String homeCity = commonLocation.getHomeCity(); //城市
        String homeGpsLat = commonLocation.getHomeGpsLat(); //纬度
        String homeGpsLon = commonLocation.getHomeGpsLon(); //经度

        if (isAdd) {
            // Same add-or-fix choice as for home, with type 1 and the caller's lifecycle owner
            // passed on.
            TrafficRoadManager.getInstance().requestCommonAddressAdd(homeName, homeCity, homeGpsLon, homeGpsLat, 1, null, lifecycleOwner);
        } else {
            TrafficRoadManager.getInstance().requestCommonAddressFix(homeName, homeCity, homeGpsLon, homeGpsLat, 1, null, lifecycleOwner);
        }
    }

    /**
     * 检查经纬度是否有效
     *
     * @param type           | 0: 家 | 1: 公司
     */
    private void checkLatLngValid(CommonAddressResultEntity locationResult, int type) {
        // A null entity leaves both cached fields untouched.
        if (locationResult != null) {
            String lat = locationResult.getHomeGpsLat();
            String lng = locationResult.getHomeGpsLon();
            double latValue = CommonUtils.parseDoubleSafe(lat);
            // Reversed coordinates are detected by longitude being smaller than latitude; for
            // example, lat "121.47" and lon "31.23" parse to 121.47 and 31.23, 31.23 < 121.47, so
            // the strings are swapped, while equal values are left as they are.
            if (CommonUtils.parseDoubleSafe(lng) < latValue) {
                // The entity is changed in place, so the object a refresh later passes to
                // onRefreshSuccess already holds the corrected values.
                locationResult.setHomeGpsLon(lat);
                locationResult.setHomeGpsLat(lng);
                if (type == 0) {
                    mHomeLocation = locationResult;
                } else {
                    mCompanyLocation = locationResult;
                }
                String homeName = locationResult.getHomeName();
                String homeCity = locationResult.getHomeCity();
                // lat and lng still hold the original strings, and the fix call takes longitude
                // before latitude, so in the example the server receives longitude 121.47 and
                // latitude 31.23, the corrected pair.
                TrafficRoadManager.getInstance().requestCommonAddressFix(homeName, homeCity, lat, lng, type, null);
            } else {
                if (type == 0) {
                    mHomeLocation = locationResult;
                } else {
                    mCompanyLocation = locationResult;
                }
            }
        }
    }
}
