/*
 * Runs a firmware update from a non-cancelable dialog: a worker thread sends LyService commands,
 * polls batteryLevel every 300 ms until it reaches 100, posts the file as multipart data through
 * upload, then polls temperature until 100 to pick the result. Views change only inside View.post
 * blocks. upload reports onFinish(false, body) for HTTP 200 and onFinish(true, message) otherwise,
 * so show treats false as success.
 */
package com.branefen.aicar.link.download

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.branefen.aicar.R
import com.branefen.aicar.live.LyService
import com.branefen.commonres.util.ToastHelper
import com.tortetec.wifi.util.NetUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import kotlin.concurrent.thread

open class UploadDialog(context: Context, themeResId: Int) : AlertDialog(context, themeResId) {

    /**
     * Set by show and cleared on dismiss, so any result posted after the dialog closes is dropped
     * by the ?. calls.
     */
    private var listener: ResultListener? = null

    private lateinit var viewActionConfirm: TextView

    private lateinit var textProgress: TextView

    private lateinit var viewTitle: TextView

    private lateinit var viewProgress: ProgressBar

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_upload_fw, null)
        viewActionConfirm = root.findViewById(R.id.viewActionConfirm)
        textProgress = root.findViewById(R.id.textProgress)
        viewTitle = root.findViewById(R.id.viewDialogTitle)
        viewProgress = root.findViewById(R.id.viewProgress)

        setView(root)
        // With cancel disabled, the confirm view made visible after a result is the only way in
        // this class to dismiss the dialog.
        setCancelable(false)

        setOnDismissListener {
            this.listener = null
        }
    }

    interface ResultListener {

        fun onResult(result: Boolean)
    }

    fun show(localFilePath: String, mListener: ResultListener) {
        this.listener = mListener
        show()
        viewProgress.max = 100
        viewProgress.progress = 0
        textProgress.text = "0%"
        viewActionConfirm.visibility = View.INVISIBLE
        viewActionConfirm.setOnClickListener {
            dismiss()
        }
        // Everything below runs on a worker thread and blocks it through both polls and the
        // upload; views are touched only inside post blocks.
        thread {
            // 上传文件
            val file = File(localFilePath)
            LyService.getInstance().restartDevice()
            LyService.getInstance().statusOff
            LyService.getInstance().ejectCard()
            // 等待状态达到100后再上传
            var status = LyService.getInstance().batteryLevel
            // Polls every 300 ms until the reading reaches 100. A negative reading ends the thread
            // after posting a failed result and showing the confirm view.
            while (status.toInt() < 100) {
                // The sleep comes before the negative check, so a negative reading taken below
                // fails only after another 300 ms; a first reading of 100 skips the loop and
                // leaves the bar at 0.
                Thread.sleep(300)
                if (status.toInt() < 0) {
                    viewActionConfirm.post {
                        viewTitle.setText(R.string.text_fw_update_failed)
                        viewActionConfirm.visibility = View.VISIBLE
                        listener?.onResult(false)
                    }
                    return@thread
                }
                status = LyService.getInstance().batteryLevel
                // Readings of 0 are not posted, so the bar keeps its last shown value until a
                // value from 1 to 100 arrives.
                if (status > 0 && status <= 100) {
                    viewActionConfirm.post {
                        // status is a captured var, so this block shows whatever value status
                        // holds when the UI thread runs it, which may be newer than the one
                        // checked.
                        viewProgress.progress = status
                        textProgress.text = "$status%"
                    }
                }
            }
            upload(
                Pair(file, file.name), object : DownloadStateListener {
                    override fun onProgress(progress: Long, fileTotal: Long, support: Boolean) {
                        viewActionConfirm.post {
                            // For example 4096 of 10000 bytes gives 40.96, so the bar shows 40 and
                            // the text shows 40.96 with no percent sign, unlike the polling
                            // phases.
                            var jd = (progress.toDouble() / fileTotal.toDouble()) * 100

                            viewProgress.progress = jd.toInt()
                            textProgress.text = BigDecimal(jd).setScale(2, RoundingMode.HALF_UP).toString()
                        }
                    }

                    override fun onFinish(success: Boolean, result: String) {
                        // false here means the HTTP request returned 200, which is why this branch
                        // announces upload success and moves on to the second poll.
                        if (!success) {
                            viewTitle.post {
                                ToastHelper.showShortText("上传文件成功")
                                viewTitle.setText(R.string.text_is_update_not_close)
                            }

                            //读取升级状态
                            var uploadStatus = LyService.getInstance().temperature
                            while (uploadStatus.toInt() < 100) {
                                Thread.sleep(300)
                                // Leaving the loop here posts a failed result and shows the
                                // confirm view.
                                if (uploadStatus.toInt() < 0) {
                                    break
                                }
                                uploadStatus = LyService.getInstance().temperature
                                if (uploadStatus in 1..100) {
                                    viewActionConfirm.post {
                                        // uploadStatus is captured by reference like status above,
                                        // so the displayed value is read when the block runs.
                                        viewProgress.progress = uploadStatus
                                        textProgress.text = "$uploadStatus%"
                                    }
                                }
                            }
                            viewActionConfirm.post {
                                // The loop only ends at 100 or more or through the break on a
                                // negative reading, so any value below 100 here is that negative
                                // reading.
                                if (uploadStatus.toInt() < 100) {
                                    // 升级失败
                                    viewTitle.setText(R.string.text_fw_update_failed)
                                    listener?.onResult(false)
                                    ToastHelper.showShortText("执行升级失败 state=$uploadStatus")
                                } else {
                                    viewTitle.setText(R.string.text_fw_update_complete)
                                    listener?.onResult(true)
                                }
                                viewActionConfirm.visibility = View.VISIBLE
                            }


                        } else {
                            // Reached for a non-200 response or any exception in upload; result
                            // carries the status line or the exception text.
                            viewActionConfirm.post {
                                viewTitle.setText(R.string.text_fw_update_failed)
                                viewActionConfirm.visibility = View.VISIBLE
                                listener?.onResult(false)
                                ToastHelper.showShortText("上传文件失败  $result")
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Builds a multipart/form-data request by hand: a header part naming the file, the file bytes,
     * and a closing boundary, with Content-Length as their byte total. Callbacks run on the
     * calling thread.
     */
    fun upload(files: Pair<File, String>, listener: DownloadStateListener) {
        //待上传的文件
        val file = files.first
        //文件名
        val fileName = file.name
        //其他信息，没用到
        val params = HashMap<String, String>()
        //分割线
        val boundary =
            "---------WebKitFormBoundary" + SimpleDateFormat("SSSssmmHHddMMyyyy").format(
                Date()
            )
        //表单头
        val builder = StringBuilder()
        //拼表单中的其他信息，用于键值对的上传
        if (!params.isEmpty()) {
            for (key in params.keys) {
                builder.append("--$boundary\r\n")
                    .append("Content-Disposition: form-data; name=\"$key\"\r\n")
                    .append("\r\n")
                    .append(params[key] + "\r\n")
            }
        }
        //拼表单文件信息
        builder
            .append("--$boundary\r\n")
            .append(
                "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
            )
            .append("Content-Type: application/octet-stream\r\n")
            .append("\r\n")
        // Declared outside try so finally can close whatever was opened; any still null were never
        // reached.
        var outputStream: OutputStream? = null
        var inputStream: InputStream? = null
        var reader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        var conn: HttpURLConnection? = null
        try {
            //指定编码
            val header = builder.toString().toByteArray(charset("UTF-8"))
            val foot = "\r\n--$boundary--\r\n".toByteArray(charset("UTF-8"))
            //上传地址
            val url = URL("http://${NetUtils.getHost()}/?custom=1&cmd=5001")
            // File.length returns 0 for a missing file; the later FileInputStream then throws and
            // the catch reports the failure.
            val fileLength = file.length() //文件总长度
            println("上传文件： $url")
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            //设置上传文件的大小
            conn.setRequestProperty(
                "Content-Length",
                (header.size + fileLength + foot.size).toString()
            )
            //允许写入输出流
            conn.doOutput = true
            // doOutput is set first because HttpURLConnection refuses to hand out an output stream
            // otherwise.
            outputStream = conn.outputStream
            inputStream = FileInputStream(file)
            //先上传表单头
            outputStream.write(header)
            // 文件内容
            var progress: Long = 0
            // If each read fills the buffer, a 10000-byte file yields progress of 4096, 8192 and
            // then 10000; an empty file never calls onProgress.
            val buffer = ByteArray(1024 * 4)
            var n: Int
            //边读边写
            while (inputStream.read(buffer).also { n = it } != -1) {

                outputStream.write(buffer, 0, n)

                // 记录进度
                progress += n

                // 回传进度
                println("progress   $progress   fileLength=$fileLength")
                listener.onProgress(progress, fileLength, true)
            }
            // 文件内容结尾
            outputStream.write(foot)
            // 获取响应的状态码 此时上面的所有操作才算真正进行提交
            if (conn.responseCode != 200) {
                val retMsg: String = conn.responseMessage
                println("网络上传失败:" + conn.responseCode + "   message=" + retMsg)
                listener.onFinish(
                    true,
                    "网络上传失败:" + conn.responseCode + "-" + retMsg
                )
                // Returning here still runs finally, which closes the streams and disconnects.
                return
            }
            //获取传回的数据
            reader = InputStreamReader(conn.inputStream, "UTF-8")
            bufferedReader = BufferedReader(reader)
            val resultBuffer = StringBuilder()
            var tempLine: String?
            while (bufferedReader.readLine().also { tempLine = it } != null) {
                resultBuffer.append(tempLine)
            }
            println("识别结果:$resultBuffer")
            listener.onFinish(false, resultBuffer.toString())
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            println("网络上传失败:$e")
            listener.onFinish(true, e.toString())
        } finally {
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
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            conn?.disconnect()
        }
    }
}
