/*
 * Fetches Shine data for a longitude, latitude and device id with one RxHttp GET and hands the
 * parsed results to a caller's callback. The request is bound to a LifecycleOwner through RxLife,
 * so results arrive on the main thread and the subscription is disposed when that owner is
 * destroyed, after which neither callback method fires.
 */
package com.branefen.libaccount;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.travel.GetShineListCallback;
import com.branefen.libaccount.http.entity.travel.ShineDataEntity;
import com.rxjava.rxlife.RxLife;

import rxhttp.RxHttp;

public class ShineManager {

    private final String HTTP_TAG = "RxHttp_Shine";

    public static final ShineManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final ShineManager INSTANCE = new ShineManager();
    }

    public ShineManager() {
    }

    /**
     * 获取Shine数据
     *
     * @param lng 经度
     * @param lat 纬度
     * @param semaphoreId 设备ID
     * @param callback 请求响应回调
     * @param owner LifecycleOwner页面绑定，请求于页面周期一致，回调一起取消
     */
    public void get_Shine_Post(String lng, String lat,String semaphoreId,GetShineListCallback callback, LifecycleOwner owner) {
        // callback must be non-null, because every outcome calls it without a check; a failed
        // server code passes the server's message through, and any error in the chain becomes code
        // -1001.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.get_Shine_Post(lng, lat, semaphoreId))
                .asClass(ShineDataEntity.class)
                .as(RxLife.asOnMain(owner)) //页面关闭同时关闭请求
                .subscribe(result -> {//成功回调
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(result.getCode())) {
                        callback.onSuccess(result.getResults());
                    } else {
                        callback.onFailed(result.getCode(), result.getMessage());
                    }
                    LogUtils.d(new Object[]{HTTP_TAG, "get_Shine_Post ：" + result.toString()});
                }, throwable -> {//失败回调
                    callback.onFailed(-1001, "服务器异常");
                    LogUtils.d(new Object[]{HTTP_TAG, "get_Shine_Post 请求失败throwable -1001"});
                });
    }

}
