/*
 * Runs one HTTP GET into a side file named by getLocalPath, then renames it onto filePath once the
 * whole body has been read. run does the work on the calling thread: it may ask for a byte range
 * after what the side file holds, streams into that file and reports each change of percent to the
 * listener. cancel only sets a flag, checked before start and between reads, so a cancelled task
 * stops at the next buffer without calling onFinish.
 */
package com.branefen.libnet.file.task;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libnet.file.manager.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One file fetched from a DVR's HTTP server to the phone, run by DownloadManager on its worker thread. The
 * local path is the task's key; the listener hears start, progress (percent), the end and errors on that
 * thread. With resume, a partial file left by an earlier try is continued.
 */
public class DownloadTask implements Runnable {

    private final String filePath;
    private final String url;
    private final boolean resume;
    private volatile DownloadManager.DownloadListener listener;
    private volatile boolean cancelled;
    /**
     * The last percent reported; it starts at 0, so a 0 percent never triggers onProgress.
     */
    private volatile int progress;

    public DownloadTask(String filePath, DownloadManager.DownloadListener listener, String url) {
        this(filePath, listener, url, false);
    }

    public DownloadTask(String filePath, DownloadManager.DownloadListener listener, String url, boolean resume) {
        this.filePath = filePath;
        this.listener = listener;
        this.url = url;
        this.resume = resume;
    }

    public String getKey() {
        return filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The file being written until the download is whole, when it becomes the file path. */
    public String getLocalPath() {
        return filePath + ".part";
    }

    public int getProgress() {
        return progress;
    }

    public void setListener(DownloadManager.DownloadListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) return;
        File file = new File(filePath);
        File part = new File(getLocalPath());
        listener.onStart(this);
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            // Only with resume does the side file's current size count as bytes already fetched;
            // otherwise the download starts over.
            long done = resume ? part.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Example: a side file of 4000 bytes sends Range: bytes=4000-.
            if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new java.io.IOException("HTTP " + code);
            }
            // A 200 means the server sent the whole file despite the range, so the count restarts
            // at 0 and the stream below overwrites instead of appending.
            if (code == HttpURLConnection.HTTP_OK) done = 0;
            // With a 206 of 6000 bytes after those 4000, total is 10000; after 1000 more bytes
            // done is 5000 and 50 is reported.
            long total = done + connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part, done > 0)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while (!cancelled && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != progress) {
                        progress = percent;
                        listener.onProgress(this, percent);
                    }
                }
            }
            if (cancelled) return;
            // onFinish gets false when the rename fails, and the side file stays in place.
            boolean ok = part.renameTo(file);
            listener.onFinish(this, ok);
        } catch (Exception e) {
            LogUtils.i("DownloadTask", "download " + url + " failed: " + e);
            // Without resume the side file is removed; with resume it is kept for a later try to
            // continue.
            if (!resume) part.delete();
            listener.onError(this);
            listener.onFinish(this, false);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
