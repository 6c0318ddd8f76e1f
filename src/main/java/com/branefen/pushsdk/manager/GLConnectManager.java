/*
 * Keeps one process-wide instance. Once init is given a Context, that instance registers a
 * receiver for Wi-Fi and connectivity change broadcasts, and it can later unregister the receiver.
 */
package com.branefen.pushsdk.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.branefen.pushsdk.receiver.GLNetworkConnectChangedReceiver;

public class GLConnectManager {
    private String TAG = GLConnectManager.class.getSimpleName();
    private GLNetworkConnectChangedReceiver mNetworkConnectChangedReceiver;
    private Context mContext;
    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily, and the JVM makes that initialisation thread-safe.
     */
    private static class Holder {
        private static final GLConnectManager INSTANCE = new GLConnectManager();
    }

    private GLConnectManager() {
    }

    public static GLConnectManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        registerNetworkReceiver();
    }

    private void registerNetworkReceiver() {
        // A null context leaves the receiver unregistered and the field unset, with no error.
        if (mContext != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mNetworkConnectChangedReceiver = new GLNetworkConnectChangedReceiver();
            mContext.registerReceiver(mNetworkConnectChangedReceiver, intentFilter);// 注册网络连接Receiver
        }
    }

    public void unRgisterNetworkReceiver() {
        // Does nothing if init was never given a context; otherwise it unregisters the receiver
        // that init stored.
        if (mContext != null) {
            mContext.unregisterReceiver(mNetworkConnectChangedReceiver);// 取消监听
        }
    }

}
