package com.branefen.aicar.link.download;

public interface DownloadCallback {

    /**
     * 下载进度
     * @param id 下载ftp id
     * @param total 已经下载文件大小
     * @param finish 已完成文件大小
     * @param rest 剩余时间
     * @param percent 下载百分比
     */
    void onProgress(String id, int total, long finish, long rest,int percent);

    /**
     * 下载结果
     * @param id 下载ftp id
     * @param msg 结果提示信息
     * @param errorCode 错误码
     * @param result 结果
     * @param ex 下载失败异常
     */
    void onResult(String id, String msg, int errorCode,boolean result, Exception ex ,int status);


    /**
     * Reports a status change for the download with this id, separately from progress and the
     * final result.
     */
    void onStatusChanged(String id, int status);
}
