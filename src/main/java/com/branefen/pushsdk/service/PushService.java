/*
 * An Android service that, once started, registers a GLNetworkConnectChangedReceiver for Wi-Fi and
 * connectivity broadcasts. On Android O and later it also runs in the foreground with a
 * low-importance notification. Binding returns a LocalBinder whose getService hands this instance
 * back to clients in the same process. Each service instance registers the receiver at most once,
 * on the first onStartCommand, and unregisters it in onDestroy. The other lifecycle callbacks only
 * log.
 */
package com.branefen.pushsdk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.pushsdk.receiver.GLNetworkConnectChangedReceiver;

public class PushService extends Service {

    public static final String TAG = "PushService";

    /**
     * Created once per service instance, so every onBind returns this same binder.
     */
    private final IBinder mBinder = new LocalBinder();
    private GLNetworkConnectChangedReceiver mNetworkConnectChangedReceiver;

    public class LocalBinder extends Binder {

        /**
         * Package-private, so only code in this package can reach the service instance through the
         * binder.
         */
        PushService getService() {
            // Return this instance of PushService so clients can call public methods
            return PushService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.w(new Object[]{TAG, "onStartCommand"});
        // onStartCommand can run many times during one service life; registerRevice returns early
        // after the first registration.
        registerRevice();
        return super.onStartCommand(intent, flags, startId);
    }

    private void registerRevice() {
        // 已注册过则不重复注册
        if (mNetworkConnectChangedReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        // Literal action strings for the platform's Wi-Fi network state, Wi-Fi enabled state and
        // connectivity change broadcasts.
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Stored in the field so that the guard above and onDestroy can recognise the
        // registration.
        mNetworkConnectChangedReceiver = new GLNetworkConnectChangedReceiver();
        registerReceiver(mNetworkConnectChangedReceiver, filter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.w(new Object[]{TAG, "onCreate"});
        // NotificationChannel and notification channels exist only from API 26, so the foreground
        // path is limited to O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundService();
        }
    }

    public void setForegroundService() {
        // The builder below must use this same channel id, and the channel must be created before
        // startForeground posts the notification.
        NotificationChannel channel = new NotificationChannel("GlPushService", "running...", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("GlPushService");
        NotificationCompat.Builder cBuilder = new NotificationCompat.Builder(this, "GlPushService");
        Notification notification = cBuilder.setContentTitle("GlPushService").setContentText("running...").setAutoCancel(true).setOngoing(true).build();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        // startForeground requires a non-zero notification id; 1 identifies this ongoing
        // notification.
        startForeground(1, notification);
    }

    @Override
    public void onDestroy() {
        LogUtils.w(new Object[]{TAG, "onDestroy"});
        stopForeground(true);
        super.onDestroy();
        // The null check covers a service destroyed without ever getting onStartCommand, where
        // unregistering a receiver that was never registered would throw IllegalArgumentException.
        if (mNetworkConnectChangedReceiver != null) {
            unregisterReceiver(mNetworkConnectChangedReceiver);
            mNetworkConnectChangedReceiver = null;
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogUtils.w(new Object[]{TAG, "onRebind"});
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.w(new Object[]{TAG, "onUnbind"});
        return super.onUnbind(intent);
    }
}
