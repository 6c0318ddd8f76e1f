/*
 * Hands a lottie resource to a callback as an InputStream. A "file:" url is opened from its path
 * on disk; any other url is fetched synchronously with one shared OkHttp client. Any exception,
 * including one thrown by onSuccess itself, reaches onFailure as its toString text, so a callback
 * can be told of success and then of failure.
 */
package com.mpaas.mobile.beehive.lottie.util;

import android.net.Uri;

import com.mpaas.cdp.api.MCdpApi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a lottie resource: a local file ("file:" url, or a cached django file) or a download.
 * Runs on the calling thread.
 */
public class DownloadHelper {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface DownloadCallback {
        void onSuccess(InputStream inputStream) throws IOException;

        void onFailure(String errorMsg);
    }

    /**
     * The name under which a django file is cached.
     */
    public static String getCacheKey(String djangoId) {
        // A djangoId of "abc" gives "lottie_django_abc", the file name getCacheFile places in the
        // app's cache directory.
        return "lottie_django_" + djangoId;
    }

    public static File getCacheFile(String djangoId) {
        return new File(MCdpApi.API.api().getApplicationContext().getCacheDir(), getCacheKey(djangoId));
    }

    public static void download(String url, DownloadCallback callback) {
        try {
            if (url.startsWith("file:")) {
                // The file stream is closed as soon as onSuccess returns, so the callback has to
                // read it before returning.
                try (InputStream in = new FileInputStream(Uri.parse(url).getPath())) {
                    callback.onSuccess(in);
                }
                return;
            }
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                // A non-2xx status or a missing body is reported as "http <code> <url>" and
                // onSuccess is not called.
                if (!response.isSuccessful() || response.body() == null) {
                    callback.onFailure("http " + response.code() + " " + url);
                    return;
                }
                // The body is read fully into memory first, so the stream handed over stays
                // readable after the response is closed by the try-with-resources.
                callback.onSuccess(new ByteArrayInputStream(response.body().bytes()));
            }
        } catch (Exception e) {
            callback.onFailure(e.toString());
        }
    }
}
