/*
 * Appends timestamped lines to text files in the app's cache directory and can show one of them in
 * a dialog. The write methods run on the caller's thread and create the file on first use.
 * scheduleLogDisplay reads the file on a pooled background thread, then posts to the main looper
 * to build an AlertDialog whose negative button deletes that file. When displaying, an empty tag
 * selects Log.txt and any other tag selects Log_<tag>.txt, the name writeTaggedLog builds.
 */
package com.branefen.aicar.live

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import com.branefen.aicar.app.AiCarApplication
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.concurrent.ScheduledThreadPoolExecutor

object AppLogger {
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val executor = ScheduledThreadPoolExecutor(3)

    fun writeLog(msg: String) {
        val file = File(AiCarApplication.getInstance().cacheDir, "Log.txt")
        if (!file.exists()) {
            file.createNewFile()
        }

        // Each entry is the timestamp, two spaces, the message and a CRLF, so each message gets
        // its own line unless it contains line breaks itself.
        val result = dateFormat.format(System.currentTimeMillis()) + "  " + msg + "\r\n"
        // appendText adds to the end of the file, so earlier messages are kept.
        file.appendText(result, Charset.defaultCharset())
    }

    fun writeTaggedLog(msg: String, tag: String) {
        // The tag is part of the file name, so each tag has its own file; an empty tag here gives
        // Log_.txt, not Log.txt.
        val file = File(AiCarApplication.getInstance().cacheDir, "Log_" + tag + ".txt")
        if (!file.exists()) {
            file.createNewFile()
        }

        val result = dateFormat.format(System.currentTimeMillis()) + "  " + msg + "\r\n"
        file.appendText(result, Charset.defaultCharset())
    }

    fun scheduleLogDisplay(context: Context, tag: String) {
        // Reading happens off the calling thread, which may be the UI thread.
        executor.execute(Runnable { loadLogAndDisplay(context, tag) })
    }

    private fun loadLogAndDisplay(context: Context, tag: String) {
        val resultBuilder = StringBuilder()
        try {
            val filePath = context.cacheDir.absolutePath
            val fileName = if (tag.isEmpty()) "Log.txt" else "Log_" + tag + ".txt"
            val file = File(filePath, fileName)
            if (file.exists()) {
                val `is` = FileInputStream(file)
                val br = BufferedReader(InputStreamReader(`is`, "UTF-8"))
                var line: String?
                while ((br.readLine().also { line = it }) != null) {
                    // readLine strips the line endings, and each line is preceded by the platform
                    // separator, so the text shown begins with an empty line.
                    resultBuilder.append(System.lineSeparator() + line)
                }
                br.close()
            }
        } catch (e: Exception) {
            // A missing file or a failed read leaves the builder empty or partial, and the dialog
            // is still shown.
            e.printStackTrace()
        }

        // Views and dialogs must be built on the main thread, so the dialog step is handed to the
        // main looper.
        Handler(Looper.getMainLooper()).post(Runnable {
            showLogDialog(context, resultBuilder, tag)
        })
    }

    private fun showLogDialog(context: Context, result: StringBuilder, tag: String) {
        val containerView = FrameLayout(context)
        containerView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        val scrollView = NestedScrollView(context)
        scrollView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        val logTextView = TextView(context)
        logTextView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        scrollView.addView(logTextView)
        containerView.addView(scrollView)

        logTextView.text = result.toString()

        // The positive button has an empty handler because AlertDialog dismisses itself after
        // either button. The negative one deletes the file but leaves the loaded text unchanged.
        AlertDialog.Builder(context).setView(containerView)
            .setPositiveButton("关闭") { dialog: DialogInterface?, which: Int -> }
            .setNegativeButton("清除") { dialog: DialogInterface?, which: Int ->
                val filePath = context.cacheDir.absolutePath
                val fileName = if (tag.isEmpty()) "Log.txt" else "Log_" + tag + ".txt"
                val file = File(filePath, fileName)
                if (file.exists()) {
                    file.delete()
                }
            }
            .show()
    }
}
