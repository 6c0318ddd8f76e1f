/*
 * Success delivers a SmartBannerListEntity; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.ads;

import com.branefen.libaccount.http.entity.ads.SmartBannerListEntity;

public interface SmartBannerCallBack {
    void onSmartBannerSuccess(SmartBannerListEntity bannerEntity);

    void onSmartBannerFailure(int errorCode, String errorMsg);
}
