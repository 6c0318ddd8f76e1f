/*
 * Fetches the advertising list from HttpConst.OPEN_PLATFORM_ADMIN_ADS_URL and acts as its own
 * callback, so one getAllAdsList call updates cached state with nothing returned. A reply with
 * code 20000 refills the car and home banner lists in place and stores the first start-banner
 * image and its link in MmkvStore for the splash screen. Failures and empty sections leave earlier
 * results untouched. The request has no lifecycle binding.
 */
package com.branefen.libaccount;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.entity.ads.AdsMgrListData;
import com.branefen.libaccount.http.entity.ads.AdsMgrListEntity;
import com.branefen.libaccount.http.entity.ads.AdsMgrListItem;
import com.branefen.libaccount.http.inface.ads.GetAdsListCallBack;

import java.util.ArrayList;
import java.util.List;

import rxhttp.RxHttp;

/**
 * 启动业务流程：（主要获取所有广告图接口）
 */

public class AdListManager implements GetAdsListCallBack {

    private final String TAG = AdListManager.class.getSimpleName();

    private final String HTTP_TAG = "RxHttp_AdList";

    /**
     * The getters return these same list objects, and later refreshes clear and refill them in
     * place, so callers holding a reference see new contents without asking again.
     */
    private List<AdsMgrListItem> adListCar = new ArrayList<>();
    private List<AdsMgrListItem> adListHome = new ArrayList<>();

    public AdListManager(){
    }

    private static class Holder{
        private static final AdListManager INSTANCE = new AdListManager();
    }

    public static final AdListManager getInstance(){
        return Holder.INSTANCE;
    }



    public List<AdsMgrListItem> getAdListCar(){
        return adListCar;
    }

    public List<AdsMgrListItem> getAdListHome(){
        return adListHome;
    }


    /**
     * Returns immediately; the lists and splash keys change only when the reply arrives.
     */
    public void getAllAdsList(){
        getAdsList(this);
    }

    /**
     * 查询广告信息接口
     * @param callBack
     */
    private void getAdsList(GetAdsListCallBack callBack) {
        String adsUrl = HttpConst.OPEN_PLATFORM_ADMIN_ADS_URL;
        LogUtils.d(HTTP_TAG,"getAdsList url："+adsUrl);

        RxHttp.get(adsUrl)
                .asClass(AdsMgrListEntity.class)
                .subscribe(entity -> {
                    // 正确返回
                    if(20000 == entity.getCode()){
                        callBack.onGetAdsListSuccess(entity);
                    }else{
                        callBack.onGetAdsListFailure(entity.getCode(), entity.getMessage());
                    }

                    LogUtils.d(HTTP_TAG,"getAdsList 请求成功返回："+entity.toString());

                }, throwable -> {
                    // Routes to onGetAdsListFailure, which does nothing, so a failed fetch keeps
                    // whatever was cached before.
                    callBack.onGetAdsListFailure(-1001, "服务器异常");

                    LogUtils.d(HTTP_TAG,"getAdsList 请求失败throwable ="+throwable.getMessage());
                });
    }


    @Override
    public void onGetAdsListSuccess(AdsMgrListEntity entity) {

        // A reply with no data section changes nothing.
        if(entity != null && entity.getData() != null){
            analysisAdList(entity.getData());
        }

    }

    @Override
    public void onGetAdsListFailure(int errCode, String errMsg) {

    }

    /**
     * 数据分类处理：区分三个列表
     * @param adsMgrListData
     */
    private void analysisAdList(AdsMgrListData adsMgrListData){


        if(adsMgrListData != null){
            List<AdsMgrListItem> banner = adsMgrListData.getCarBanner();
            // A null or empty section keeps the old list instead of clearing it; with three cached
            // car items and an empty carBanner in the reply, all three stay.
            if(banner != null && banner.size()>0){
                adListCar.clear();
                adListCar.addAll(banner);
            }

            banner = adsMgrListData.getHomeBanner();
            if(banner != null && banner.size()>0){
                adListHome.clear();
                adListHome.addAll(banner);
            }

            banner = adsMgrListData.getStartBanner();
            if(banner != null && banner.size()>0){
                // Stops at the first item with a non-empty image. With a null entry, then an item
                // with an empty image, then one with an image, the third is stored. If none
                // qualifies, the previous splash values remain.
                for(AdsMgrListItem adsMgrListItem : banner){
                    // 从启动页广告返回的图片中找出可用的图片结束查找
                    if(adsMgrListItem != null){
                        String img = adsMgrListItem.getImage();
                        if(!TextUtils.isEmpty(img)){
                            MmkvStore.putString("SPLASH_IMAGE_PATH", img);
                            MmkvStore.putString("SPLASH_IMAGE_LINK", adsMgrListItem.getInterfaceUrl());
                            break;
                        }
                    }
                }


            }
        }
    }



}
