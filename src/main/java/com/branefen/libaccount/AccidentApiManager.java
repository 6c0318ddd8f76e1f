/*
 * Sends the accident-handling requests through RxHttp, one method per request. Each method builds
 * its parameters with RxHttpManager and sends them to HttpConst.SERVER_HTTP_ADDRESS. Upload is a
 * form POST; every other request is a GET. The reply is parsed into an entity class and bound to
 * the caller's LifecycleOwner with RxLife.asOnMain, so results arrive on the main thread and the
 * subscription ends with the owner's lifecycle. A reply whose code passes
 * HttpSessionErrorHandler.isHttpRequestSuccess goes to the success callback; any other code goes
 * to the failure callback with the server's code and message. A thrown error goes to the failure
 * callback as -1001. The class keeps no request state, so calls are independent and may overlap.
 */
package com.branefen.libaccount;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.accident.AccidentConsultInfoAPIEntity;
import com.branefen.libaccount.http.entity.accident.AccidentRecordDetailAPIEntity;
import com.branefen.libaccount.http.entity.accident.AccidentRecordListAPIEntity;
import com.branefen.libaccount.http.entity.accident.SubmitDamagePhotoAPIEntity;
import com.branefen.libaccount.http.entity.accident.UploadDamagePhotoAPIEntity;
import com.branefen.libaccount.http.inface.accident.AccidentConsultInfoCallBack;
import com.branefen.libaccount.http.inface.accident.AccidentRecordDetailCallBack;
import com.branefen.libaccount.http.inface.accident.AccidentRecordListCallBack;
import com.branefen.libaccount.http.inface.accident.SubmitDamagePhotoCallBack;
import com.branefen.libaccount.http.inface.accident.UploadDamagePhotoCallBack;
import com.rxjava.rxlife.RxLife;

import rxhttp.RxHttp;

/**
 * 事故受理流程接口类
 *    数据请求入口类；进行网络请求数据
 * 2.获取事故协商方式的信息>AccidentConsultInfoAPIEntity
 * 3.上传照片回调接口>UploadDamagePhotoAPIEntity
 * 4.照片名和照片类型提交请求>SubmitDamagePhotoAPIEntity
 * 4.提交客户无设备联系人信息>SubmitDamagePhotoAPIEntity
 * 5.获取事故处理记录>getAccidentRecordList
 * 6.获取事故记录详情》AccidentRecordDetailAPIEntity
 *
 */
public class AccidentApiManager {

    /**
     * Tag passed to LogUtils for every request log in this class.
     */
    private final String HTTP_TAG = "RxHttp_AccidentApi";

    /**
     * Public, so instances other than the shared one can be made; since the class holds no state,
     * they behave the same.
     */
    public AccidentApiManager(){

    }

    /**
     * The JVM initialises Holder only on the first getInstance call, which gives a lazily created
     * singleton without explicit locking.
     */
    private static class Holder{
        private static final AccidentApiManager INSTANCE = new AccidentApiManager();
    }


