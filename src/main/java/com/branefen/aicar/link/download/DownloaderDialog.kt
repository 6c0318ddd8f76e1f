/*
 * Shows a horizontal progress dialog that drives a FirmwareUpdater through a batch of downloads
 * and reacts to its callbacks. startDownload registers this dialog for events, passes every item
 * to the updater and shows the dialog, which cannot be cancelled until onResult reports httpCode
 * 0. onStatusChanged and onProgress update the title and the bar. Dismissal unregisters the
 * dialog, stops and resets the updater, media-scans the local paths recorded by onResult and
 * passes them to the listener before onCancel.
 */
package com.branefen.aicar.link.download

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.MediaScannerConnection
import android.provider.Settings
import android.widget.TextView
import com.branefen.aicar.R
import java.io.File

/**
 * 下载对话框
 */
class DownloaderDialog(context: Context, saveDirectory: File, theme: Int) : ProgressDialog(context, theme),
    DownloadCallback {

    interface DownloadListener {
        fun onFilesReady(files: List<String>)
        fun onCancel()
    }

    /**
     * 下载文件信息
     */
    class DownloadItem(val url: String, val fileName: String)

    private val downloadManager = FirmwareUpdater()
    /**
     * Holds (remote path, local path) pairs from onResult when isSuccess is false and error is
     * null. It is cleared by startDownload and read when the dialog is dismissed.
     */
    private val failedFiles = mutableListOf<Pair<String, String>>()
    private var positiveButton: TextView? = null
    private var negativeButton: TextView? = null
    /**
     * Set to false by the httpCode 0 result, which switches the positive button from plain
     * dismissal to opening Wi-Fi settings.
     */
    private var running = true

    /**
     * The listener gets onFilesReady before onCancel and is then cleared, so a later dismissal
     * without a new startDownload reports to nobody.
     */
    private fun onDismissed(dialog: DialogInterface) {
        downloadManager.removeEvent(this)
        downloadManager.cancel()
        notifyFilesScanned()
        listener?.onCancel()
        listener = null
        cancelDownloads()
    }

    private fun openWifiSettings(context: Context, dialogInterface: DialogInterface?, i: Int) {
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    private fun doNothing(dialogInterface: DialogInterface?, i: Int) {
    }

    var listener: DownloadListener? = null

    init {
        downloadManager.setDelegate(OkHttpDownloader(saveDirectory))
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        setOnDismissListener { dialog ->
            onDismissed(dialog)
        }
        // AlertDialog buttons dismiss the dialog after the click, so this button always ends in
        // onDismissed and opens Wi-Fi settings only when running is false.
        this.setButton(
            DialogInterface.BUTTON_POSITIVE, context.resources.getString(android.R.string.cancel)
        ) { dialogInterface: DialogInterface?, i: Int ->
            if (!running) openWifiSettings(
                context,
                dialogInterface,
                i
            )
        }
        this.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            context.resources.getString(R.string.text_cancel_now)
        ) { dialogInterface: DialogInterface?, i: Int ->
            doNothing(
                dialogInterface,
                i
            )
        }
        setMessage("")
    }

    override fun show() {
        super.show()
        positiveButton = findViewById<TextView>(android.R.id.button1)
        negativeButton = findViewById<TextView>(android.R.id.button2)

        // Blanks the negative label while downloading. onResult sets it again on completion.
        negativeButton?.text = ""
        negativeButton?.setTextColor(Color.BLACK)

        positiveButton?.setText(android.R.string.cancel)
        positiveButton?.setTextColor(Color.BLACK)
    }

    /**
     * 取消下载
     */
    fun cancelDownloads() {
        downloadManager.reset()
    }

    /**
     * @param paths 下载的路径
     * @param event 下载事件监听器
     *
     */
    fun startDownload(paths: ArrayList<DownloadItem>, event: DownloadListener) {
        listener = event
        running = true
        failedFiles.clear()
        // Back and outside taps are blocked while running and allowed again by onResult.
        setCancelable(false)
        downloadManager.removeEvent(this)
        downloadManager.addEvent(this)
        paths.forEach {
            downloadManager.upload(it.url, it.fileName)
        }
        progress = 0
        // The trailing dots stay until onStatusChanged replaces the title.
        setTitle(context?.resources?.getString(R.string.text_downloader_title) + "...")
        show()
    }

    /**
     * 扫描下载成功的文件
     */
    private fun notifyFilesScanned() {
        // With no recorded pairs, nothing is scanned and onFilesReady is not called.
        if (failedFiles.isNotEmpty()) {

            var scanFiles: Array<String?> = failedFiles.map {
                it.second
            }.toTypedArray()
            println("============scan:${scanFiles.joinToString()} $listener")
            MediaScannerConnection.scanFile(context, scanFiles, null, null)

            val files = failedFiles.map {
                it.first
            }
            listener?.onFilesReady(files)
        }
    }

    /**
     * @param path 下载的路径
     * @param index 下载的索引号
     * 下载状态变化
     */
    override fun onStatusChanged(path: String, index: Int) {
        downloadManager.refreshStatus()
        // After refreshStatus, status is used as the total count. For example, index 1 with status
        // 3 gives the title "…:2/3".
        if (downloadManager.status <= 1) {
            setTitle(context?.resources?.getString(R.string.text_downloader_title))
        } else {
            setTitle(context?.resources?.getString(R.string.text_downloader_title) + ":" + (index + 1) + "/" + downloadManager.status)
        }
    }

    /**
     * @param path 下载的路径
     * @param localPath 本地保存路径
     * @param index 下载的索引号
     * @param isSuccess 是否下载成功
     * @param error 下载错误信息
     * @param httpCode 下载的http状态码
     */
    override fun onResult(path: String, localPath: String, index: Int, isSuccess: Boolean, error: Exception?, httpCode: Int) {
        println("======onDownloadComplete:$path , $localPath,$isSuccess ," + error)
        // httpCode 0 ends the batch: the title, message and both button labels change.
        if (httpCode == 0) {
            setTitle(context?.resources?.getString(R.string.text_downloader_complete_title))
            setMessage(context?.getString(R.string.text_go_to_connect_dvr_wifi))

            positiveButton?.setText(R.string.public_menu_goto_wifi)
            negativeButton?.setText(R.string.text_cancel_now)

            running = false
            setCancelable(true)
        }
        // Recording is checked separately from the httpCode test, so a single result can do both.
        if (!isSuccess && error == null) {
            failedFiles.add(Pair(path, localPath))
        }
    }

    /**
     * @param path 下载的路径
     * @param index 下载的索引号
     * @param total 下载文件的总大小
     * @param progress 下载进度
     */
    override fun onProgress(path: String, index: Int, total: Long, current: Long, progress: Int) {
        setProgress(progress)
        // A null format hides the current/max number text and leaves only the percentage.
        setProgressNumberFormat(null)
    }
}
