/*
 * Downloads each URL with OkHttp into saveDirectory, writing a ".temp" file first and renaming it
 * to the requested name when the copy ends without error. startDownload records the call and file
 * name in mCalls and enqueues the call with this object as callback. onResponse or onFailure then
 * runs on OkHttp's threads and reports through the base class's notify methods. The dispatcher
 * allows one request at a time, so URLs download one after another. stopAll and reset clear
 * mCalls, and writeStream uses that to tell a cancelled transfer from a finished one.
 */
package com.branefen.aicar.link.download

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

open class OkHttpDownloader(private val saveDirectory: File):AbstractDownloader(),Callback {
    private val client = OkHttpClient.Builder().apply {
        val dispatcher = Dispatcher()
        dispatcher.maxRequests =1
        dispatcher(dispatcher)
    }.build()

    /**
     * Keyed by URL string; written by startDownload and stopAll and read on OkHttp's callback
     * threads. Lookups use the request URL's string form, so an entry is found only if that equals
     * the string given to startDownload.
     */
    private val mCalls: MutableMap<String,Pair<Call,String>> = ConcurrentHashMap()

    private val executor by lazy(mode = LazyThreadSafetyMode.NONE) {
        val threadSize = 3
        Executors.newFixedThreadPool(threadSize )
    }

    override fun startDownload(url: String, fileName: String) {
        val request = Request.Builder()
            .url(url)
            .build()
        val call = client.newCall(request)
        mCalls[url] = Pair(call,fileName)
        call.enqueue(this)

    }


    override fun reset() {
        super.reset()
        mCalls.clear()
        client.dispatcher().cancelAll()
    }

    override fun stopAll(){
        mCalls.clear()
        client.dispatcher().cancelAll()
    }


    /**
     * The canceled flag comes from the call itself; the result carries an empty path.
     */
    override fun onFailure(call: Call, e: IOException) {
        val url = call.request().url().toString()
        notifyComplete(url,"",canceled = call.isCanceled, exception = e)
        e.printStackTrace()
    }

    override fun onResponse(call: Call, response: Response) {
        val url = call.request().url().toString()
        var fileName = mCalls[url]?.second?:""
        if(fileName.isEmpty()){
            fileName =  File(url).name
        }
        // use closes the response and its body stream once writeStream returns, on every branch.
        response.use {
        if(response.isSuccessful){
            val body = response.body()
            if(body != null){
                val inputStream = body.byteStream()
                // The length is -1 when the server does not send it.
                val size = body.contentLength()
                writeStream(url,fileName,inputStream,size)
            }else{
                notifyComplete(url,"",canceled = false, exception = Exception("body == null"))
            }
        }else{
            notifyComplete(url,"",canceled = false, exception = Exception("response.isSuccessful == false"))
        }
        }
    }

    private fun tempFileFor(fileName:String) = File(saveDirectory,"$fileName.temp")
    /**
     * Moves the temp file into saveDirectory under its final name and returns that destination.
     */
    private fun renameFile(file: File,fileName: String):File{
        val dstFile = File(saveDirectory,fileName)
        file.renameTo(dstFile)
        return dstFile
    }

    private fun writeStream(url:String,fileName:String,inputStream: InputStream,size:Long){
        notifyStarted(url)
        var bufferedOutputStream: BufferedOutputStream? = null
        // A 512000-byte buffer is used, and progress is reported after each chunk is written.
        val buf = ByteArray(512000)
        var len = 0
        val file = tempFileFor(fileName)
        var localPath = ""
        var exception: Exception? = null
        try{
            // The first read happens before the output is opened, so if it throws, no stream
            // exists and only the delete below runs.
            len = inputStream.read(buf)
            bufferedOutputStream = BufferedOutputStream(FileOutputStream(file))
            var size2 = 0L
            while (len > 0) {
                size2 += len
                bufferedOutputStream.write(buf, 0, len)
                notifyProgress(url,size2,size )
                len = inputStream.read(buf)
            }
        }catch (e:Exception){
            exception = e
        }finally {
            try{
                bufferedOutputStream?.close()
            }catch (e:Exception){

            }
            // a call that is no longer tracked was cancelled
            val canceled = mCalls[url] == null
            // An error, including the IOException from cancelling mid-read, deletes the temp file.
            // A stream that ends normally is renamed even when canceled is true.
            if(exception == null){
                localPath = renameFile(file,fileName).absolutePath
            }else{
                file.delete()
            }
            notifyComplete(url,localPath,canceled = canceled, exception = exception)
        }
    }
}
