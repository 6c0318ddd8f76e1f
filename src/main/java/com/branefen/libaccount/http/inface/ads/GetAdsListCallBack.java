/*
 * Success delivers the whole AdsMgrListEntity; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.ads;

import com.branefen.libaccount.http.entity.ads.AdsMgrListEntity;

public interface GetAdsListCallBack {

    void onGetAdsListSuccess(AdsMgrListEntity adsMgrListEntity);

    void onGetAdsListFailure(int errorCode, String errorMsg);
}
