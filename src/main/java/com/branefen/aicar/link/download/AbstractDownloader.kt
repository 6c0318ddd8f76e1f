/*
 * Tracks download URLs and passes their start, progress and completion events to registered
 * callbacks. Subclasses implement startDownload and stopAll. enqueue records a URL and hands it to
 * startDownload, and the subclass reports back through notifyStarted, notifyProgress and
 * notifyComplete, which may be called from worker threads. Every listener call is posted through
 * the handler, so it runs later on that Handler's looper thread. The started URL's index and the
 * last reported percentage are state shared between these calls.
 */
package com.branefen.aicar.link.download

import android.os.Handler
import kotlin.math.roundToInt

abstract class AbstractDownloader{

    private val listeners = mutableListOf<DownloadCallback>()
    /**
     * Holds every URL enqueued since the last reset or cancel. Entries are not removed on
     * completion, so enqueuing the same URL again is ignored and pendingCount includes finished
     * downloads.
     */
    private val mQueue = mutableSetOf<String>()
    /**
     * Holds the URLs whose completion has not yet been reported; its size reaches onResult as the
     * count still running.
     */
    private val mRunning = mutableSetOf<String>()
    var queued:Int = 0
        private set

    private var  progress:Int = 0

    /**
     * index is the position in mQueue of the most recently started URL, set on the handler thread
     * and reused by later progress and completion events. last is the last percentage posted, and
     * -1 forces the next progress event to be posted.
     */
    private var index = -1
    private var last = -1

    val pendingCount:Int
        get() = mQueue.size

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the downloader, so
     * that thread needs a looper.
     */
    private val handler = Handler()

    fun addListener(listener: DownloadCallback){
        listeners.add(listener)
    }

    fun removeListener(listener: DownloadCallback){
        listeners.remove(listener)
    }

    open fun reset(){
        mQueue.clear()
        mRunning.clear()
        listeners.clear()
    }

    fun enqueue(url:String,fileName:String){
        println("====================add Work:${mQueue.joinToString()} ,${mQueue.contains(url) }")
        if(mQueue.contains(url)){
            return
        }
        mQueue.add(url)
        mRunning.add(url)
        startDownload(url,fileName)
    }
    /**
     * Each pending URL is reported as canceled with an empty path. The posted onResult calls run
     * after the clear below, so they see 0 running.
     */
    fun cancelAll2(){
        mQueue.forEach {
            notifyComplete(it,"",canceled = true)
        }
        mQueue.clear()
        mRunning.clear()
        println("====================add Work:clear")
        stopAll()
    }
    abstract fun startDownload(url: String,fileName: String)

    abstract fun stopAll()

    fun notifyStarted(url:String){
        //写入开始的时候可能会延迟一段时间，在开始的时候将百分比归零
        last = -1

        handler.post {
            notifyStartedMain(url)
        }
    }

    private fun notifyStartedMain(url:String){
        // This is -1 if the URL was cleared by reset or cancel before the posted task ran.
        index = mQueue.indexOf(url)
        listeners.forEach {
            it.onStatusChanged(url,index)
        }
    }


    fun notifyComplete(url:String, localPath:String, canceled:Boolean = false, exception: Exception? = null){
        mRunning.remove(url)
        handler.post {
            notifyCompleteMain(url ,localPath, canceled, exception)
        }
    }

    private fun notifyCompleteMain(url:String, localPath:String, canceled:Boolean , exception: Exception?){
        listeners.forEach {
            it.onResult(url,localPath,index, canceled, exception, mRunning.size)
        }

    }

    fun notifyProgress(url: String,progress:Long,total:Long){
        if (total == 0L) return
        // For example, 512000 of 1024000 bytes gives 50. A post happens only when the rounded
        // percent changes, so there are at most about 101 posts per download.
        val current = (100f * progress/total).roundToInt()
        this.progress = current
        if(current != last){
            last = current
            // the index is taken now, not when the posted task runs
            val currentIndex = index
            handler.post {
                notifyProgressMain(url,currentIndex,progress,total,current)
            }
        }

    }

    private fun notifyProgressMain(url: String,index:Int,progress:Long,total: Long,current:Int){
        listeners.forEach {
            it.onProgress(url,index,progress,total ,current)
        }
    }

}
