/*
 * Runs a firmware update in two phases for a listener given to startDownload. The download phase
 * waits for a network binding and a successful connectivity probe, then passes each path to a
 * FirmwareUpdater. The updater's callbacks arrive in onProgress and onResult; onResult collects
 * path pairs, retries failures and reports on the main thread. The upload phase is started
 * separately with those pairs. It polls AppService's deinitialization to 100, sends the file with
 * progress, polls the upload status to 100, then counts down 30 seconds before reporting success.
 */
package com.branefen.aicar.link.firmware

import android.content.Context
import com.branefen.aicar.live.WifiStatusObserver
import com.branefen.aicar.link.download.DownloadCallback
import com.branefen.aicar.link.download.FirmwareUpdater
import com.branefen.aicar.link.download.OkHttpDownloader
import com.branefen.aicar.ly.net.AppService
import com.branefen.aicar.ly.net.NetProgressListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class UpdateFwViewModel : CoroutineFragment(), DownloadCallback {
    private val downloader2 = FirmwareUpdater()
    /**
     * Set by startDownload; any callback or upload that runs before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var event: UpdateListener
    /**
     * Pairs of requested path and saved local path, in arrival order; every download call clears
     * it, so after a retry only pairs that arrive later remain.
     */
    private val localPaths = mutableListOf<Pair<String, String>>()
    /**
     * Only downloadFile resets this, so the limit in onResult spans every retry of one run.
     */
    private var retryCount = 0

    interface UpdateListener {
        fun onDownloadResult(outPutPaths: List<Pair<String, String>>)
        fun onUploadResult(boolean: Boolean)
        fun onRetry(time: Int)
        fun onDownloadProgress(bytesWritten: Long, contentLength: Long, done: Int)
        fun onDownloadStarted()
        fun onDownloadFailed()
        fun onUploadProgress(bytesWritten: Long, contentLength: Long, done: Boolean)
        fun onUploadFailed(bytesWritten: Long, contentLength: Long, done: Boolean)
        fun onUploadCompleted(bytesWritten: Long, contentLength: Long, done: Boolean)
    }

    /**
     * Detaches this callback from the updater first, then resets the updater.
     */
    override fun onDestroy() {
        super.onDestroy()
        downloader2.removeEvent(this)
        downloader2.reset()
    }

    /**
     * Starts no transfer: it stores the listener, points the updater at an OkHttpDownloader
     * writing to saveFile and registers this object for its events; call it before downloadFile.
     */
    fun startDownload(event: UpdateListener, saveFile: File) {
        this.event = event
        val downloader = OkHttpDownloader(saveFile)
        downloader2.setDelegate(downloader)
        downloader2.addEvent(this)
    }

    fun downloadFile(context: Context, filePath: ArrayList<String>) {
        localPaths.clear()
        scope.launch {
            // An empty list ends the coroutine before the retry counter is reset.
            if (filePath.isEmpty()) return@launch
            retryCount = 0
            // Checks once, then up to six more times while no binding is reported, so at most
            // seven checks happen before the code goes on regardless.
            var isConnected =
                WifiStatusObserver.instance.awaitNetworkBinding(0)
            var retries = 0
            while (isConnected.not() && retries < 6) {
                isConnected =
                    WifiStatusObserver.instance
                        .awaitNetworkBinding(0)
                retries++;
            }
            delay(400)
            // Poll the network up to 60 times until it answers
            var countdown = 0
            // Success sets countdown past the limit to leave at once; each failure adds one and
            // waits 500 ms, so 60 failures take about 30 seconds, after which the uploads are
            // requested anyway.
            do {
                if (AppService.instance.testNet2().isSuccess) {
                    countdown = 100
                } else {
                    countdown++
                    delay(500L)
                }
            } while (countdown < 60)

            filePath.forEach {
                // Passes the full path and its last segment after "/", e.g. "fw/a/app.bin" gives
                // "app.bin"; a path without "/" is passed whole.
                downloader2.upload(it, it.split("/").last())
            }
        }
    }

    /**
     * Same wait-and-probe sequence as downloadFile, but retryCount is left untouched so onResult
     * keeps counting across retries.
     */
    fun downloadFileRetry(filePath: ArrayList<String>) {
        localPaths.clear()
        scope.launch {
            if (filePath.isEmpty()) return@launch
            var isConnected =
                WifiStatusObserver.instance.awaitNetworkBinding(0)
            var retries = 0
            while (isConnected.not() && retries < 6) {
                isConnected =
                    WifiStatusObserver.instance
                        .awaitNetworkBinding(0)
                retries++;
            }
            delay(400)
            var countdown = 0
            do {
                if (AppService.instance.testNet2().isSuccess) {
                    countdown = 100
                } else {
                    countdown++
                    delay(500L)
                }
            } while (countdown < 60)

            filePath.forEach {
                downloader2.upload(it, it.split("/").last())
            }
        }
    }

    /**
     * Ignores the path and flags and only asks the updater to refresh.
     */
    override fun onStatusChanged(path: String, flags: Int) {
        downloader2.refreshStatus()
    }

    override fun onResult(
        path: String,
        localPath: String,
        rcode: Int,
        result: Boolean,
        failed: Exception?,
        step: Int
    ) {
        scope.launch {
            localPaths.add(Pair(path, localPath))
            // A pair is stored for every step, but only step 0 goes on to judge the result.
            if (step != 0) return@launch
            println(" onDownloadComplete")
            delay(1000)
            WifiStatusObserver.instance.switchNetworkBinding(1)
            val file = File(localPath)
            // Success needs no exception and a non-empty file; a file that does not exist has
            // length 0 and counts as a failure.
            if (failed == null && file.length() > 0) {
                withContext(Dispatchers.Main) {
                    event.onDownloadResult(localPaths)
                }


            } else {
                // Example: after four failed results retryCount is 4, so a fifth failure takes the
                // else branch instead of retrying.
                if (retryCount < 4) {
                    retryCount++;
                    // Retries only this path, and that call clears localPaths again.
                    downloadFileRetry(arrayListOf(path))
                } else {
                    withContext(Dispatchers.Main) {
                        event.onDownloadStarted()
                    }

                }
            }
        }
    }

    override fun onProgress(
        path: String,
        step: Int,
        read: Long,
        length: Long,
        progress: Int
    ) {
        println(" onDownloading  progress")
        // Forwarded as received, without switching to the main thread.
        event.onDownloadProgress(read, length, progress)
    }

    fun uploadFile(context: Context, localPath: List<Pair<String, String>>) {
        scope.launch {
            WifiStatusObserver.instance.switchNetworkBinding(1)
            delay(400)
            withContext(Dispatchers.Main) {
                event.onDownloadFailed()
            }
            val hexFile =
                File(localPath.first().second)
            val api = AppService.instance
            api.closeDecode()
            api.record(false)
            api.deinitialization()
            // Poll until 100 is reported; a negative value means failure
            var currentPercent = (api.getDeinitialization().data as Number).toInt()
            while (currentPercent < 100) {
                Thread.sleep(300)
                if (currentPercent < 0) {
                    withContext(Dispatchers.Main) {
                        event.onUploadResult(false)
                    }

                    return@launch
                }
                currentPercent = (api.getDeinitialization().data as Number).toInt()
                if (currentPercent > 0 && currentPercent <= 100) {
                    withContext(Dispatchers.Main) {
                        event.onUploadProgress(
                            currentPercent.toLong(),
                            100, true
                        )
                    }
                }
            }


            val uploadResultPair =
                api.uploadFwFile(hexFile, object : NetProgressListener {
                    override fun onProgress(
                        bytesWritten: Long,
                        contentLength: Long,
                        done: Boolean
                    ) {
                        // Each progress callback launches its own main-thread coroutine, so
                        // reports are queued rather than delivered inline.
                        scope.launch(Dispatchers.Main) {
                            event.onUploadProgress(
                                bytesWritten,
                                contentLength,
                                done
                            )
                            println("uploadFile1  bytesWritten=$bytesWritten  contentLength=$contentLength  done=$done")
                        }
                    }

                })
            // The first element of the returned pair chooses between status polling and the
            // failure branch.
            if (uploadResultPair.first) {
                var currentPercent = 0
                withContext(Dispatchers.Main) {
                    event.onUploadFailed(123213, 123213, true)
                }

                var progressresult = api.getUploadStatus()

                currentPercent = (progressresult.data as Number).toInt()

                // Same polling as the deinitialization loop, but on getUploadStatus, reporting
                // each value from 1 to 100 through onUploadCompleted.
                while (currentPercent < 100) {
                    Thread.sleep(300)
                    if (currentPercent < 0) {
                        event.onUploadResult(false)

                        return@launch
                    }

                    currentPercent = (api.getUploadStatus().data as Number).toInt()
                    if (currentPercent > 0 && currentPercent <= 100) {
                        withContext(Dispatchers.Main) {
                            event.onUploadCompleted(
                                currentPercent.toLong(),
                                100, true
                            )
                        }
                    }
                }

                // Count down 30 seconds, one tick per second
                var second = 30
                // Each pass waits at least one second and tops up if the clock shows less elapsed.
                // It then reports the remaining count, so onRetry sees 29 down to 0 before success
                // is reported.
                while (second > 0) {
                    val start = System.currentTimeMillis()
                    delay(1000)
                    val elapsed = System.currentTimeMillis() - start
                    if (elapsed < 1000) {
                        delay(1000 - elapsed)
                    }
                    second--
                    withContext(Dispatchers.Main) {
                        event.onRetry(second)
                    }
                }
                withContext(Dispatchers.Main) {
                    event.onUploadResult(true)
                }
            } else {
                // Both callbacks run in one main-thread block.
                withContext(Dispatchers.Main) {
                    event.onUploadFailed(123213, 123213, false)
                    event.onUploadResult(false)
                }

            }
        }
    }


}
