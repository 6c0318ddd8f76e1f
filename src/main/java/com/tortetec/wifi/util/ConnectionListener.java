package com.tortetec.wifi.util;

import android.os.Handler;

import com.tortetec.nvtkit.NvtKitFacade;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The socket heartbeat: opens the kit's notification socket and sends a heartbeat on it every few seconds,
 * telling the event handler "SocketHBModel on" when it starts and "SocketHBModel off" when the DVR is lost.
 */
public class ConnectionListener {

    private static final long PERIOD_MS = 5000;
    private static Handler handler;
    private static Timer timer;

    public ConnectionListener(Handler eventHandler) {
        handler = eventHandler;
        NvtKitFacade.setHeartbeatTask(this);
    }

    public static void startSocketHeartbeat() {
        NvtKitFacade.startHeartbeat();
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                NvtKitFacade.startSession();
            }
        }, PERIOD_MS, PERIOD_MS);
        send("SocketHBModel on");
    }

    public void onDisconnected() {
        timer.cancel();
        NvtKitFacade.endSession();
        send("SocketHBModel off");
    }

    private static void send(String event) {
        if (handler != null) handler.sendMessage(handler.obtainMessage(1, event));
    }
}
