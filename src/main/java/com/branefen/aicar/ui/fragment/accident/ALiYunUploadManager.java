/*
 * Uploads a chosen video or image file to Aliyun VOD through one shared, process-wide manager.
 * initUploader must run first: it builds the SDK client, attaches the caller's VODUploadCallback
 * and creates the progress handler. requestUploadToken fetches upload credentials from the app
 * server, caches them in static fields and passes them to the caller's token callback. uploadFile
 * then queues the file on the client and starts it. All state is static, so the latest init, token
 * request and file apply to every caller.
 */
package com.branefen.aicar.ui.fragment.accident;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.LifecycleOwner;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.fileupload.ALiYunFileUpLoadTokenAndAddressEntity;
import com.branefen.libaccount.http.entity.fileupload.FileInfo;
import com.branefen.libaccount.http.inface.fileupload.ALiYunUpLoadFileTokenCallBack;

import java.lang.ref.WeakReference;
import java.util.Map;

import rxhttp.RxHttp;

/**
 * 重要!
 *   使用该类进行视频、图片文件的上传
 *   该类适合全局使用，初始化只需一行代码
 *   ALiYunUploadManager.getInstance().initUploader(context,VODUploadCallback)
 *   每次文件的上传过程都只需如下代码
 *   ALiYunUploadManager.getInstance().requestUploadToken()：
 *   ALiYunUploadManager.getInstance().uploadFile(FileInfo mFileInfo);
 *
 * 阿里云上传工具类；
 * 上传凭证通过接口获取后经回调交给调用者。
 */
public class ALiYunUploadManager {

    private static String logTag = ALiYunUploadManager.class.getSimpleName();

