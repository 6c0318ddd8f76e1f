/*
 * Singleton that sends two requests with RxHttp and reports each outcome through a callback from
 * the caller. Each method builds its parameters with RxHttpManager, parses the body into a
 * CommonEntity subtype and delivers it on the main thread, bound to the given LifecycleOwner.
 * HttpSessionErrorHandler.isHttpRequestSuccess on the response code picks the success or failure
 * callback, and a transport error is reported as code -1001.
 */
package com.branefen.libaccount.http.entity.travel;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.rxjava.rxlife.RxLife;

import rxhttp.RxHttp;

public class CarBabyShineManager {

    private String TAG = CarBabyShineManager.class.getSimpleName();

    private final String HTTP_TAG = "RxHttp_BindDevice";

    /**
     * The JVM initializes Holder on the first getInstance call, which creates one instance without
     * explicit locking.
     */
    private static class Holder {
        private static final CarBabyShineManager INSTANCE = new CarBabyShineManager();
    }

    private CarBabyShineManager() {
    }

    public static CarBabyShineManager getInstance() {

        return Holder.INSTANCE;
    }

    public void getCommand(String file, int imgType, String text, ShineDoCommandCallBack callback, LifecycleOwner fragment) {
        // RxLife.asOnMain moves delivery to the main thread and disposes the request when the
        // owner is destroyed, so no callback runs after that.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCommandParam(file, imgType, text))
                .asClass(ShineDoCommandEntity.class)
                .as(RxLife.asOnMain(fragment))
                .subscribe(result -> {

                    if (HttpSessionErrorHandler.isHttpRequestSuccess(result.getCode())) {
                        // ShineDoCommandEntity has no fields of its own, so the server message is
                        // the success payload.
                        callback.onGetShineDoCommandSuccess(result.getMessage());
                    } else {
                        callback.onGetShineDoCommandFailure(result.getCode(), result.getMessage());
                    }
                    // Runs after either branch, so this log line also appears when the server code
                    // means failure.
                    LogUtils.d(HTTP_TAG, "getCommandCallBack请求成功返回：" + result.toString());
                }, throwable -> {
                    // Any thrown error, whether network or parsing, becomes code -1001 with a
                    // fixed text, and the throwable itself is not passed on.
                    callback.onGetShineDoCommandFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "getCommandCallBack请求失败throwable -1001");
                });
    }

    public void getShineAddPost(byte[] image, String businessHeadText, String useOccur, GetShineAddPostCallBack callback, LifecycleOwner fragment) {
        // Form POST to the base address with a fixed method query appended; the image bytes travel
        // inside the form parameters.
        RxHttp.postForm(HttpConst.SERVER_HTTP_ADDRESS + "?method=glsx.show.mobile.publishimgcard")
                .addAll(RxHttpManager.getShineAddPostParams(image, businessHeadText, useOccur))
                .asClass(ShineAddPostEntity.class)
                .as(RxLife.asOnMain(fragment))
                .subscribe(result -> {

                    if (HttpSessionErrorHandler.isHttpRequestSuccess(result.getCode())) {
                        callback.onGetShineAddPostSuccess(result.getPortraitUrl());
                    } else {
                        callback.onGetShineAddPostFailure(result.getCode(), result.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "getShineAddPost请求成功返回：" + result.toString());
                }, throwable -> {
                    callback.onGetShineAddPostFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "getShineAddPost请求失败throwable -1001");
                });
    }

}
