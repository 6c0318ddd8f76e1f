/*
 * Runs HTTP GET requests one at a time on a single background HandlerThread owned by a lazily
 * built singleton. Each requestHttp call posts a task to that thread's Handler. The task opens the
 * connection, applies any headers and timeouts, reads the whole body into one string and passes it
 * to the listener, or passes null on failure. The listener therefore runs on the work thread, in
 * posting order. After destroy() quits the thread, posted requests never run until create() starts
 * a new one.
 */
package com.branefen.mstar.http;

import android.os.Handler;
import android.os.HandlerThread;

import com.blankj.utilcode.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Scanner;
import java.util.Set;

public class HttpRequestManager {
    private static final String TAG = "WiFiDVR_HttpReqManager";
    private static HttpRequestManager sInstance;
    private static boolean sDestroyed;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    
    private static class Holder {
    	/**
    	 * The JVM builds this on the first instance() call through class initialization, which
    	 * runs once, so the constructor and its first thread start once.
    	 */
    	public static final HttpRequestManager INS = new HttpRequestManager();
    }
    
    private HttpRequestManager() {
    	startWorkThread();
    }

    private void startWorkThread() {
    	mWorkThread = new HandlerThread("dvr http work");
    	mWorkThread.start();
    	mWorkHandler = new Handler(mWorkThread.getLooper());
    }
    
    /**
     * This binds to the one instance() returns and restarts its thread after destroy().
     */
    public static void create() {
    	sInstance = instance();
    	// The old looper has quit, so a new thread and Handler replace both fields.
    	if (sDestroyed) {
    		sInstance.startWorkThread();
    		sDestroyed = false;
    	}
    }
    
    /**
     * Call create() first, or sInstance is null and this throws NullPointerException. Quitting
     * drops any requests still queued and stops the thread behind instance().
     */
    public static void destroy() {
    	sInstance.mWorkThread.quit();
    	sDestroyed = true;
    }

    public static HttpRequestManager instance() {
    	return Holder.INS;
    }
    
    public interface OnHttpResponseListener {
        public void onHttpResponse(String result);
    }

    @SuppressWarnings("resource")
	public void requestHttp(final String url, final Map<String, String> headers, final OnHttpResponseListener listener) {
		mWorkHandler.post(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				Scanner s = null;
				
				try {
					conn = (HttpURLConnection)new URL(url).openConnection();
					Set<Entry<String, String>> set;
					String key, value;
					// A null or empty map adds no headers, and each entry replaces any value
					// already set for its key.
					if (headers != null && headers.size() != 0) {
						set = headers.entrySet();
						for (Map.Entry<String, String> entry : set) {
							key = entry.getKey();
							value = entry.getValue();
							conn.setRequestProperty(key, value);
						}
					}
					
					// The 2000 ms limit covers connecting only. A read waits at most 10 s, so a
					// stalled reply holds up the queued requests no longer than that.
					conn.setConnectTimeout(2000);
					conn.setReadTimeout(10000);
					// This throws IOException when the host is unreachable or the HTTP status is
					// 400 or higher, and the catch below then reports null.
					InputStream in = new BufferedInputStream(conn.getInputStream());
					// "\A" matches only at the start of input, so next() returns the whole body as
					// one token; an empty body has no token and gives "".
					s = new Scanner(in).useDelimiter("\\A");
					String result = s.hasNext() ? s.next() : "";
					
					listener.onHttpResponse(result);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					listener.onHttpResponse(null);
				} catch (IOException e) {
					e.printStackTrace();
					listener.onHttpResponse(null);
				} finally {
					if (conn != null) conn.disconnect();
					// Closing the Scanner also closes the stream it wraps.
					if (s != null) s.close();
				}
				
			}		
		});
    }

	public void requestHttp(final String url, final OnHttpResponseListener listener) {
		LogUtils.i(TAG, "url = " + url);
		requestHttp(url, null, listener);
    }
	
	@SuppressWarnings("resource")
	public void requestHttp(final URL url, final OnHttpResponseListener listener) {
		// This logs on the caller's thread when the request is posted, before it runs.
		LogUtils.i(TAG, "requestHttp url =\n" + url.toString());
		mWorkHandler.post(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				Scanner s = null;
				
				try {
					conn = (HttpURLConnection)url.openConnection();
					
					conn.setConnectTimeout(2000);
					conn.setReadTimeout(10000);
					InputStream in = new BufferedInputStream(conn.getInputStream());
					s = new Scanner(in).useDelimiter("\\A");
					String result = s.hasNext() ? s.next() : "";
					LogUtils.i(TAG, "requestHttp result = \n" + result);
					listener.onHttpResponse(result);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					LogUtils.i(TAG, "requestHttp MalformedURLException = \n" + e.getCause());
					listener.onHttpResponse(null);
				} catch (IOException e) {
					e.printStackTrace();
					LogUtils.i(TAG, "requestHttp IOException = \n" + e.getCause());
					listener.onHttpResponse(null);
				} finally {
					if (conn != null) conn.disconnect();
					if (s != null) s.close();
				}
				
			}		
		});
    }
}
