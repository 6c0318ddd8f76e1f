/*
 * Wraps HTTP traffic with a device and a firmware server in one lazily created singleton. Most
 * device commands go through asyncSendCommandWith, which builds a "custom=1&cmd=N" query for the
 * host from NetUtils, awaits the shared ApiClient and hands the body to a converter; the wrappers
 * then read the XML "Status" tag. Failures are folded into ApiResult values, using code -1 or
 * errorMsg, instead of being thrown. Firmware upload skips ApiClient and writes a hand-built
 * multipart body over HttpURLConnection on the IO dispatcher, reporting progress per chunk.
 */
package com.branefen.aicar.ly.net

import com.blankj.utilcode.util.GsonUtils
import com.tortetec.wifi.util.NetUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppService private constructor() {

    companion object {
        /**
         * The SYNCHRONIZED lazy lets concurrent first callers share the single instance, which is
         * created under a lock on first access.
         */
        val instance: AppService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AppService()
        }

    }

    /**
     * One client serves every request this service makes.
     */
    private val client = ApiClient()

    /**
     * The target URL can be overridden with the net.check.url system property. Any exception
     * becomes code -1 with empty data, so callers check the code rather than catch.
     */
    suspend fun testNet2(): ApiResult<String> {
        try {
            return client.getTestAsync(System.getProperty("net.check.url", "https://www.baidu.com"), converter = ApiClient.StringConverter()).await()
        } catch (e: Exception) {
            return ApiResult(-1, data = "")
        }
    }

    suspend fun checkFwVersion(proType: String?): ApiResult<CheckFwResultWrapper> {
        val r = try {
            // A null proType is interpolated as the text "null", giving "ProType=null".
            client.getAsync(System.getProperty("firmware.url", "http://firmware.example:10012/fireware-update/"), "UserId=admin&ProType=$proType", GsonResponseParser(CheckFwResultWrapper::class.java)).await()
        } catch (e: Exception) {
            e.printStackTrace()
            ApiResult(-1, data = CheckFwResultWrapper())
        }
        // A response whose body did not parse to data is also reported as -1, so callers always
        // receive a non-null wrapper.
        if (r.data == null) {
            return ApiResult(-1, data = CheckFwResultWrapper())
        }
        return r
    }

    suspend fun <T> asyncSendCommandWith(cmd: Any, par: Any? = null, str: Any? = null, type: Any? = null, converter: ApiClient.Converter<T>): ApiResult<T> {
        // At most one extra argument is sent, picked in order par, str, type; for example par=1
        // with str="a" yields only "&par=1".
        val p = when {
            par != null -> "&par=${par}"
            str != null -> "&str=${str}"
            type != null -> "&type=${type}"
            else -> ""
        }
        try {
            return client.getAsync("http://${NetUtils.getHost()}/", "custom=1&cmd=${cmd}$p", converter).await()
        } catch (e: Exception) {
            e.printStackTrace()
            // The error text goes into errorMsg and data is the converter's result for an empty
            // body, so wrappers still get an object to read.
            return ApiResult(errorMsg = e.toString(), data =  converter.convert(""))
        }
    }

    suspend fun record(record: Boolean): ApiResult<Boolean> {
        val r = asyncSendCommandWith(2001, if (record) 1 else 0, converter = XmlResponseConverter())
        // The result code is 0 whatever the device answered; only a Status of "0" maps to true,
        // and a null data value throws here.
        return ApiResult(0, data = r.data!!.getTagValue("Status") == "0")
    }

    suspend fun closeDecode(): ApiResult<Boolean> {
        val r = asyncSendCommandWith(2106, converter = XmlResponseConverter())
        return ApiResult(0, data = r.data!!.getTagValue("Status") == "0")
    }

    suspend fun deinitialization(): ApiResult<Boolean> {
        val r = asyncSendCommandWith(5003, converter = XmlResponseConverter())
        return ApiResult(0, data = r.data!!.getTagValue("Status") == "0")
    }

    suspend fun getDeinitialization(): ApiResult<Int> {
        val r = asyncSendCommandWith(5004, converter = XmlResponseConverter())
        val status = r.data!!.getTagValue("Status")
        // A missing or non-numeric Status becomes -1, so -1 cannot be told apart from a device
        // reply of -1.
        return ApiResult(0, data = status.toIntOrNull() ?: -1)
    }

    suspend fun getUploadStatus(): ApiResult<Int> {
        val r = asyncSendCommandWith(5002, converter = XmlResponseConverter())
        val status = r.data!!.getTagValue("Status")
        return ApiResult(0, data = status.toIntOrNull() ?: -1)
    }

    suspend fun uploadFwFile(uploadFile: File, callback: NetProgressListener): Pair<Boolean, String> {
        // Each path through the try and catch below completes this deferred once, and the value is
        // read after the IO block ends.
        val result = CompletableDeferred<Pair<Boolean, String>>()
        withContext(Dispatchers.IO) {
            val fileName = uploadFile.name
            val params: MutableMap<String, String> = HashMap()
            // The pattern SSSssmmHHddMMyyyy gives 17 digits, so the boundary is 44 characters and
            // differs from call to call.
            val BOUNDARY = "---------WebKitFormBoundary" + SimpleDateFormat("SSSssmmHHddMMyyyy").format(Date()) //边界标识

            val stringBuilder = java.lang.StringBuilder()
            // Each entry becomes its own form-data part placed before the file part.
            if (!params.isEmpty()) {
                for (key in params.keys) {
                    stringBuilder.append("--$BOUNDARY" + "\r\n")
                    stringBuilder.append("Content-Disposition: form-data; name=\"$key\"" + "\r\n")
                    stringBuilder.append("\r\n")
                    stringBuilder.append(params[key] + "\r\n")
                }
            }

            // 组装文件信息
            stringBuilder.append("--" + BOUNDARY + "\r\n")
            stringBuilder.append("Content-Disposition: form-data; name=\"file\"; filename=\"$fileName\"" + "\r\n")
            stringBuilder.append("Content-Type: application/octet-stream" + "\r\n")
            stringBuilder.append("\r\n")
            var os: OutputStream? = null
            var reader: InputStreamReader? = null
            var `is`: FileInputStream? = null
            var bufferedReader: BufferedReader? = null
            var conn: HttpURLConnection? = null
            try {
                // The part header is encoded up front so its exact byte count can go into
                // Content-Length.
                val preFileBuffer: ByteArray = stringBuilder.toString().toByteArray(charset("UTF-8"))
                // With the 44-character boundary, the closing part "\r\n--" + boundary + "--\r\n"
                // is 52 bytes.
                val endBuffer: ByteArray = ("\r\n" + "--" + BOUNDARY + "--\r\n").toByteArray(charset("UTF-8"))
                val url = URL("http://${NetUtils.getHost()}/?custom=1&cmd=5001")
                var fileLength = uploadFile.length()

                println("上传文件： $url")
                conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$BOUNDARY")
                // The declared length must equal the prefix bytes, the file size and the closing
                // part added together, or the server can cut the body short or wait for more.
                conn.setRequestProperty("Content-Length", (preFileBuffer.size + fileLength + endBuffer.size).toString())
                conn.doOutput = true
                os = conn.outputStream
                `is` = FileInputStream(uploadFile)
                os.write(preFileBuffer)
                val bytes = ByteArray(4096)
                var len = -1
                var currentLength: Long = 0
                // The file is copied in 4096-byte chunks with a running total; a 10000-byte file
                // reports progress at 4096, 8192 and 10000.
                while (`is`.read(bytes).also { len = it } != -1) {
                    os.write(bytes, 0, len)
                    currentLength += len.toLong()
                    println("progress   ${currentLength}   fileLength=$fileLength")
                    callback.onProgress(currentLength, fileLength, true)
                }
                os.write(endBuffer)

                // Reading responseCode sends the request and waits for the reply; any status other
                // than 200 is returned as false with code and message.
                if (conn.responseCode != 200) {
                    println("网络上传失败:${conn.responseCode}   message=${conn.responseMessage}")
                    result.complete(false to "网络上传失败:${conn.responseCode}-${conn.responseMessage}")
                } else {
                    reader = InputStreamReader(conn.inputStream, "UTF-8")
                    bufferedReader = BufferedReader(reader)
                    val buffer = StringBuilder()
                    var bufferStr: String? = null
                    // readLine strips line breaks, so a multi-line reply comes back joined into
                    // one string.
                    while (bufferedReader.readLine().also { bufferStr = it } != null) {
                        buffer.append(bufferStr)
                    }
                    val respond = buffer.toString()
                    println("识别结果:$respond")
                    result.complete(true to respond)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                result.complete(false to "error = $e")
                println("网络上传失败:$e")
            } finally {
                // Each close has its own try, so a failure on one stream still lets the others
                // close and the connection disconnect.
                try {
                    bufferedReader?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    reader?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    os?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    `is`?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                if (conn != null) {
                    conn.disconnect()
                }
            }
        }
        // The deferred is already complete here, so this only delivers the result on the Main
        // dispatcher.
        return withContext(Dispatchers.Main) {
            result.await()
        }
    }

    /**
     * When JSON parsing fails, a fresh instance from the no-argument constructor is returned
     * instead. A type without an accessible no-argument constructor makes convert throw.
     */
    class GsonResponseParser<T>(private val classOfT: Class<T>) : ApiClient.Converter<T> {
        override fun convert(str: String?): T {
            try {
                return GsonUtils.fromJson(str, classOfT)
            } catch (e: Exception) {
                return classOfT.newInstance()
            }
        }
    }
}
