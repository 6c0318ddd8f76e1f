package com.branefen.aicar.link.download;

/**
 *   下载状态监听
 */
public interface DownloadStateListener {

    /**
     * 下载进度
     * @param bytesRead 已经下载文件大小
     * @param contentLength 文件总大小
     * @param done 是否完成
     */
    void onProgress(long bytesRead, long contentLength, boolean done);

    /**
     * 下载结果
     * @param result 结果
     * @param file 下载成功文件
     * @throws InterruptedException 异常
     */
    void onFinish(boolean result, String file) throws InterruptedException;
}
