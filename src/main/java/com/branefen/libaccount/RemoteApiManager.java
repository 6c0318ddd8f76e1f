/*
 * Wraps the remote 4G device API as callback methods, each sending one GET request through RxHttp
 * and reporting the outcome to a per-request callback interface. Every method follows the same
 * path. RxHttpManager builds the query parameters, RxHttp sends them to a base address from
 * HttpConst and parses the body into an entity class, and
 * HttpSessionErrorHandler.isHttpRequestSuccess judges the entity's code to pick the success or
 * failure callback, after which the response is logged. Variants taking a LifecycleOwner deliver
 * on the main thread and are disposed when that owner is destroyed; the others deliver on whatever
 * thread the request emits on. The Disposable from subscribe is never kept, so nothing here
 * cancels them. The only shared state is the singleton held by Holder and its log tag.
 */
package com.branefen.libaccount;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.CommonEntity;
import com.branefen.libaccount.http.entity.remote.DriverDataReportAPIEntity;
import com.branefen.libaccount.http.entity.remote.DriverMemoryInfoAPIEntity;
import com.branefen.libaccount.http.entity.remote.DriverVideoInfoAPIEntity;
import com.branefen.libaccount.http.entity.remote.FlowCardInfoEntity;
import com.branefen.libaccount.http.entity.remote.MediaGpsDateListEntity;
import com.branefen.libaccount.http.entity.remote.MediaGpsRecordAPIEntity;
import com.branefen.libaccount.http.entity.remote.MediaGpsStaticsAPIEntity;
import com.branefen.libaccount.http.entity.remote.NewDevPositionAPIEntity;
import com.branefen.libaccount.http.entity.remote.RemoteAuthStatusEntity;
import com.branefen.libaccount.http.entity.remote.RemoteDeviceSettingEntity;
import com.branefen.libaccount.http.entity.remote.RemoteLookBackListAPIEntity;
import com.branefen.libaccount.http.entity.remote.RemoteMediaListAPIEntity;
import com.branefen.libaccount.http.entity.remote.RemoteVideoLiveAPIEntity;
import com.branefen.libaccount.http.entity.remote.RequestDeviceSettingsResultEntity;
import com.branefen.libaccount.http.inface.account.RequestFlowCardInfoCallBack;
import com.branefen.libaccount.http.inface.dvr4G.DeviceSettingsCallBack;
import com.branefen.libaccount.http.inface.dvr4G.DriverDataReportCallBack;
import com.branefen.libaccount.http.inface.dvr4G.DriverMemoryInfoCallBack;
import com.branefen.libaccount.http.inface.dvr4G.DriverVideoInfoCallBack;
import com.branefen.libaccount.http.inface.dvr4G.MediaGpsDateListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.MediaGpsRecordCallBack;
import com.branefen.libaccount.http.inface.dvr4G.MediaGpsStaticsCallBack;
import com.branefen.libaccount.http.inface.dvr4G.NewDevPositionCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteLookBackListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteLookBackVideoListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteLookBackVideoUrlCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteMediaListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteVideoLiveCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteVideoOperateCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RequestDeviceSettingsResultCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RequstAuthStatusCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RequstClearJourneyCallBack;
import com.rxjava.rxlife.RxLife;

import io.reactivex.android.schedulers.AndroidSchedulers;

import rxhttp.RxHttp;

/**
 * description ： 远程4G Api接口封装类
 * class ： RemoteApiManager
 */
public class RemoteApiManager {

    /**
     * Tag passed to every LogUtils.d call in this class, so all request and response logs from
     * these methods can be filtered together.
     */
    private final String HTTP_TAG = "RxHttp_RemoteApi";

    /**
     * Holder idiom: the JVM runs Holder's static initializer, and so creates INSTANCE, once, when
     * getInstance first touches Holder, not when RemoteApiManager itself is loaded.
     */
    private static class Holder {
        private static final RemoteApiManager INSTANCE = new RemoteApiManager();
    }

