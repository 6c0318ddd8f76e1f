/*
 * Holds a single session that keeps heartbeats going to the device. init creates a WpsConnector
 * with this object as its WpsLogger, whose log method discards messages. start2 queues a
 * main-thread timer message that calls NvtKitModel's sendHeartbeat and re-queues itself every 10
 * s, then syncs device time and sends one immediate heartbeat on a new thread. stop removes the
 * queued message, which ends the chain.
 */
package com.branefen.libnova;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libnova.device.NvtKitModel;
import com.tortetec.nvtkit.NvtKitFacade;
import com.tortetec.wifi.util.ProfileCatalog;
import com.tortetec.wifi.util.WpsConnector;
import com.tortetec.wifi.util.WpsLogger;

public class NovaSession implements WpsLogger {
    private static String TAG = NovaSession.class.getSimpleName();

    public static NovaSession getInstance() {

        if (sInstance == null) {
            sInstance = new NovaSession();
        }

        return sInstance;

    }

    private static NovaSession sInstance;

    /**
     * Message code of the timer; cancelHeartbeat removes pending messages by this code.
     */
    private static final int HEARTBEAT_TIMER = 2;
    private static final int HEARTBEAT_SECONDS = 10;

    private NovaSession() {
    }


    public void init(Context context) {
        new WpsConnector(context, this);
    }

    public void stop() {
        cancelHeartbeat();
    }

    //启动心跳包
    public void start2() {
        // Each call starts another self-requeuing chain, so two calls without stop give two
        // heartbeats per period; stop ends them all, as removeMessages drops every pending message
        // with this code.
        scheduleHeartbeat();
        stopPlayback();
        sendHeartbeat();
    }

    /**
     * One-off: runs queryStatus(1) and queryCustomStatus on a new thread and prints any exception;
     * the timer path calls NvtKitModel's sendHeartbeat instead.
     */
    public void sendHeartbeat() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NvtKitFacade.queryStatus(1);
                    new ProfileCatalog();
                    NvtKitFacade.queryCustomStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    @Override
    public void log(String s) {

    }

    private void stopPlayback() {
        NvtKitModel.getInstance().syncDeviceTime();
    }


    /**
     * Bound to the main Looper, so each timer callback runs on the main thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HEARTBEAT_TIMER:
                    NvtKitModel.getInstance().sendHeartbeat();
                    scheduleHeartbeat();
                    break;

            }
        }
    };

    private static void scheduleHeartbeat() {
        LogUtils.v(TAG, "startTimerHeartBeat");
        // HEARTBEAT_SECONDS * 1000 gives a 10000 ms delay.
        mHandler.sendEmptyMessageDelayed(HEARTBEAT_TIMER, HEARTBEAT_SECONDS * 1000);
    }

    private static void cancelHeartbeat() {
        mHandler.removeMessages(HEARTBEAT_TIMER);
    }


}
