package com.branefen.libnet.http;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.http.listener.HttpResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain GETs to the socket DVR's HTTP server (the connected DVR's host, ConnectManager's port), one at a time
 * off the caller's thread; the listener gets the body, or null when the request failed.
 */
public class HttpClient2 {

    private static final HttpClient2 INSTANCE = new HttpClient2();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static HttpClient2 getInstance() {
        return INSTANCE;
    }

    /**
     * path: the DVR's folder or page, e.g. "/lock".
     */
    public void request(String path, HttpResponseListener listener) {
        worker.execute(() -> listener.onHttpResponse(get("http://" + ConnectManager.deviceName + ":" + ConnectManager.port + path)));
    }

    /**
     * The DVR's status page: key=value lines such as "CarDvr.Status.Serialno=...".
     */
    public void queryStatus(HttpResponseListener listener) {
        request("/status", listener);
    }

    private static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            LogUtils.i("HttpClient2", url + ": " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
