/*
 * Forwards listener, enqueue, cancel and reset calls to the current AbstractDownloader, which
 * starts as a NoopDownloader. status is a snapshot that changes only when refreshStatus copies
 * pendingCount.
 */
package com.branefen.aicar.link.download

/**
 * 升级管理类
 */
class FirmwareUpdater {

    private var delegate: AbstractDownloader = NoopDownloader()


    var status: Int = delegate.queued
        private set

    fun refreshStatus() {
        status = delegate.pendingCount
    }

    fun setDelegate(delegate: AbstractDownloader) {
        //先清空之前的请求状态
        this.delegate.reset()
        // Listeners added through addEvent stay on the old delegate and are not moved to the new
        // one.
        this.delegate = delegate
    }

    fun addEvent(event: DownloadCallback) {
        delegate.addListener(event)
    }

    fun removeEvent(event: DownloadCallback) {
        delegate.removeListener(event)
    }

    /**
     * 上传升级文件
     */
    fun upload(path: String, fileName: String) {
        delegate.enqueue(path, fileName)
    }

    /**
     * 取消升级
     */
    fun cancel() {
        delegate.cancelAll2()
    }

    fun reset() {
        delegate.reset()
    }
}
