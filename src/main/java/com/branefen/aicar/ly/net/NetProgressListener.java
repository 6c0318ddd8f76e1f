package com.branefen.aicar.ly.net;

/**
 * Callback for transfer progress; done marks the final report.
 */
public interface NetProgressListener {


    /**
     * 下载进度
     * @param bytesRead 已经下载文件大小
     * @param contentLength 文件总大小
     * @param done 是否完成
     */
    void onProgress(long bytesRead, long contentLength, boolean done);

}
