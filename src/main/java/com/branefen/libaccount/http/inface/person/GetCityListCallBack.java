/*
 * Receives a CityEntity for the city list, or an error code and message on failure.
 */
package com.branefen.libaccount.http.inface.person;

import com.branefen.libaccount.http.entity.person.CityEntity;

/**
 * 功    能: 获取城市列表
 */
public interface GetCityListCallBack {
    void onGetCityListSuccess(CityEntity cityListEntity);

    void onGetCityListFailure(int errorCode, String msg);
}
