/*
 * Sends travel-note requests to one server address and hands each result to a callback the caller
 * supplies. The requests list notes, list liked notes, list and add comments, publish, fetch
 * detail, share, delete, like or unlike, and upload a file. Each method builds its parameters
 * through RxHttpManager, parses the reply into an entity class and subscribes with RxLife, so
 * results follow the given LifecycleOwner on the main thread. Every method except uploadFile
 * issues a GET; uploadFile posts a form. The class keeps no state between requests, so calls are
 * independent and may come in any order.
 */
package com.branefen.libaccount;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.travelnote.FileUploadEntity;
import com.branefen.libaccount.http.entity.travelnote.TravelNoteListEntity;
import com.branefen.libaccount.http.entity.travelnote.TravelPublishEntity;
import com.branefen.libaccount.http.entity.travelnote.TravelsAddCommentEntity;
import com.branefen.libaccount.http.entity.travelnote.TravelsCommentListEntity;
import com.branefen.libaccount.http.entity.travelnote.TravelsThumbEntity;
import com.branefen.libaccount.http.inface.travels.FileUploadCallback;
import com.branefen.libaccount.http.inface.travels.TravelNoteCommentListCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsAddCommentCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsDetailRequestCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsNoteListCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsPublishCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsThumbAddOrCancelCallBack;
import com.rxjava.rxlife.RxLife;

import rxhttp.RxHttp;

/**
 * getInstance returns one shared instance. The class holds only the log tag, so concurrent callers
 * share nothing mutable through it.
 */
public class TravelsManager {

    /**
     * Tag on every debug log line here, so all travel request logs can be filtered together.
     */
    private final String HTTP_TAG = "RxHttp_Travels";

    /**
     * Holder idiom: the JVM initializes Holder only when getInstance first reads INSTANCE, so the
     * instance is created lazily and exactly once without explicit locking.
     */
    private static class Holder {
        private static final TravelsManager INSTANCE = new TravelsManager();
    }

    public static final TravelsManager getInstance() {
        return TravelsManager.Holder.INSTANCE;
    }