    public static AccidentApiManager getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * 获取事故协商方式的信息
     *
     * @param callBack
     * @param owner
     */
    public void getAccidentConsultInfo(AccidentConsultInfoCallBack callBack, LifecycleOwner owner){
        // The URL carries no method name; the API method comes from the parameter set that
        // RxHttpManager builds.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(com.branefen.libaccount.http.base.RxHttpManager.getAccidentConsultInfoParams())
                .asClass(AccidentConsultInfoAPIEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(o->{
                    AccidentConsultInfoAPIEntity tokenPassEntity = o;

                    // The server's own code decides success; an HTTP reply that parsed correctly
                    // can still end in the failure callback.
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(tokenPassEntity.getCode())) {
                        callBack.onAccidentConsultInfoSuccess(tokenPassEntity.getData());
                    } else {
                        callBack.onAccidentConsultInfoFailure(tokenPassEntity.getCode(), tokenPassEntity.getMessage());
                    }
                    // Logged after the callback has run, so this log reflects both the success and
                    // the server-error outcomes.
                    LogUtils.d(HTTP_TAG,"glsx.ddh.rescueevent.get.collision.config请求成功返回："+tokenPassEntity.toString());

                }, throwable -> {
                    // Network, HTTP and parse errors all collapse into code -1001 with a fixed
                    // message; the throwable itself is neither passed on nor logged.
                    callBack.onAccidentConsultInfoFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG,"glsx.ddh.rescueevent.get.collision.config请求失败throwable "+"-1001");
                });


    }

    /**
     *
     * 上传照片接口
     * @param method
     * @param userId
     * @param fileName
     * @param file
     */
    public void uploadDamagePhoto(String method, String userId, String fileName,String file,byte[] bytes, LifecycleOwner owner,UploadDamagePhotoCallBack callBack) {
        // Unlike the GET requests, the API method name is in the query string here, and the form
        // body comes from uploadDamagePhotoParams, which also receives the method argument and the
        // raw bytes.
        RxHttp.postForm(HttpConst.SERVER_HTTP_ADDRESS+"?method=glsx.accounts.biz.upload.file")
                .addAll(RxHttpManager.uploadDamagePhotoParams(method, userId, fileName,file,bytes))
                .asClass(UploadDamagePhotoAPIEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(o->{
                    UploadDamagePhotoAPIEntity entity = o;

                    if (HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode())) {
                        // Passes the whole entity rather than a data part, so the callback reads
                        // whatever fields it needs from the reply.
                        callBack.onUploadDamagePhotoSuccess(entity);
                    } else {
                        callBack.onUploadDamagePhotoFailure(entity.getCode(), entity.getMessage());
                    }

                    LogUtils.d(HTTP_TAG,"glsx.accounts.biz.upload.file请求成功返回："+entity.toString());

                }, throwable -> {
                    callBack.onUploadDamagePhotoFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG,"glsx.accounts.biz.upload.file请求失败throwable "+"-1001");

                });



    }


    /**
     * 提交客户无设备联系人信息
     * @param fileName
     * @param picUrl
     * @param type
     * @param remark
     * @param extra
     * @param callBack
     * @param owner
     */
    public void submitAccidentSaveRequest(String fileName, String picUrl,String type,String remark,String extra,
                                          SubmitDamagePhotoCallBack callBack, LifecycleOwner owner) {
        // Shares the entity and callback types with submitAccidentDamagePhoto. Only the extra
        // argument and the parameter builder differ, so one callback implementation can serve both
        // requests.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.submitAccidentSaveRequestParams(fileName,picUrl,type,remark,extra))
                .asClass(SubmitDamagePhotoAPIEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(o->{
                    SubmitDamagePhotoAPIEntity entity = o;

                    if (HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode())) {
                        // Success hands over only entity.getData(), not the code or message.
                        callBack.onSubmitDamagePhotoSuccess(entity.getData());
                    } else {
                        callBack.onSubmitDamagePhotoFailure(entity.getCode(), entity.getMessage());
                    }

                    LogUtils.d(HTTP_TAG,"glsx.ddh.rescueevent.noDeviceCustomer.submit请求成功返回："+entity.toString());

                }, throwable -> {
                    callBack.onSubmitDamagePhotoFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG,"glsx.ddh.rescueevent.noDeviceCustomer.submit请求失败throwable "+"-1001");

                });



    }




    /**
     * 照片名和照片类型提交请求>SubmitDamagePhotoAPIEntity
     * @param fileName
     * @param picUrl
     * @param type
     * @param remark
     * @param callBack
     * @param owner
     */
    public void submitAccidentDamagePhoto(String fileName, String picUrl,String type,String remark,
                                          SubmitDamagePhotoCallBack callBack,LifecycleOwner owner){
        // Same flow as submitAccidentSaveRequest, but without the extra argument.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.submitAccidentDamagePhotoParams(fileName,picUrl,type,remark))
                .asClass(SubmitDamagePhotoAPIEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(o->{
                    SubmitDamagePhotoAPIEntity entity = o;

                    if (HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode())) {
                        callBack.onSubmitDamagePhotoSuccess(entity.getData());
                    } else {
                        callBack.onSubmitDamagePhotoFailure(entity.getCode(), entity.getMessage());
                    }

                    LogUtils.d(HTTP_TAG,"glsx.ddh.rescueevent.customer.submit请求成功返回："+entity.toString());

                }, throwable -> {
                    callBack.onSubmitDamagePhotoFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG,"glsx.ddh.rescueevent.customer.submit请求失败throwable "+"-1001");

                });



    }


    /**
     * 获取事故处理记录
     * @param pageNum
     * @param pageSize
     */
    public void getAccidentRecordList(String pageNum,String pageSize,AccidentRecordListCallBack callBack,LifecycleOwner owner){

        // pageNum and pageSize are passed to the parameter builder as strings without checks; any
        // range limits are the server's.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getAccidentRecordListParams(pageNum, pageSize))
                .asClass(AccidentRecordListAPIEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(o->{
                    AccidentRecordListAPIEntity entity = o;

                    if (HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode())) {
                        // Success delivers entity.getList(), the record list itself, instead of a
                        // data wrapper.
                        callBack.onAccidentRecordListSuccess(entity.getList());
                    } else {
                        callBack.onAccidentRecordListFailure(entity.getCode(), entity.getMessage());
                    }

                    LogUtils.d(HTTP_TAG,"glsx.ddh.rescueevent.customer.list请求成功返回："+entity.toString());

                }, throwable -> {
                    callBack.onAccidentRecordListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG,"glsx.ddh.rescueevent.customer.list请求失败throwable "+"-1001");

                });



    }

    /**
     * 获取事故记录详情
     * @param id
     */
    public void getAccidentRecordDetail(String id,AccidentRecordDetailCallBack callBack,LifecycleOwner owner){

        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getAccidentRecordDetailParams(id))
                .asClass(AccidentRecordDetailAPIEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(o->{
                    AccidentRecordDetailAPIEntity entity = o;

                    if (HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode())) {
                        // AccidentRecordDetailCallBack reuses the onAccidentConsultInfo method
                        // names, but the payload here is the record's getRescueEventDTO().
                        callBack.onAccidentConsultInfoSuccess(entity.getRescueEventDTO());
                    } else {
                        callBack.onAccidentConsultInfoFailure(entity.getCode(), entity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG,"glsx.ddh.rescueevent.by.id请求成功返回："+entity.toString());


                }, throwable -> {
                    // As in the other requests, any throwable is reported as -1001.
                    callBack.onAccidentConsultInfoFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG,"glsx.ddh.rescueevent.by.id请求失败throwable "+"-1001");

                });

    }





}
