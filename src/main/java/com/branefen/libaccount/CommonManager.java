/*
 * Fetches the service protocol time from the server and passes the result to a caller's callback.
 * A lazily created singleton sends one GET with parameters built by RxHttpManager. The response is
 * parsed into PrivacyProtocolTimeEntity and delivered on the main thread, tied to the given
 * lifecycle owner. Every outcome ends in exactly one onSuccess or onFailed call, unless the
 * subscription is disposed first.
 */
package com.branefen.libaccount;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.privacy.PrivacyProtocolTimeCallback;
import com.branefen.libaccount.http.entity.privacy.PrivacyProtocolTimeEntity;
import com.rxjava.rxlife.RxLife;

import rxhttp.RxHttp;

public class CommonManager {
    private final String HTTP_TAG = "RxHttp_Common";

    /**
     * The holder class is loaded on first call, which makes creation lazy and thread-safe without
     * locking.
     */
    public static final CommonManager getInstance() {
        return CommonManager.Holder.INSTANCE;
    }

    private static class Holder {
        private static final CommonManager INSTANCE = new CommonManager();
    }


    //获取隐私协议时间
    public void getPrivacyProtocolTime(final PrivacyProtocolTimeCallback callback, LifecycleOwner iLifecycle) {
        // RxLife's asOnMain delivers results on the main thread and disposes the request when the
        // owner's lifecycle ends. After that, neither callback runs.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getPrivacyProtocolTimeParams())
                .asClass(PrivacyProtocolTimeEntity.class)
                .as(RxLife.<PrivacyProtocolTimeEntity>asOnMain(iLifecycle))
                .subscribe(entity -> {
                    // A response that arrives counts as success only if HttpSessionErrorHandler
                    // accepts its code. Otherwise the server's own code and message go to
                    // onFailed.
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode())) {
                        callback.onSuccess(entity.getData().getServiceProtocolTime());
                    } else {
                        callback.onFailed(entity.getCode(), entity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "getPrivacyProtocolTime -- Success(): " + entity.toString());
                }, throwable -> {
                    // Any thrown error, network or parsing, is reported with the same code -1001
                    // and message. Callers cannot tell these causes apart.
                    int code = -1001;
                    String msg = "服务器异常";
                    callback.onFailed(code, msg);
                    LogUtils.e(HTTP_TAG, "getPrivacyProtocolTime requestFailed  --  " + msg + "  code = " + code);
                });

    }

}
