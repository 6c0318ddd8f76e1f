/*
 * Watches Wi-Fi broadcasts, sorts the connected network's SSID into dash-cam families by name
 * prefix, and reports connect and disconnect to one StatusListener. start replaces any earlier
 * receiver, resets the connected flag and checks the current network right away. The wifiConnected
 * flag makes reports edge-triggered: a connect is reported once and then no more until a
 * disconnect, and the other way round. The SSID saved by the last check is what both reports use
 * to choose the listener call.
 */
package com.branefen.aicar.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.c.listener.StatusListener;

public class WifiDvrManager {

    private static final String TAG = WifiDvrManager.class.getSimpleName();
    private final String wifiDvrPrefix = "WIFI_DVR";
    private final String car4gDvrPrefix = "CAR-4GDVR";
    private final String yhDvrPrefix = "YH-DVR";
    private final String carDvrPrefix = "CAR_DVR";
    /**
     * Begins with "CAR_DVR", so any name matching it also matches carDvrPrefix; likewise "D150_l6"
     * begins with "D150_".
     */
    private final String carDvrUnderscorePrefix = "CAR_DVR_";
    private final String yhMDvrPrefix = "YH-M-DVR";
    private final String yhUnderscoreDvrPrefix = "YH_DVR";
    private final String d150l6Prefix = "D150_l6";
    private final String d150Prefix = "D150_";
    private final String cdrPrefix = "CDR";
    private final String cme3Prefix = "CME3";
    public final String c540Prefix = "C540";
    private final String c530Prefix = "C530";
    /**
     * Codes passed to the listener: 2 for the CAR_DVR family, 3 for YH-M-DVR and YH_DVR, 4 for the
     * D150 family.
     */
    private final int typeNone = 0;
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private final int typeThree = 3;
    private final int typeFour = 4;
    private final int typeFive = 5;

    /**
     * Application context set by start; while it is null no receiver is registered and the
     * connection check returns false.
     */
    private Context context;
    private StatusListener listener;
    private WifiNetworkReceiver receiver;
    private boolean wifiConnected = false;
    private String currentSsid;

    /**
     * The JVM initializes this holder on the first getInstance call, which creates the shared
     * instance lazily and once.
     */
    private static class SingletonHolder {
        private static final WifiDvrManager instance = new WifiDvrManager();
    }

    public WifiDvrManager() {
    }

    public static final WifiDvrManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Unregisters the earlier receiver from the earlier context, so calling start again does not
     * leave two receivers registered.
     */
    public void start(Context context, StatusListener listener) {
        if (this.context != null && receiver != null) {
            this.context.unregisterReceiver(receiver);
            receiver = null;
        }
        this.context = context != null ? context.getApplicationContext() : null;
        this.listener = listener;
        // Resetting the flag lets the check below report a connection again even if one was
        // reported before.
        this.wifiConnected = false;
        registerWifiReceiver();
        // Covers a connection that already exists at start; the flag in onDvrWifiConnect stops a
        // later broadcast for the same network from reporting it twice.
        if (checkDvrWifiConnected()) {
            onDvrWifiConnect();
        }
    }

    private void registerWifiReceiver() {
        if (context != null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            receiver = new WifiNetworkReceiver();
            context.registerReceiver(receiver, intentFilter);
        }
    }

