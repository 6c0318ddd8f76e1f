/*
 * Receives a ProvinceEntity for the province list, or an error code and message on failure.
 */
package com.branefen.libaccount.http.inface.person;

import com.branefen.libaccount.http.entity.person.ProvinceEntity;

/**
 * 功    能: 获取省份列表
 */
public interface GetProviceListCallBack {
    void onGetProviceListSuccess(ProvinceEntity provinceEntity);

    void onGetProviceListFailure(int errorCode, String msg);
}
