/*
 * Sends the three form-POST requests of a chunked file upload to the account server and reports
 * each outcome through a per-request callback interface. Every request appends a method name to
 * HttpConst.SERVER_HTTP_ADDRESS, takes its form fields from RxHttpManager, parses the reply into
 * an entity class and is bound to a LifecycleOwner through RxLife. Through that binding, results
 * arrive on the main thread and the request is disposed when the owner is destroyed. A reply
 * counts as success only when HttpSessionErrorHandler accepts its code, and any transport or parse
 * error is reported as code -1001. The only state is the log tag held by the one shared instance.
 */
package com.branefen.libaccount;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.fileupload.FileBurstDetailCheckEntity;
import com.branefen.libaccount.http.entity.fileupload.FileBurstDetailEntity;
import com.branefen.libaccount.http.entity.fileupload.FileBurstUploadEntity;
import com.branefen.libaccount.http.entity.fileupload.FileBurstUploadResultEntity;
import com.branefen.libaccount.http.entity.fileupload.FileBurstUploadTokenEntity;
import com.branefen.libaccount.http.entity.fileupload.FileInfo;
import com.branefen.libaccount.http.inface.fileupload.CheckFileBurstDetailCallback;
import com.branefen.libaccount.http.inface.fileupload.FileBurstUploadCallback;
import com.branefen.libaccount.http.inface.fileupload.FileUploadTokenCallback;
import com.rxjava.rxlife.RxLife;

import rxhttp.RxHttp;

/**
 * @Description 文件上传管理类
 */
public class FileUploadManager {

    /**
     * Tag passed as the first element of every LogUtils call here, so all upload log lines can be
     * filtered together.
     */
    private final String HTTP_TAG = "RxHttp_FileUpload";

    /**
     * Returns the one shared instance held by Holder.
     */
    public static final FileUploadManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 获取文件系统的文件上传Token
     */
    public void getFileUploadToken(FileInfo fileInfo, FileUploadTokenCallback callback, LifecycleOwner lifecycleOwner) {

        RxHttp.postForm(HttpConst.SERVER_HTTP_ADDRESS + "?method=glsx.accounts.biz.common.getUploadFileToken")
                .addAll(RxHttpManager.getFileUploadTokenParams(fileInfo))
                .asClass(FileBurstUploadTokenEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(response -> {
                    FileBurstUploadTokenEntity entity = response;
                    // Only the token string inside data is handed to the caller, while a rejected
                    // code forwards the server's own code and message unchanged.
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode())) {
                        callback.onGetUploadFileTokenSuccess(entity.getData().getToken());
                    } else {
                        callback.onGetUploadFileTokenFailed(entity.getCode(), entity.getMessage());
                    }
                    // The reply is logged after the callback on both accepted and rejected codes.
                    LogUtils.d(new Object[]{HTTP_TAG, "getFileUploadToken -- Success(): " + entity.toString()});
                }, throwable -> {
                    // No server reply was parsed on this path, so the caller gets the fixed code
                    // -1001 and a fixed message instead of server values.
                    callback.onGetUploadFileTokenFailed(-1001, "服务器异常");
                    LogUtils.e(new Object[]{HTTP_TAG, "getFileUploadToken requestFailed  --  服务器异常  code = -1001"});
                });
    }

    /**
     * 检查文件分片排重的详情数据
     */
    public void checkFileBurstDetail(String fileType, String fileMd5, CheckFileBurstDetailCallback callback, LifecycleOwner lifecycleOwner) {

        RxHttp.postForm(HttpConst.SERVER_HTTP_ADDRESS + "?method=glsx.accounts.biz.common.checkAndListFragmentDetail")
                .addAll(RxHttpManager.getCheckFileBurstDetailParams(fileType, fileMd5))
                .asClass(FileBurstDetailCheckEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(response -> {
                    FileBurstDetailCheckEntity entity = response;
                    // Success needs both an accepted code and non-null data, so an accepted code
                    // with empty data is still reported as a failure carrying the server's code
                    // and message.
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode())) {
                        FileBurstDetailEntity burstDetailEntity = entity.getData();
                        if (burstDetailEntity != null) {
                            callback.onCheckFileBurstDetailSuccess(burstDetailEntity);
                        } else {
                            callback.onCheckFileBurstDetailFailed(entity.getCode(), entity.getMessage());
                        }
                    } else {
                        callback.onCheckFileBurstDetailFailed(entity.getCode(), entity.getMessage());
                    }
                    LogUtils.d(new Object[]{HTTP_TAG, "checkFileBurstDetail -- Success(): " + entity.toString()});
                }, throwable -> {
                    callback.onCheckFileBurstDetailFailed(-1001, "服务器异常");
                    LogUtils.e(new Object[]{HTTP_TAG, "checkFileBurstDetail requestFailed  --  服务器异常  code = -1001"});
                });
    }

    /**
     * 文件分片上传
     */
    public void fileBurstUpload(FileInfo fileInfo, String fragmentToken, int fragmentTotal, byte[] partFileBytes, double partFileOffset, String fragmentMd5, String partFileName, FileBurstUploadCallback callback, LifecycleOwner lifecycleOwner) {

        // Each call sends a single fragment: the fragment bytes, offset, MD5 and name go into the
        // form through RxHttpManager together with the file info, fragment token and total
        // fragment count.
        RxHttp.postForm(HttpConst.SERVER_HTTP_ADDRESS + "?method=glsx.accounts.biz.common.uploadFileWithFileInfo")
                .addAll(RxHttpManager.getFileBurstUploadParams(fileInfo, fragmentToken, fragmentTotal, partFileBytes, partFileOffset, fragmentMd5, partFileName))
                .asClass(FileBurstUploadEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(response -> {
                    FileBurstUploadEntity entity = response;
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode())) {
                        FileBurstUploadResultEntity burstDetailEntity = entity.getData();
                        // As in checkFileBurstDetail, null data under an accepted code goes to the
                        // failure callback.
                        if (burstDetailEntity != null) {
                            callback.onFileBurstUploadSuccess(burstDetailEntity);
                        } else {
                            callback.onFileBurstUploadFailed(entity.getCode(), entity.getMessage());
                        }
                    } else {
                        callback.onFileBurstUploadFailed(entity.getCode(), entity.getMessage());
                    }
                    LogUtils.d(new Object[]{HTTP_TAG, "fileBurstUpload -- " + entity.toString()});
                }, throwable -> {
                    callback.onFileBurstUploadFailed(-1001, "服务器异常");
                    LogUtils.e(new Object[]{HTTP_TAG, "fileBurstUpload requestFailed  --  服务器异常  code = -1001"});
                });
    }

    /**
     * INSTANCE is built when Holder is first loaded, which happens on the first getInstance call,
     * and the JVM does this once even if several threads call at the same time.
     */
    private static class Holder {
        private static final FileUploadManager INSTANCE = new FileUploadManager();
    }
}