    /**
     * Every call returns the same object created by Holder; the class keeps no per-request state,
     * so one instance serves all callers.
     */
    public static RemoteApiManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 请求服务器最新坐标信息
     */
    public void getDevPositionInfo(final NewDevPositionCallBack callBack) {
        // The request takes no arguments, so which device and session it targets comes entirely
        // from RxHttpManager.getDevPositionDataParams; there is no observeOn, so both callbacks
        // run on the thread the response is emitted on, not necessarily the main thread.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getDevPositionDataParams())
                .asClass(NewDevPositionAPIEntity.class)
                .subscribe(newDevPositionAPIEntity -> {
                    // Server-level failures still arrive in this first lambda because the HTTP
                    // call and parsing succeeded; only the entity's code separates them from
                    // success.
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(newDevPositionAPIEntity.getCode())) {
                        callBack.onNewDevPositionSuccess(newDevPositionAPIEntity.getData());
                    } else {
                        // The server's own code and message are passed through unchanged here,
                        // unlike the thrown-error path below, which substitutes a fixed code.
                        callBack.onNewDevPositionFailure(newDevPositionAPIEntity.getCode(), newDevPositionAPIEntity.getMessage());
                    }
                    // Logging comes after the callback, so if the callback throws, this line is
                    // skipped and RxJava's lambda observer routes that exception to the error
                    // lambda below, which then reports a second, failure result for the same
                    // request.
                    LogUtils.d(HTTP_TAG, "glsx.accounts.biz.location.latest.sn 请求成功返回：" + newDevPositionAPIEntity.toString());
                }, throwable -> {
                    // Any exception from the transport or from parsing the body into
                    // NewDevPositionAPIEntity ends here; the fixed -1001 code and message replace
                    // the throwable, whose message survives only in the log.
                    callBack.onNewDevPositionFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.biz.location.latest.sn 请求失败throwable " + throwable.getMessage());
                });
    }

    /*远程请求视频画面。*/
    public void requestRemoteVideoLive(final String deviceSn, final RemoteVideoLiveCallBack callBack) {
        // Starts a live video request for one device; observeOn moves both callbacks to the
        // Android main thread, but with no lifecycle binding they still fire after the calling
        // page is gone.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRemoteLiveVideoParams(deviceSn))
                .asClass(RemoteVideoLiveAPIEntity.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(remoteVideoLiveBean -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(remoteVideoLiveBean.getCode())) {
                        // On success only the media id is read from the response; deviceSn is
                        // echoed back from the captured argument, not from the reply, pairing the
                        // id with the device it was requested for.
                        callBack.onRemoteVideoLiveSuccess(remoteVideoLiveBean.getMediaId(), deviceSn);
                    } else {
                        callBack.onRemoteVideoLiveFailure(remoteVideoLiveBean.getCode(), remoteVideoLiveBean.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.remote.video.live请求成功返回：" + remoteVideoLiveBean.toString());
                }, throwable -> {
                    callBack.onRemoteVideoLiveFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.remote.video.live请求失败throwable " + throwable.getMessage());
                });
    }

    /*远程视频操作，结果绑定到页面的生命周期*/
    public void remoteVideoLiveOpt(final String deviceSn, final String mediaId, final String remoteOptDef, final RemoteVideoOperateCallBack callBack, LifecycleOwner lifecycleOwner) {
        // Sends an operation, named by remoteOptDef, for the stream identified by mediaId.
        // RxLife.asOnMain delivers the result on the main thread and disposes the request when
        // lifecycleOwner is destroyed. After that, neither callback runs, so a page closed
        // mid-request gets no failure call either.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.remoteVideoOperateParams(deviceSn, mediaId, remoteOptDef))
                .asClass(RemoteVideoLiveAPIEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(remoteVideoLiveBean -> {
                    // The reply is parsed with the same entity as the live-start request, and its
                    // media id is what the success callback receives.
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(remoteVideoLiveBean.getCode())) {
                        callBack.onRemoteVideoOperateSuccess(remoteVideoLiveBean.getMediaId());
                    } else {
                        callBack.onRemoteVideoOperateFailure(remoteVideoLiveBean.getCode(), remoteVideoLiveBean.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.remote.operate请求成功返回：" + remoteVideoLiveBean.toString());
                }, throwable -> {
                    // Because of the lifecycle binding, this error path is also skipped once the
                    // owner is destroyed; callers waiting on it to reset UI state will not hear
                    // back in that case.
                    callBack.onRemoteVideoOperateFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.remote.operate请求失败throwable " + throwable.getMessage());
                });
    }

    /**
     * Same request and handling as the lifecycle-bound overload above, but with no thread switch
     * and no disposal, so callbacks run on the emitting thread and may reach a caller that has
     * already gone away.
     */
    public void remoteVideoLiveOpt(final String deviceSn, final String mediaId, final String remoteOptDef, final RemoteVideoOperateCallBack callBack) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.remoteVideoOperateParams(deviceSn, mediaId, remoteOptDef))
                .asClass(RemoteVideoLiveAPIEntity.class)
                .subscribe(remoteVideoLiveBean -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(remoteVideoLiveBean.getCode())) {
                        callBack.onRemoteVideoOperateSuccess(remoteVideoLiveBean.getMediaId());
                    } else {
                        callBack.onRemoteVideoOperateFailure(remoteVideoLiveBean.getCode(), remoteVideoLiveBean.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.remote.operate请求成功返回：" + remoteVideoLiveBean.toString());
                }, throwable -> {
                    callBack.onRemoteVideoOperateFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.remote.operate请求失败throwable " + throwable.getMessage());
                });
    }

    /*请求远程照片／视频列表*/
    public void getRemoteMediaList(final String deviceSn, final String startTime, final String endTime, final String mediaType, final int businessType, final RemoteMediaListCallBack callBack, LifecycleOwner lifecycleOwner) {
        // The camera number is read from BindDevicesManager once, on the calling thread, before
        // the request is built; a camera change after this call does not affect the request in
        // flight.
        final String cameranumber = BindDevicesManager.getInstance().getCameraNumber();
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRemoteMediaListParams(deviceSn, startTime, endTime, mediaType, cameranumber))
                .asClass(RemoteMediaListAPIEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(remoteMediaListAPIEntity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(remoteMediaListAPIEntity.getCode())) {
                        // businessType is never sent to the server; it is carried through the
                        // closure and returned with the whole entity, letting a callback shared by
                        // several requests tell their results apart.
                        callBack.onRemoteMediaListSuccess(remoteMediaListAPIEntity, businessType);
                    } else {
                        callBack.onRemoteMediaListFailure(remoteMediaListAPIEntity.getCode(), remoteMediaListAPIEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.remote.list 请求成功返回：" + remoteMediaListAPIEntity.toString());
                }, throwable -> {
                    callBack.onRemoteMediaListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.remote.list请求失败throwable " + throwable.getMessage());
                });
    }

    /**
     * Unbound variant of getRemoteMediaList. The caller supplies the camera number instead of it
     * being read from BindDevicesManager, and callbacks are neither moved to the main thread nor
     * dropped with a page.
     */
    public void getRemoteMediaList2(final String deviceSn, final String startTime, final String endTime, final String mediaType, final int businessType, final String cameraNumber, final RemoteMediaListCallBack callBack) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRemoteMediaListParams(deviceSn, startTime, endTime, mediaType, cameraNumber))
                .asClass(RemoteMediaListAPIEntity.class)
                .subscribe(remoteMediaListAPIEntity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(remoteMediaListAPIEntity.getCode())) {
                        callBack.onRemoteMediaListSuccess(remoteMediaListAPIEntity, businessType);
                    } else {
                        callBack.onRemoteMediaListFailure(remoteMediaListAPIEntity.getCode(), remoteMediaListAPIEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.remote.list请求成功返回：" + remoteMediaListAPIEntity.toString());
                }, throwable -> {
                    callBack.onRemoteMediaListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.remote.list请求失败throwable " + throwable.getMessage());
                });
    }

    /**
     * Asks for the look-back list over the sTime to eTime range but parses the reply as
     * RemoteVideoLiveAPIEntity, so the success callback receives only that entity's media id, not
     * a list.
     */
    public void getRemoteLookBackList2(final String deviceSn, final String sTime, final String eTime, final RemoteLookBackListCallBack callBack) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRemoteLookBackListParams(deviceSn, sTime, eTime))
                .asClass(RemoteVideoLiveAPIEntity.class)
                .subscribe(remoteVideoLiveBean -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(remoteVideoLiveBean.getCode())) {
                        callBack.onRemoteLookBackListSuccess(remoteVideoLiveBean.getMediaId());
                    } else {
                        callBack.onRemoteLookBackListFailure(remoteVideoLiveBean.getCode(), remoteVideoLiveBean.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.look.back.list 请求成功返回：" + remoteVideoLiveBean.toString());
                }, throwable -> {
                    callBack.onRemoteLookBackListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.look.back.list 请求失败throwable " + throwable.getMessage());
                });
    }

    /**
     * Differs from getRemoteLookBackList2 only in its parameter builder,
     * getRemoteLookBackListParams3; response parsing and both callbacks are handled the same way.
     */
    public void getRemoteLookBackList3(final String deviceSn, final String sTime, final String eTime, final RemoteLookBackListCallBack callBack) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRemoteLookBackListParams3(deviceSn, sTime, eTime))
                .asClass(RemoteVideoLiveAPIEntity.class)
                .subscribe(remoteVideoLiveBean -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(remoteVideoLiveBean.getCode())) {
                        callBack.onRemoteLookBackListSuccess(remoteVideoLiveBean.getMediaId());
                    } else {
                        callBack.onRemoteLookBackListFailure(remoteVideoLiveBean.getCode(), remoteVideoLiveBean.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.look.back.list请求成功返回：" + remoteVideoLiveBean.toString());
                }, throwable -> {

                    // The full throwable, including its class name, is logged before the callback
                    // here, while the line after logs only getMessage, which can be null and would
                    // then hide the exception type.
                    LogUtils.d(HTTP_TAG, "getRemoteLookBackList3请求失败throwable :\r\n" + throwable.toString());

                    callBack.onRemoteLookBackListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.look.back.list请求失败throwable " + throwable.getMessage());
                });
    }


    /**
     * Fetches a playback address for a time range, with timetype passed straight to the parameter
     * builder. The reply again uses RemoteVideoLiveAPIEntity, and the value handed to the success
     * callback is its media id field.
     */
    public void getRemoteLookBackVideoUrl(final String deviceSn, final String sTime, final String eTime, final String timetype, final RemoteLookBackVideoUrlCallBack callBack, LifecycleOwner lifecycleOwner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRemoteLookBackVideoUrlParams(deviceSn, sTime, eTime, timetype))
                .asClass(RemoteVideoLiveAPIEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(remoteVideoLiveBean -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(remoteVideoLiveBean.getCode())) {
                        // Whatever the server put in the media id field is forwarded as-is; no
                        // check for null or empty happens before the callback.
                        callBack.onRemoteLookBackVideoUrlSuccess(remoteVideoLiveBean.getMediaId());
                    } else {
                        callBack.onRemoteLookBackVideoUrlFailure(remoteVideoLiveBean.getCode(), remoteVideoLiveBean.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.get.video.url请求成功返回：" + remoteVideoLiveBean.toString());
                }, throwable -> {
                    callBack.onRemoteLookBackVideoUrlFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.get.video.url请求失败throwable " + throwable.getMessage());
                });
    }

    /**
     * Same request as getRemoteLookBackVideoUrl without lifecycle binding or main-thread delivery,
     * for callers that have no LifecycleOwner.
     */
    public void getRemoteLookBackVideoUrl2(final String deviceSn, final String sTime, final String eTime, final String timetype, final RemoteLookBackVideoUrlCallBack callBack) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRemoteLookBackVideoUrlParams(deviceSn, sTime, eTime, timetype))
                .asClass(RemoteVideoLiveAPIEntity.class)
                .subscribe(remoteVideoLiveBean -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(remoteVideoLiveBean.getCode())) {
                        callBack.onRemoteLookBackVideoUrlSuccess(remoteVideoLiveBean.getMediaId());
                    } else {
                        callBack.onRemoteLookBackVideoUrlFailure(remoteVideoLiveBean.getCode(), remoteVideoLiveBean.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.get.video.url请求成功返回：" + remoteVideoLiveBean.toString());
                }, throwable -> {
                    callBack.onRemoteLookBackVideoUrlFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.get.video.url请求失败throwable " + throwable.getMessage());
                });
    }

    /**
     * Requests the recorded file list for a device with no time range. Unlike the look-back list
     * calls above, the whole RemoteLookBackListAPIEntity goes to the success callback.
     */
    public void getRemoteLookBackVideoList(final String deviceSn, final RemoteLookBackVideoListCallBack callBack) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRemoteLookBackVideoListParams(deviceSn))
                .asClass(RemoteLookBackListAPIEntity.class)
                .subscribe(remoteLookBackListAPIEntity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(remoteLookBackListAPIEntity.getCode())) {
                        callBack.onRemoteLookBackVideoListSuccess(remoteLookBackListAPIEntity);
                    } else {
                        callBack.onRemoteLookBackVideoListFailure(remoteLookBackListAPIEntity.getCode(), remoteLookBackListAPIEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.file.list 请求成功返回：" + remoteLookBackListAPIEntity.toString());
                }, throwable -> {
                    callBack.onRemoteLookBackVideoListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.file.list 请求失败throwable " + throwable.getMessage());
                });
    }

    /**
     * Requests GPS statistics for one device. Because it is bound to lifecycleOwner, results
     * arrive on the main thread and stop once the owner is destroyed; the whole entity goes to the
     * success callback.
     */
    public void getGpsStatic(final String deviceSn, final MediaGpsStaticsCallBack callBack, LifecycleOwner lifecycleOwner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getMediaGpsStaticsParams(deviceSn))
                .asClass(MediaGpsStaticsAPIEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(mediaGpsStaticsAPIEntity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(mediaGpsStaticsAPIEntity.getCode())) {
                        callBack.onMediaGpsStaticsSuccess(mediaGpsStaticsAPIEntity);
                    } else {
                        callBack.onMediaGpsStaticsFailure(mediaGpsStaticsAPIEntity.getCode(), mediaGpsStaticsAPIEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.gps.statics请求成功返回：" + mediaGpsStaticsAPIEntity.toString());
                }, throwable -> {
                    callBack.onMediaGpsStaticsFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.gps.statics请求失败throwable " + throwable.getMessage());
                });
    }


    /**
     * 获取指定时间gps记录
     */
    public void getMediaGpsRecoid(final String deviceSn, final String sTime, final String eTime, final MediaGpsRecordCallBack callBack, LifecycleOwner lifecycleOwner) {

        // Kept in a local so the success lambda can log the address it called; the parameters
        // added below are attached by RxHttp, not appended to this string, so the log shows only
        // the base address.
        String url = HttpConst.SERVER_HTTP_ADDRESS;

        RxHttp.get(url)
                .addAll(RxHttpManager.getMediaGpsRecoidParams(deviceSn, sTime, eTime))
                .asClass(MediaGpsRecordAPIEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(mediaGpsRecordAPIEntity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(mediaGpsRecordAPIEntity.getCode())) {
                        callBack.onMediaGpsRecordSuccess(mediaGpsRecordAPIEntity);
                    } else {
                        callBack.onMediaGpsRecordFailure(mediaGpsRecordAPIEntity.getCode(), mediaGpsRecordAPIEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "getMediaGpsRecoid url：" + url);
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.gps.record请求成功返回：" + mediaGpsRecordAPIEntity.toString());
                }, throwable -> {
                    callBack.onMediaGpsRecordFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.gps.record请求失败throwable " + throwable.getMessage());
                });
    }

    /**
     * Requests the GPS date list for a device, bound to lifecycleOwner like the other GPS queries,
     * and passes the whole entity to the success callback.
     */
    public void getMediaGpsDateList(final String deviceSn, final MediaGpsDateListCallBack callBack, LifecycleOwner lifecycleOwner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getMediaGpsDateListParams(deviceSn))
                .asClass(MediaGpsDateListEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(mediaGpsDateListEntity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(mediaGpsDateListEntity.getCode())) {
                        callBack.onMediaGpsDateListSuccess(mediaGpsDateListEntity);
                    } else {
                        callBack.onMediaGpsDateListFailure(mediaGpsDateListEntity.getCode(), mediaGpsDateListEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.gps.date.list 请求成功返回：" + mediaGpsDateListEntity.toString());
                }, throwable -> {
                    callBack.onMediaGpsDateListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.media.gps.date.list 请求失败throwable " + throwable.getMessage());
                });
    }

    /**
     * 获取行车卡片推流信息
     */
    public void getDriverVideoInfo(final DriverVideoInfoCallBack callBack, LifecycleOwner lifecycleOwner) {
        // Takes no device argument, so the device whose stream information is returned depends
        // entirely on RxHttpManager.getDriverVideoInfoParams.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getDriverVideoInfoParams())
                .asClass(DriverVideoInfoAPIEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(driverVideoInfoAPIEntity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(driverVideoInfoAPIEntity.getCode())) {
                        callBack.onDriverVideoInfoSuccess(driverVideoInfoAPIEntity);
                    } else {
                        callBack.onDriverVideoInfoFailure(driverVideoInfoAPIEntity.getCode(), driverVideoInfoAPIEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.video.info请求成功返回：" + driverVideoInfoAPIEntity.toString());
                }, throwable -> {
                    callBack.onDriverVideoInfoFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.video.info请求失败throwable " + throwable.getMessage());
                });
    }

    /**
     * 驾驶习惯数据上报
     *
     * @param deviceSn
     * @param deviceTypeId
     * @param callBack
     * @param lifecycleOwner
     */
    public void driverDataReport(String deviceSn, String deviceTypeId, String startTime, String endTime,
                                 String dangerDriving, String kilometres, String tripId, String type, final DriverDataReportCallBack callBack, LifecycleOwner lifecycleOwner) {
        // Sends one driving-habit record. All eight strings go unchecked through
        // driverDataReportParams into the GET query, so empty or null values reach the builder as
        // given, and the server's reply entity is handed back whole on success.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.driverDataReportParams(deviceSn, deviceTypeId, startTime, endTime,
                        dangerDriving, kilometres, tripId, type))
                .asClass(DriverDataReportAPIEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(driverDataReportBean -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(driverDataReportBean.getCode())) {
                        callBack.onDriverDataReportSuccess(driverDataReportBean);
                    } else {
                        callBack.onDriverDataReportFailure(driverDataReportBean.getCode(), driverDataReportBean.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.data.report请求成功返回：" + driverDataReportBean.toString());
                }, throwable -> {
                    callBack.onDriverDataReportFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.data.report请求失败throwable " + throwable.getMessage());
                });
    }

    /**
     * 获取设备内存信息
     *
     * @param callBack
     * @param lifecycleOwner
     */
    public void getDriverMemoryInfoInfo(final DriverMemoryInfoCallBack callBack, LifecycleOwner lifecycleOwner) {
        // Like getDriverVideoInfo, the target device comes only from the parameter builder; the
        // memory-info entity is returned whole on success.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getDriverMemoryInfoParams())
                .asClass(DriverMemoryInfoAPIEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(driverMemoryInfoBean -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(driverMemoryInfoBean.getCode())) {
                        callBack.onDriverMemoryInfoSuccess(driverMemoryInfoBean);
                    } else {
                        callBack.onDriverMemoryInfoFailure(driverMemoryInfoBean.getCode(), driverMemoryInfoBean.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.memory.info请求成功返回：" + driverMemoryInfoBean.toString());
                }, throwable -> {
                    callBack.onDriverMemoryInfoFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.driver.memory.info请求失败throwable " + throwable.getMessage());
                });
    }

    /*请求修改主机设置*/
    public void requestDvrSetting(String parms, final RequestDeviceSettingsResultCallBack callBack) {
        // Sends the settings carried in parms, a string passed to getRequestDvrSettingParams
        // without inspection. Success carries no data from the reply entity, only the fact that
        // the code passed the check.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRequestDvrSettingParams(parms))
                .asClass(RequestDeviceSettingsResultEntity.class)
                .subscribe(requestDeviceSettingsResultEntity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(requestDeviceSettingsResultEntity.getCode())) {
                        // The result entity is dropped on success; to read settings back, a caller
                        // has to query them separately, for example with getDvrSetting.
                        callBack.onRequestSuccess();
                    } else {
                        callBack.onRequestFailure(requestDeviceSettingsResultEntity.getCode(), requestDeviceSettingsResultEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.commond.setparams请求成功返回：" + requestDeviceSettingsResultEntity.toString());
                }, throwable -> {
                    callBack.onRequestFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.commond.setparams请求失败throwable " + throwable.getMessage());
                });
    }

    /*查询主机设置*/
    public void getDvrSetting(String parms, final DeviceSettingsCallBack callBack) {
        // Queries device settings; only the entity's data payload is passed on success. There is
        // no lifecycle binding, so callbacks come on the emitting thread.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getDvrSettingParams(parms))
                .asClass(RemoteDeviceSettingEntity.class)
                .subscribe(remoteDeviceSettingEntity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(remoteDeviceSettingEntity.getCode())) {
                        callBack.onDeviceSettingsSuccess(remoteDeviceSettingEntity.getData());
                    } else {
                        callBack.onDeviceSettingsFailure(remoteDeviceSettingEntity.getCode(), remoteDeviceSettingEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.setparams.info 请求成功返回：" + remoteDeviceSettingEntity.toString());
                }, throwable -> {
                    callBack.onDeviceSettingsFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.setparams.info请求失败throwable " + throwable.getMessage());
                });
    }

    //请求清除行程
    public void requstClearJourney(String journeyId, String deviceTypeId, final RequstClearJourneyCallBack callBack, LifecycleOwner lifecycleOwner) {
        // Logged before sending, so the journey id and device type appear in the log even when the
        // request fails before any reply.
        LogUtils.d(HTTP_TAG, "requstClearJourney,deviceTypeId：" + deviceTypeId + ",journey id=" + journeyId);
        // Bound to lifecycleOwner, so a page destroyed before the reply gets neither the success
        // nor the failure callback for this clear request.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS).addAll(RxHttpManager.requstClearJourney(journeyId, deviceTypeId))
                .asClass(CommonEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(commonEntity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(commonEntity.getCode())) {
                        callBack.onRequestClearJourneySuccess();
                    } else {
                        callBack.onRequestClearJourneyFailure(commonEntity.getCode(), commonEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.accounts.biz.clear.journey 请求成功返回：" + commonEntity.toString());
                }, throwable -> {
                    callBack.onRequestClearJourneyFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.accounts.biz.clear.journey 请求失败throwable " + throwable.getMessage());
                });
    }

    //请求设备的授权状态
    public void getAuthStatus(String imei, final RequstAuthStatusCallBack callBack, LifecycleOwner lifecycleOwner) {
        // Sent to SIMCARD_AUTH_HTTP_ADDRESS rather than SERVER_HTTP_ADDRESS, yet judged by the
        // same isHttpRequestSuccess check on its code, so that one check decides success for
        // replies from both addresses.
        RxHttp.get(HttpConst.SIMCARD_AUTH_HTTP_ADDRESS)
                .addAll(RxHttpManager.getAuthStatus(imei))
                .asClass(RemoteAuthStatusEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(remoteAuthStatusEntity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(remoteAuthStatusEntity.getCode())) {
                        callBack.onRequestAuthStatusSuccess(remoteAuthStatusEntity.getData());
                    } else {
                        callBack.onRequestAuthStatusFailure(remoteAuthStatusEntity.getCode(), remoteAuthStatusEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "glsx.fcrop.ext.api.getAuthStatus请求成功返回：" + remoteAuthStatusEntity.toString());
                }, throwable -> {
                    callBack.onRequestAuthStatusFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "glsx.fcrop.ext.api.getAuthStatus请求失败throwable " + throwable.getMessage());
                });
    }

    //请求流量卡信息
    public void getFlowCardInfo(String simCard, final RequestFlowCardInfoCallBack callBack, LifecycleOwner lifecycleOwner) {
        // Also sent to SIMCARD_AUTH_HTTP_ADDRESS. The simCard value goes to the getFlowCardInfo
        // parameter builder, and only the data payload reaches the success callback.
        RxHttp.get(HttpConst.SIMCARD_AUTH_HTTP_ADDRESS)
                .addAll(RxHttpManager.getFlowCardInfo(simCard))
                .asClass(FlowCardInfoEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(flowCardInfoEntity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(flowCardInfoEntity.getCode())) {
                        callBack.onRequestFlowCardInfoSuccess(flowCardInfoEntity.getData());
                    } else {
                        callBack.onRequestFlowCardInfoFailure(flowCardInfoEntity.getCode(), flowCardInfoEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "getFlowCardInfo请求成功返回：" + flowCardInfoEntity.toString());
                }, throwable -> {
                    callBack.onRequestFlowCardInfoFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "getFlowCardInfo请求失败throwable " + throwable.getMessage());
                });
    }

    /**
     * Overload without a LifecycleOwner: same address, parameters and handling, but callbacks are
     * neither moved to the main thread nor dropped when a page closes.
     */
    public void getFlowCardInfo(String simCard, final RequestFlowCardInfoCallBack callBack) {
        RxHttp.get(HttpConst.SIMCARD_AUTH_HTTP_ADDRESS)
                .addAll(RxHttpManager.getFlowCardInfo(simCard))
                .asClass(FlowCardInfoEntity.class)
                .subscribe(flowCardInfoEntity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(flowCardInfoEntity.getCode())) {
                        callBack.onRequestFlowCardInfoSuccess(flowCardInfoEntity.getData());
                    } else {
                        callBack.onRequestFlowCardInfoFailure(flowCardInfoEntity.getCode(), flowCardInfoEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "getFlowCardInfo 请求成功返回：" + flowCardInfoEntity.toString());
                }, throwable -> {
                    callBack.onRequestFlowCardInfoFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "getFlowCardInfo 请求失败throwable " + throwable.getMessage());
                });
    }
}