    /** Rx请求标签 **/
    private final String requestTag = "RxHttp_FileUploadALiYun";

    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
         * initialization makes that creation thread-safe.
         */
        private static final ALiYunUploadManager INSTANCE = new ALiYunUploadManager();
    }

    public static final ALiYunUploadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 阿里云客户端上传类
     */
    private static VODUploadClient uploadClient;

    /** 回调进度条 **/
    private static ProgressHandler progressHandler;

    /** 上传的文件对象 **/
    private static FileInfo fileInfo;

    /** 文件上传进度 **/
    private static Long progress = 0L;

    /** 阿里云上传文件 返回数据的鉴权信息 **/
    private static String uploadAuth;

    /** 阿里云上传文件 返回数据的地址URL **/
    private static String uploadAddress;

    /**
     * Calling this again replaces the static client and handler, so later uploads report only to
     * the newest callback.
     */
    public void initUploader(Context context, VODUploadCallback uploader) {
        uploadClient = new VODUploadClientImpl(context);
        uploadClient.init(uploader);
        progressHandler = new ProgressHandler(this);
    }


    /**
     * 获取当前客户端上传工具
     */
    public VODUploadClient getUploadClient() {
        // Returns null until initUploader has run.
        return uploadClient;
    }

    /** 阿里云上传文件 返回数据的视频ID **/
    private static String videoId;

    /** 阿里云上传文件 返回数据的视频URL **/
    private static String imageUrl;

    /**
     * 获取文件对象信息
     */
    public FileInfo getFileInfo() {
        return fileInfo;
    }

    /**
     * 添加上传的文件
     */
    public void uploadFile(FileInfo fileInfo) {
        // The title comes from the file name, and the category id is fixed at 19 for every upload.
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle(fileInfo.getFileName());
        vodInfo.setCateId(19);
        // Kept statically so getFileInfo and stopUpload see the file in flight; a second call
        // overwrites it.
        ALiYunUploadManager.fileInfo = fileInfo;

        // 实现上传的方法
        uploadClient.addFile(ALiYunUploadManager.fileInfo.getFilePath(), vodInfo);
        //开始上传
        uploadClient.start();
        LogUtils.d(logTag, "UploadMediaFileToALiYunManager uploadFile, mFileInfo = " + fileInfo.toString());
    }

    /** 上传类型 **/
    private final String videoType = "video";

    /** 上传类型 **/
    private final String imageType = "iamge";

    /**
     * 停止上传
     */
    public void stopUpload() {
        // The guard lets stopUpload run before initUploader; fileInfo is cleared only when a
        // client exists.
        if (uploadClient != null) {
            uploadClient.stop();
            fileInfo = null;
        }
    }

    /**
     * 主动获取上传凭证；
     * 阿里云上传凭证的获取，需要调用接口了获取
     */
    public void requestUploadToken(FileInfo fileInfo, ALiYunUpLoadFileTokenCallBack callBack, LifecycleOwner lifecycle) {

        String httpAddress = HttpConst.SERVER_HTTP_ADDRESS;
        String fileType = fileInfo.getFileType();
        Map uploadTokenMaps;
        // Only jpg or jpeg, in any letter case, take the image parameters; every other type goes
        // to the video parameters, so "PNG" or a null type is requested as video.
        if (!("jpg".equalsIgnoreCase(fileType) || "jpeg".equalsIgnoreCase(fileType))) {
            uploadTokenMaps = RxHttpManager.getALiYunVideoUploadTokenParams(fileInfo);
        } else {
            uploadTokenMaps = RxHttpManager.getALiYunImageUploadTokenParams(fileInfo);
        }

        LogUtils.d(requestTag, "ALiYunGetFileUpLoadTokenAndAddress -- fileType " + fileType);
        // A null parameter map means the type is unsupported: the user gets a toast and neither
        // callback method fires.
        if (uploadTokenMaps != null) {
            // The parameters are sent as a GET to the server address, and the response is parsed
            // into the token entity.
            RxHttp.get(httpAddress)
                    .addAll(uploadTokenMaps)
                    .asClass(ALiYunFileUpLoadTokenAndAddressEntity.class)
                    .subscribe(uploadTokenAndAddressEntity -> {

                        // On a success code, the credential, address, video id and image URL are
                        // cached statically before the callback receives them.
                        if (HttpSessionErrorHandler.isHttpRequestSuccess(uploadTokenAndAddressEntity.getCode())){
                            uploadAuth = uploadTokenAndAddressEntity.getData().getUploadAuth();
                            uploadAddress = uploadTokenAndAddressEntity.getData().getUploadAddress();
                            videoId = uploadTokenAndAddressEntity.getData().getVideoId();
                            imageUrl = uploadTokenAndAddressEntity.getData().getImageUrl();
                            callBack.onGetALiYunUploadFileTokenSuccess(uploadAuth,
                                    uploadAddress, videoId, imageUrl);
                            LogUtils.d(requestTag, "ALiYunGetFileUpLoadTokenAndAddress -- Success():  videoId = "+videoId + ",imageUrl = " + imageUrl);
                        }else {
                            // Server-side failures pass the server's own code and message through
                            // unchanged.
                            callBack.onGetALiYunUploadFileTokenFailed(uploadTokenAndAddressEntity.getCode(),uploadTokenAndAddressEntity.getMessage());
                        }
                    },throwable -> {
                        // Network or parsing errors are reported as -1001 with a generic
                        // server-error message, which keeps them apart from server codes.
                        callBack.onGetALiYunUploadFileTokenFailed(-1001,"服务器异常");
                        LogUtils.e(requestTag, "ALiYunGetFileUpLoadTokenAndAddress requestFailed  --  服务器异常  code = -1001");
                    });
        }else {
            ToastHelper.showShortText("文件格式不支持，请重新选择!");
        }


    }


    /**
     * A static nested class holding only a weak reference, so queued messages do not keep the
     * manager reachable.
     */
    private static class ProgressHandler extends Handler {
        //弱引用，防止内存泄露
        private WeakReference<ALiYunUploadManager> weakReference = null;

        public ProgressHandler(ALiYunUploadManager manager) {
            weakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            //判断weakReference中的存值是否为空
            ALiYunUploadManager manager = weakReference.get();
            // Messages are ignored once the manager has been collected.
            if (manager != null) {
                // The message content is not read; the toast depends only on the static progress
                // value. At 100 it reports completion, above 80 or above 60 it shows the percent
                // (70 gives "已完成70%"), and at 60 or below it shows nothing.
                if (progress.longValue() == 100) {
                    ToastHelper.showShortText("长传已完成");
                } else if (progress > 80) {
                    ToastHelper.showShortText("已完成" + String.valueOf(progress) + "%");
                } else if (progress > 60) {
                    ToastHelper.showShortText("已完成" + String.valueOf(progress) + "%");
                }
            }
        }
    }
}