    private boolean checkDvrWifiConnected() {
        if (context == null) {
            return false;
        }
        // Returns false when Wi-Fi is off or no connection info is available, leaving currentSsid
        // as it was.
        WifiManager localWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (localWifiManager != null && localWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = localWifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                LogUtils.d(new Object[]{TAG, "isDvrWifiConnect,ssid=" + ssid});
                if (!TextUtils.isEmpty(ssid)) {
                    // Android reports the SSID wrapped in double quotes, so "\"WIFI_DVR_01\""
                    // becomes WIFI_DVR_01 before the prefix test.
                    if (ssid.contains("\"")) {
                        ssid = ssid.replaceAll("\"", "");
                    }
                    // Saved for any non-empty SSID, DVR or not, and read later by both reports to
                    // choose the listener call.
                    currentSsid = ssid;
                    return isDvrSsid(ssid);
                }
            }
        }
        return false;
    }

    private boolean isDvrSsid(String ssid) {
        // Accepts all twelve prefixes above except CAR-4GDVR, which only isDvr4gSsid recognizes.
        return !TextUtils.isEmpty(ssid) && (ssid.startsWith(wifiDvrPrefix) || ssid.startsWith(yhDvrPrefix)
                || ssid.startsWith(carDvrPrefix) || ssid.startsWith(carDvrUnderscorePrefix) || ssid.startsWith(yhMDvrPrefix)
                || ssid.startsWith(yhUnderscoreDvrPrefix) || ssid.startsWith(d150l6Prefix) || ssid.startsWith(d150Prefix)
                || ssid.startsWith(cdrPrefix) || ssid.startsWith(cme3Prefix) || ssid.startsWith(c540Prefix) || ssid.startsWith(c530Prefix));
    }

    private boolean isDvr4gSsid(String ssid) {
        // Matches the 4G prefix or any name containing that literal text; the connection check
        // never uses it.
        return !TextUtils.isEmpty(ssid) && (ssid.startsWith(car4gDvrPrefix) || ssid.contains("192.168.1.254"));
    }

    public String getCurrentSsid() {
        return currentSsid;
    }

    /**
     * The first matching family wins: WIFI_DVR or YH-DVR calls onRefresh, while YH-M-DVR differs
     * from YH-DVR at its fourth character and so gets code 3.
     */
    private synchronized void onDvrWifiConnect() {
        LogUtils.d(new Object[]{TAG, "dvrWifiConnect"});
        if (!wifiConnected) {
            LogUtils.d(new Object[]{TAG, "dvrWifiConnect,next"});
            wifiConnected = true;
            if (listener != null) {
                String currentWifiSSID = currentSsid;
                LogUtils.d(new Object[]{TAG, "dvrWifiConnect,currentWifiSSID=" + currentSsid});
                if (isWifiDvrSsid(currentWifiSSID)) {
                    listener.onRefresh();
                } else if (isCarDvrSsid(currentWifiSSID)) {
                    listener.onStatusUpdate(typeTwo);
                } else if (isYhDvrSsid(currentWifiSSID)) {
                    listener.onStatusUpdate(typeThree);
                } else if (isD150Ssid(currentWifiSSID)) {
                    listener.onStatusUpdate(typeFour);
                } else if (isCdrSsid(currentWifiSSID)) {
                }
            }
        }
    }

    /**
     * Runs only if a connect was reported, and mirrors it: onFinish for the WIFI_DVR family,
     * otherwise onCodeUpdate with the same code.
     */
    private void onDvrWifiDisconnect() {
        LogUtils.d(new Object[]{TAG, "dvrWifiDisconnect"});
        if (wifiConnected) {
            wifiConnected = false;
            if (listener != null) {
                String currentWifiSSID = currentSsid;
                LogUtils.d(new Object[]{TAG, "dvrWifiDisconnect,currentWifiSSID=" + currentSsid});
                if (isWifiDvrSsid(currentWifiSSID)) {
                    listener.onFinish();
                } else if (isCarDvrSsid(currentWifiSSID)) {
                    listener.onCodeUpdate(typeTwo);
                } else if (isYhDvrSsid(currentWifiSSID)) {
                    listener.onCodeUpdate(typeThree);
                } else if (isD150Ssid(currentWifiSSID)) {
                    listener.onCodeUpdate(typeFour);
                } else if (isCdrSsid(currentWifiSSID)) {
                }
            }
        }
    }

    public boolean isWifiDvrSsid(String ssid) {
        return !TextUtils.isEmpty(ssid) && (ssid.startsWith(wifiDvrPrefix) || ssid.startsWith(yhDvrPrefix));
    }

    public boolean isCdrSsid(String ssid) {
        return !TextUtils.isEmpty(ssid) && (ssid.startsWith(cdrPrefix) || ssid.startsWith(cme3Prefix) || ssid.startsWith(c540Prefix) || ssid.startsWith(c530Prefix));
    }

    private boolean isCarDvrSsid(String ssid) {
        return !TextUtils.isEmpty(ssid) && (ssid.startsWith(carDvrPrefix) || ssid.startsWith(carDvrUnderscorePrefix));
    }

    private boolean isYhDvrSsid(String ssid) {
        return !TextUtils.isEmpty(ssid) && (ssid.startsWith(yhMDvrPrefix) || ssid.startsWith(yhUnderscoreDvrPrefix));
    }

    private boolean isD150Ssid(String ssid) {
        return !TextUtils.isEmpty(ssid) && (ssid.startsWith(d150l6Prefix) || ssid.startsWith(d150Prefix));
    }

    /**
     * Covers the D150, YH-M-DVR/YH_DVR and CAR_DVR families, and leaves out WIFI_DVR, YH-DVR and
     * the CDR group.
     */
    public boolean isCarPosDvrSsid(String ssid) {
        return !TextUtils.isEmpty(ssid) && (ssid.startsWith(d150l6Prefix) || ssid.startsWith(d150Prefix) || ssid.startsWith(yhMDvrPrefix)
                || ssid.startsWith(yhUnderscoreDvrPrefix) || ssid.startsWith(carDvrPrefix) || ssid.startsWith(carDvrUnderscorePrefix));
    }

    /**
     * True only while a connect is reported and the saved SSID is in the WIFI_DVR family.
     */
    public boolean isWifiDvrConnected() {
        return wifiConnected && isWifiDvrSsid(currentSsid);
    }

    public boolean isCarPosDvrConnected() {
        return wifiConnected && isCarPosDvrSsid(currentSsid);
    }

    public boolean matchesDvrSsid(String paramString) {
        return isDvrSsid(paramString);
    }


    public boolean matchesDvr4gSsid(String paramString) {
        return isDvr4gSsid(paramString);
    }

    /**
     * An inner class, so it acts on the outer manager's flag and SSID through WifiDvrManager.this.
     */
    class WifiNetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            LogUtils.d(new Object[]{TAG, "WifiNetworkReceiver,action=" + action});
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // Defaults to 0 when the extra is missing; only the disabled state reports a
                // disconnect, and enabling Wi-Fi waits for a network-state broadcast.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                LogUtils.d(new Object[]{TAG, "WifiNetworkReceiver,wifiState=" + wifiState});
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    onDvrWifiDisconnect();
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcelableExtra != null) {
                    NetworkInfo.State state = ((NetworkInfo) parcelableExtra).getState();
                    LogUtils.d(new Object[]{TAG, "WifiNetworkReceiver,NetworkInfo.State=" + state});
                    // On CONNECTED the live SSID is checked again, so switching to a non-DVR
                    // network is reported as a disconnect.
                    if (NetworkInfo.State.CONNECTED == state) {
                        if (WifiDvrManager.this.checkDvrWifiConnected()) {
                            WifiDvrManager.this.onDvrWifiConnect();
                        } else {
                            WifiDvrManager.this.onDvrWifiDisconnect();
                        }
                    } else {
                        // Any other state, such as connecting or disconnected, reports a
                        // disconnect, which does nothing unless a connect was reported.
                        WifiDvrManager.this.onDvrWifiDisconnect();
                    }
                }
            }
        }
    }
}