    /**
     * Requests one page of travel notes. pageNum, pageSize, fields and order go unchanged to
     * RxHttpManager.getTravelNoteListParams; their meaning and valid ranges are set there and by
     * the server, and nothing here checks them.
     */
    public void getTravelNoteList(int pageNum, int pageSize, String fields, boolean order, TravelsNoteListCallBack callBack, LifecycleOwner lifecycleOwner){

        // RxHttp.get with addAll sends the built params as query parameters of a GET to the shared
        // server address.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getTravelNoteListParams(pageNum, pageSize, fields, order))
                .asClass(TravelNoteListEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner)) //感知生命周期的RxLife操作符，异步请求成功在主线程回调
                .subscribe((TravelNoteListEntity response) -> {
                    // A reply that parsed cleanly can still report failure in its code; only codes
                    // accepted by isHttpRequestSuccess reach the success callback.
                    if(HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())){
                        callBack.onRequestTravelNoteListSuccess(response.getResults());
                    }else{
                        // Server-side rejection: the server's own code and message are forwarded,
                        // so callers can tell it apart from the fixed -1001 used for transport
                        // errors.
                        callBack.onRequestTravelNoteListFailure(response.getCode(), response.getMessage());
                    }
                    // Logged after the callback, so the callback has already run by the time the
                    // full reply appears in the log.
                    LogUtils.d(HTTP_TAG,"getTravelNoteList"+"请求成功返回："+response.toString());
                }, (Throwable throwable) -> {
                    // Network, parsing and other stream errors all map to the fixed code -1001
                    // with a generic server-error message; the Throwable itself is only logged and
                    // never reaches the callback.
                    callBack.onRequestTravelNoteListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "getTravelNoteList"+"请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Same flow as getTravelNoteList, but the only input is userId. The reply uses the same list
     * entity and callback, so callers can handle both lists with one implementation.
     */
    public void getThumbTravelNoteList(String userId, TravelsNoteListCallBack callBack, LifecycleOwner lifecycleOwner){

        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getThumbTravelNoteListParams(userId))
                .asClass(TravelNoteListEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner)) //感知生命周期的RxLife操作符，异步请求成功在主线程回调
                .subscribe((TravelNoteListEntity response) -> {
                    // Same success test as the other requests: only an accepted code delivers
                    // getResults().
                    if(HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())){
                        callBack.onRequestTravelNoteListSuccess(response.getResults());
                    }else{
                        callBack.onRequestTravelNoteListFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG,"getThumbTravelNoteList"+"请求成功返回："+response.toString());
                }, (Throwable throwable) -> {
                    callBack.onRequestTravelNoteListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "getThumbTravelNoteList"+"请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Pages through the comments of the note identified by travelId; on an accepted code the
     * comment list from getResults() goes to onRequestTravelNoteCommentListSuccess.
     */
    public void getTravelNoteCommentList(int pageNum, int pageSize, String travelId, TravelNoteCommentListCallBack callBack, LifecycleOwner lifecycleOwner){

        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getTravelNoteCommentListParams(pageNum, pageSize, travelId))
                .asClass(TravelsCommentListEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner)) //感知生命周期的RxLife操作符，异步请求成功在主线程回调
                .subscribe((TravelsCommentListEntity response) -> {
                    // An unaccepted code routes to the comment-list failure callback with the
                    // server's code and message.
                    if(HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())){
                        callBack.onRequestTravelNoteCommentListSuccess(response.getResults());
                    }else{
                        callBack.onRequestTravelNoteCommentListFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG,"getTravelNoteCommentList"+"请求成功返回："+response.toString());
                }, (Throwable throwable) -> {
                    callBack.onRequestTravelNoteCommentListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "getTravelNoteCommentList"+"请求失败throwable =" + throwable.toString());
                });
    }
    /**
     * Publishes a note. travelImgs is a single String, so any set of images is passed as one value
     * in whatever form getTravelPublishParams and the server accept.
     */
    public void travelPublish(String travelTitle,String travelContent,String travelLocation,
                              String travelImgs,String travelHashTag, TravelsPublishCallBack callBack, LifecycleOwner lifecycleOwner){

        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getTravelPublishParams(travelTitle,travelContent,travelLocation,travelImgs,travelHashTag))
                .asClass(TravelPublishEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner)) //感知生命周期的RxLife操作符，异步请求成功在主线程回调
                .subscribe((TravelPublishEntity response) -> {
                    if(HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())){
                        // The success callback carries no data; the parsed reply is only logged.
                        callBack.onTravelsPublishSuccess();
                    }else{
                        callBack.onTravelsPublishFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG,"travelPublish "+"请求成功返回："+response.toString());
                }, (Throwable throwable) -> {
                    callBack.onTravelsPublishFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "travelPublish "+"请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Adds a comment to travelId. This write also goes out as a GET with query parameters, so
     * commentContent travels in the request URL.
     */
    public void addTravelComment(String travelId,String commentContent, TravelsAddCommentCallBack callBack, LifecycleOwner lifecycleOwner){
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getAddTravelCommentParams(travelId, commentContent))
                .asClass(TravelsAddCommentEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner)) //感知生命周期的RxLife操作符，异步请求成功在主线程回调
                .subscribe((TravelsAddCommentEntity response) -> {
                    // On an accepted code, getResults() from the add-comment entity is handed to
                    // the caller.
                    if(HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())){
                        callBack.onAddTravelCommentSuccess(response.getResults());
                    }else{
                        callBack.onAddTravelCommentFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG,"addTravelComment"+"请求成功返回："+response.toString());
                }, (Throwable throwable) -> {
                    callBack.onAddTravelCommentFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "addTravelComment"+"请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Fetches one note's detail. It reuses TravelPublishEntity and, unlike the list calls, reads
     * getData() rather than getResults().
     */
    public void getTravelDetail(String travelId, TravelsDetailRequestCallBack callBack, LifecycleOwner lifecycleOwner){
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getTravelDetailParams(travelId))
                .asClass(TravelPublishEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner)) //感知生命周期的RxLife操作符，异步请求成功在主线程回调
                .subscribe((TravelPublishEntity response) -> {
                    if(HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())){
                        callBack.onRequestTravelDetailSuccess(response.getData());
                    }else{
                        callBack.onRequestTravelDetailFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "getTravelDetail"+"："+response.toString());
                }, (Throwable throwable) -> {
                    // Transport errors use the same -1001 mapping as the other requests, though
                    // the log wording here differs.
                    callBack.onRequestTravelDetailFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "getTravelDetail "+" throwable =" + throwable.toString());
                });

    }

    /**
     * Share reports through the like entity and the like callback interface, so the callback alone
     * cannot tell which action finished. Callers that issue several of these actions need separate
     * callback instances to tell the results apart.
     */
    public void travelShare(String travelId, TravelsThumbAddOrCancelCallBack callBack, LifecycleOwner lifecycleOwner){
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getTravelShareParams(travelId))
                .asClass(TravelsThumbEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner)) //感知生命周期的RxLife操作符，异步请求成功在主线程回调
                .subscribe((TravelsThumbEntity response) -> {
                    if(HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())){
                        callBack.onTravelsThumbAddOrCancelSuccess(response.getResults());
                    }else{
                        callBack.onTravelsThumbAddOrCancelFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG,"travelShare"+"请求成功返回："+response.toString());
                }, (Throwable throwable) -> {
                    callBack.onTravelsThumbAddOrCancelFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "travelShare"+"请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Delete also uses TravelsThumbEntity and the like callbacks, the same as travelShare.
     */
    public void travelDelete(String travelId, TravelsThumbAddOrCancelCallBack callBack, LifecycleOwner lifecycleOwner){
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getTravelDeleteParams(travelId))
                .asClass(TravelsThumbEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner)) //感知生命周期的RxLife操作符，异步请求成功在主线程回调
                .subscribe((TravelsThumbEntity response) -> {
                    if(HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())){
                        // getResults() of the like entity is passed on, as in the share and like
                        // calls.
                        callBack.onTravelsThumbAddOrCancelSuccess(response.getResults());
                    }else{
                        callBack.onTravelsThumbAddOrCancelFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG,"travelDelete "+"请求成功返回："+response.toString());
                }, (Throwable throwable) -> {
                    callBack.onTravelsThumbAddOrCancelFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "travelDelete "+"请求失败throwable =" + throwable.toString());
                });
    }


    /**
     * isThumb is the wanted state; the parameter builder takes its opposite as isCancel, choosing
     * between adding and cancelling the like. Both outcomes use the same callbacks.
     */
    public void travelsThumbAddOrCancel(boolean isThumb, String travelId, TravelsThumbAddOrCancelCallBack callBack, LifecycleOwner lifecycleOwner){

        // Example: isThumb true sends isCancel false, which requests adding the like; isThumb
        // false sends isCancel true, which requests cancelling it.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getThumbParams(!isThumb, travelId))
                .asClass(TravelsThumbEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner)) //感知生命周期的RxLife操作符，异步请求成功在主线程回调
                .subscribe((TravelsThumbEntity response) -> {
                    // The success and failure paths are the same for adding and cancelling; the
                    // caller must remember which one it asked for.
                    if(HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())){
                        callBack.onTravelsThumbAddOrCancelSuccess(response.getResults());
                    }else{
                        callBack.onTravelsThumbAddOrCancelFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG,"travelsThumbAddOrCancel"+"请求成功返回："+response.toString());
                }, (Throwable throwable) -> {
                    callBack.onTravelsThumbAddOrCancelFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "travelsThumbAddOrCancel"+"请求失败throwable =" + throwable.toString());
                });
    }

    //上传文件
    public void uploadFile(byte[] data,String fileName, int module, String uploadOption, FileUploadCallback callback, LifecycleOwner lifecycleOwner) {
        // Unlike the other calls, this posts a form, and the API method name is fixed in the URL
        // query string rather than coming from the params builder. The byte array, file name,
        // module and upload option are all packed by getFileUploadParams.
        RxHttp.postForm(HttpConst.SERVER_HTTP_ADDRESS+"?method=glsx.accounts.biz.upload.file")
                .addAll(RxHttpManager.getFileUploadParams(data, fileName, module, uploadOption))
                .asClass(FileUploadEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe((FileUploadEntity uploadImageEntity) -> {
                    // The success decision uses the same code check as every other request here.
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(uploadImageEntity.getCode())) {
                        // On success, only the file URL from getData() is passed back; the rest of
                        // the entity is only logged.
                        callback.onFileUploadSuccess(uploadImageEntity.getData().getFileUrl());
                    } else {
                        callback.onFileUploadFailed(uploadImageEntity.getCode(), uploadImageEntity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "uploadFile "+"请求成功返回：" + uploadImageEntity.toString());
                }, (Throwable throwable) -> {
                    // As elsewhere, any thrown error becomes failure code -1001 with the generic
                    // message, and the Throwable goes only to the log.
                    callback.onFileUploadFailed(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "uploadFile "+"请求失败throwable =" + throwable.toString());
                });
    }
}
