/*
 * Starts Wi-Fi Protected Setup in push-button mode and reports progress to a WpsLogger. The
 * constructor stores the context, system services and logger in static fields that the static
 * startWps method and the shared callback both use. An instance must therefore be built before
 * startWps is called, and each new instance replaces the services and logger for all callers.
 * Results arrive later through the callback, which logs each outcome and restarts WPS for some
 * failure reasons.
 */
package com.tortetec.wifi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;

import com.blankj.utilcode.util.LogUtils;

public class WpsConnector {
    /**
     * Each constructor call overwrites these static fields.
     */
    private static ConnectivityManager connectivityManager;
    private static WifiManager wifiManager;
    private static Context context;
    private static WpsLogger callback;
    private static boolean wpsFinished;

    public WpsConnector(Context activity, WpsLogger log) {
        context = activity;
        // The WifiManager is taken from the application context rather than from the passed
        // context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        callback = log;
    }

    /**
     * A single callback instance serves every startWps call, and it reads the static logger and
     * WifiManager when each event fires.
     */
    private static final WifiManager.WpsCallback wpsCallback = new WifiManager.WpsCallback() {
        @Override
        public void onStarted(String pin) {
            LogUtils.e(new Object[]{"wps", "onStarted"});
            callback.log("WPS onStarted");
        }

        @Override
        public void onSucceeded() {
            wpsFinished = true;
            LogUtils.e(new Object[]{"wps", "onSucceeded"});
            callback.log("WPS onSucceeded");
        }

        @Override
        public void onFailed(int reason) {
            wpsFinished = true;
            String message = "wifi_wps_failed_generic , reason = " + reason;
            switch (reason) {
                // Reasons 1 and 7 are logged, then restart WPS and return. There is no retry count,
                // so a failure that keeps repeating keeps restarting.
                case 1:
                    callback.log(message);
                    // Cancels the running WPS session before starting a new one; reason 7 restarts
                    // without this step.
                    wifiManager.cancelWps(null);
                    startWps();
                    return;
                // Reasons 2 to 5 replace the generic text with a named message, while any other
                // reason keeps the generic text with its number, so reason 6 logs
                // "wifi_wps_failed_generic , reason = 6".
                case 2:
                    message = "BUSY? Enable WIFI";
                    break;
                case 3:
                    message = "WPS_OVERLAP_ERROR";
                    break;
                case 4:
                    message = "WPS_WEP_PROHIBITED";
                    break;
                case 5:
                    message = "WPS_TKIP_ONLY_PROHIBITED";
                    break;
                case 7:
                    callback.log(message);
                    startWps();
                    return;
            }
            LogUtils.e(new Object[]{"WPS", message});
            callback.log(message);
        }
    };

    public static void startWps() {
        wpsFinished = false;
        WpsInfo wpsInfo = new WpsInfo();
        wpsInfo.setup = WpsInfo.PBC; // 按钮 (PBC)
        if (!wpsFinished) {
            // The outcome is delivered later to wpsCallback, not returned from this call.
            wifiManager.startWps(wpsInfo, wpsCallback);
        }
    }
}
