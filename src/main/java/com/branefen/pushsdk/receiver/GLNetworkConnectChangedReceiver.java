package com.branefen.pushsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.pushsdk.manager.GLPushManager;

/**
 * Reconnects the push client when the network comes back (Wi-Fi or mobile). Nothing is done before
 * GLPushManager.init has given the push client its context, or while no network is connected.
 */
public class GLNetworkConnectChangedReceiver extends BroadcastReceiver {
    public static final String TAG = "GLNetworkConnectChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        LogUtils.d(TAG, "onReceive " + intent.getAction() + ", connected = " + (info != null && info.isConnected()));
        if (info != null && info.isConnected() && GLPushManager.getInstance().getMyContext() != null) {
            GLPushManager.getInstance().connectServer();
        }
    }
}
