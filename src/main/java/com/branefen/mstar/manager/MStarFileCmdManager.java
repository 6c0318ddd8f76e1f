/*
 * Sends file commands to the recorder. Each method builds a command URL with CameraCommand and
 * hands it to the shared HttpRequestManager. The three list methods differ only in the
 * WifiDvrConfig category constant they pass with the folder path, and parsing the reply is left to
 * the caller's listener. Deleting a file and reading the player type use their own listeners,
 * which count a non-empty reply containing VALUE_OK as success.
 */
package com.branefen.mstar.manager;

import android.text.TextUtils;

import com.branefen.mstar.config.CameraCommand;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.http.HttpRequestManager;

import java.net.URL;

/**
 * 文件管理器:主要处理文件相关的方法
 */

public class MStarFileCmdManager {

    private final String TAG=MStarFileCmdManager.class.getSimpleName();

    /**
     * The single instance is created when getInstance first loads Holder.
     */
    private static class Holder {
        private static final MStarFileCmdManager INSTANCE = new MStarFileCmdManager();
    }

    public static MStarFileCmdManager getInstance() {
        return Holder.INSTANCE;
    }

    /** 更新循环记录的文件列表.
     */
    public void updateLoopFileList(String filePath,HttpRequestManager.OnHttpResponseListener listener) {
        // Loop recordings are listed under PROPERTY_FILE_NORMAL, photos under PROPERTY_FILE_PHOTO
        // and locked event clips under PROPERTY_FILE_EVENT.
        URL url = CameraCommand.cmdGetFileList(WifiDvrConfig.PROPERTY_FILE_NORMAL,filePath);
        HttpRequestManager.instance().requestHttp(url,listener);
    }

    /** 更新照片的文件列表.
     */
    public void updatePhotoFileList(String filePath,HttpRequestManager.OnHttpResponseListener listener) {
        URL url = CameraCommand.cmdGetFileList(WifiDvrConfig.PROPERTY_FILE_PHOTO,filePath);
        HttpRequestManager.instance().requestHttp(url,listener);
    }

    /** 更新锁定的文件列表(紧急录像).
     */
    public void updateLockFileList(String filePath,HttpRequestManager.OnHttpResponseListener listener) {
        URL url = CameraCommand.cmdGetFileList(WifiDvrConfig.PROPERTY_FILE_EVENT, filePath);
        HttpRequestManager.instance().requestHttp(url,listener);
    }

    /**
     * 删除文件
     */
    public void delFile(String filePath) {
        URL url = CameraCommand.cmdDeleteFile(filePath);
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                boolean res = false;
                if (TextUtils.isEmpty(response)) {
                    res = false;
                } else {
                    if (response.contains(WifiDvrConfig.VALUE_OK)) {
                        res = true;
                    }
                }
            }
        });
    }

    //先获指令【获取数据库当前生效值：设备响应信息】
    public void getCheckSHMstarVideoPlayerType() {
        URL url = CameraCommand.cmdCheckMStarVideoPlayerType();
        HttpRequestManager.instance().requestHttp(url, response -> {
            boolean res = false;
            // Only a non-empty reply that contains VALUE_OK reaches
            // MStarSettingDataManager.setInfo; for any other reply setInfo is not called.
            if (!TextUtils.isEmpty(response)) {
                if (response.contains(WifiDvrConfig.VALUE_OK)) {
                    res = true;
                }
            }
            if (res) {
                //更新数据库参数值
               MStarSettingDataManager.getInstance().setInfo(response);
            }
        });
    }



}
