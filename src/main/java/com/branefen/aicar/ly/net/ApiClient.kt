/*
 * Wraps OkHttp for asynchronous GET requests whose outcome arrives as a coroutine Deferred
 * carrying an ApiResult. getAsync and getTestAsync add an optional query string to the URL.
 * getAsync sends the request on the longer-timeout client and getTestAsync on the 3-second client,
 * both through enqueueCall. enqueueCall completes a CompletableDeferred from the OkHttp callback,
 * and cancelling that deferred cancels the HTTP call. When sequential is true, the main client's
 * dispatcher runs one request at a time.
 */
package com.branefen.aicar.ly.net

import android.util.Log
import com.branefen.aicar.live.AppLogger
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * 适用于车机的 okhttp 封装
 */
open class ApiClient(private val sequential: Boolean = false) {

    /**
     * Used by getAsync, with 15 s connect and 10 s read and write timeouts; it logs full traffic
     * through logHttp to logcat and to the tagged "ota" log.
     */
    private val client: OkHttpClient
    /**
     * Used by getTestAsync, with 3 s timeouts and logcat-only logging; the sequential flag does
     * not limit it.
     */
    private val fastClient:OkHttpClient
    private val serialClient:OkHttpClient

    /**
     * enqueueCall calls convert with an empty string for every request to build the default data,
     * so each implementation must accept "".
     */
    interface Converter<T> {
        fun convert(s: String?): T
    }

    init {
        val builder = OkHttpClient.Builder()
        builder.apply {
            connectTimeout(15, TimeUnit.SECONDS)
            writeTimeout(10, TimeUnit.SECONDS)
            readTimeout(10, TimeUnit.SECONDS)

            //  网络拦截器
            val logger = HttpLoggingInterceptor {
                logHttp(it)
            }
            // BODY logs headers and bodies of each request and response, so large payloads are
            // written out in full.
            logger.level = HttpLoggingInterceptor.Level.BODY
            addNetworkInterceptor(logger)
        }
        if (sequential) {
            // With maxRequests = 1, later calls wait in the dispatcher queue until the running
            // call finishes.
            builder.dispatcher(Dispatcher().apply { maxRequests = 1 })
        }
        client = builder.build()

        val fastBuilder = OkHttpClient.Builder()
        fastBuilder.apply {
            connectTimeout(3, TimeUnit.SECONDS)
            writeTimeout(3, TimeUnit.SECONDS)
            readTimeout(3, TimeUnit.SECONDS)

            //  网络拦截器
            val logger = HttpLoggingInterceptor {
                logHttpPlain(it)
            }
            logger.level = HttpLoggingInterceptor.Level.BODY
            addNetworkInterceptor(logger)
        }
        fastClient = fastBuilder.build()

        val serialBuilder = OkHttpClient.Builder()
        if (sequential) {
            serialClient = serialBuilder.apply {
                dispatcher(Dispatcher().apply { maxRequests = 1 })
            }.build()
        } else {
            serialClient = serialBuilder.build()
        }
    }

    fun <T> getAsync(url: String, s: String?, converter: Converter<T>): Deferred<ApiResult<T>> {
        var urlString = url
        if (!s.isNullOrEmpty()) {
            if (!url.contains("?")) {
                urlString += "?"
            }
            urlString += s
        }
        return enqueueCall(client.newCall(Request.Builder().url(urlString).build()), converter)
    }

    fun <T> getTestAsync(url: String, s: String? = null, converter: Converter<T>): Deferred<ApiResult<T>> {
        var urlString = url
        if (!s.isNullOrEmpty()) {
            if (!url.contains("?")) {
                urlString += "?"
            }
            urlString += s
        }
        return enqueueCall(fastClient.newCall(Request.Builder().url(urlString).build()), converter)
    }

    private fun <T> enqueueCall(call: Call, converter: Converter<T>): Deferred<ApiResult<T>> {
        val deferred = CompletableDeferred<ApiResult<T>>()
        // Only a cancellation of the deferred reaches the HTTP call; normal completion from the
        // callback leaves it alone.
        deferred.invokeOnCompletion {
            if (deferred.isCancelled) call.cancel()
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A network failure gives resultCode -1, the exception text as errorMsg and data
                // from convert("").
                val apiResult = ApiResult(data= converter.convert(""))
                apiResult.resultCode = -1
                apiResult.errorMsg = e.toString()
                apiResult.bodyString = ""
                deferred.complete(apiResult)
            }

            override fun onResponse(call: Call, response: Response) {
                val apiResult = ApiResult(data= converter.convert(""))
                try {
                    // A 2xx response sets resultCode 0, or -1 when the body is empty, while data
                    // still holds whatever the converter makes of the body.
                    if (response.isSuccessful) {
                        apiResult.resultCode = 0
                        val bodyString = response.body()?.string() ?: ""
                        if (bodyString.isEmpty()) {
                            apiResult.resultCode = -1
                        }
                        apiResult.data = converter.convert(bodyString)
                    } else {
                        // A non-2xx response keeps the HTTP status as resultCode and the raw body
                        // in bodyString; data stays as convert("").
                        apiResult.resultCode = response.code()
                        apiResult.errorMsg = response.message()
                        apiResult.bodyString = response.body()?.string() ?: ""
                    }
                } catch (e: IOException) {
                    apiResult.resultCode = -1
                    apiResult.errorMsg = e.toString()
                    apiResult.bodyString = ""
                }
                deferred.complete(apiResult)
            }
        })
        return deferred
    }

    /**
     * Passes the body through unchanged and turns null into "".
     */
    class StringConverter : Converter<String> {
        override fun convert(s: String?): String {
            return s ?: ""
        }
    }

    companion object {
        /**
         * logHttp writes to both logcat and AppLogger under the "ota" tag, while logHttpPlain
         * writes to logcat only.
         */
        private fun logHttp(s: String) {
            Log.d("httpProtocol->", "$s")
            AppLogger.writeTaggedLog("httpProtocol->" + " " + s, "ota")

        }
        private fun logHttpPlain(s: String) {
            Log.d("httpProtocol->", "$s")

        }
    }
}
