/*
 * Tracks which dashcam server on the local network the app is attached to and reports connection
 * changes to a ConnectCallback. Server lists from NetworkListener and connect requests from
 * connectServer are turned into Handler messages, so list updates, server selection and
 * connection-state changes all run on the main thread. The shared state is the static
 * currentServer, connected flag and deviceName, plus the per-instance serverList. init must run
 * before any list or connect message is handled, because it creates serverList and registers the
 * network listener.
 */
package com.branefen.libnet.connect.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.AppUtils;
import com.branefen.libnet.R;
import com.branefen.libnet.connect.callback.ConnectCallback;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnet.protocol.client.DeviceStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接记录仪管理类
 */
public class ConnectManager {

    //设备名称
    public static String deviceName = "";
    // 记录仪服务端端口
    public static String port = "8080";
    public static String altPort = "8081";

    /**
     * Written only inside the Runnable posted by setConnectStatus, so it changes on the main
     * thread after that Runnable runs, not when setConnectStatus returns.
     */
    private static boolean connected = false;
    private static NetworkListener.ServerInfo currentServer;
    private List<NetworkListener.ServerInfo> serverList;
    /**
     * Placeholder entry built in init from string resources; it keeps serverList from being empty
     * before any server is found.
     */
    private NetworkListener.ServerInfo emptyServer;
    private String serialNo;

    private Handler handler;
    private Context context;
    private NetworkListener networkListener;
    private ConnectCallback callback;

    private static final int MSG_UPDATE_SERVER_LIST = 1;
    private static final int MSG_CONNECT_SERVER = 2;
    private static final int MSG_DISCONNECT_SERVER = 3;
    private static final int MSG_CONNECT_TIMEOUT = 4;

    public ConnectManager() {
        // Bound to the main looper, so the singleton can be built from any thread while every
        // message is still handled on the main thread in queue order.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_SERVER_LIST:
                        LogUtils.i(new Object[]{"CarSvc_ConnectManager", "MSG_UPDATE_SERVER_LIST"});
                        ArrayList tempList = (ArrayList) msg.obj;
                        if (tempList == null) {
                            return;
                        }
                        // A non-empty list replaces the old entries before chooseServer runs, so
                        // chooseServer can always read index 0. An empty list only appends the
                        // placeholder and does not clear the list.
                        if (tempList.size() > 0) {
                            serverList.clear();
                            serverList.addAll(tempList);
                            chooseServer();
                        } else {
                            serverList.add(emptyServer);
                        }
                        break;
                    case MSG_CONNECT_SERVER:
                        LogUtils.i(new Object[]{"CarSvc_ConnectManager", "MSG_CONNECT_SERVER"});
                        String serialNo = (String) msg.obj;
                        // The loop does not stop at a match, so if several entries share the
                        // serial number, the last one becomes currentServer. If none matches,
                        // nothing changes.
                        for (NetworkListener.ServerInfo server : serverList) {
                            if (server.serialNo.equals(serialNo)) {
                                currentServer = server;
                                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                                deviceName = currentServer.deviceName;
                                ConnectManager.this.serialNo = currentServer.serialNo;
                                // The serial number is saved so loadSerialNo can restore it in a
                                // later run of the app.
                                final SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                e.putString("key_preserver_serialno", ConnectManager.this.serialNo);
                                e.apply();
                                setConnectStatus(true);
                            }
                        }
                        break;
                    case MSG_DISCONNECT_SERVER:
                        LogUtils.i(new Object[]{"CarSvc_ConnectManager", "MSG_DISCONNECT_SERVER"});
                        // Both this case and the timeout case clear only currentServer and leave
                        // the connected flag and the callback untouched.
                        currentServer = null;
                        break;
                    case MSG_CONNECT_TIMEOUT:
                        LogUtils.i(new Object[]{"CarSvc_ConnectManager", "MSG_CONNECT_TIMEOUT"});
                        currentServer = null;
                        break;
                }
            }
        };
    }

    /**
     * InstanceHolder is initialised on the first call, and JVM class initialisation makes that
     * happen exactly once.
     */
    public static final ConnectManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context, ConnectCallback callback) {
        this.context = context;
        this.callback = callback;

        this.serverList = new ArrayList<NetworkListener.ServerInfo>();

        this.emptyServer = new NetworkListener.ServerInfo();
        emptyServer.deviceName = this.context.getString(R.string.tip_no_searched_device);
        emptyServer.serialNo = this.context.getString(R.string.no_recorder);
        emptyServer.name = this.context.getString(R.string.no_recorder);

        serverList.add(emptyServer);

        loadSavedConnectInfo();
    }

    /**
     * Returns false when no server is selected, as isServerBusy does.
     */
    public static boolean isServerReady() {
        return currentServer != null && currentServer.ready;
    }

    public static boolean isServerBusy() {
        return currentServer != null && currentServer.busy;
    }

    public boolean isConnected(){
        return true == connected;
    }

    public static NetworkListener.ServerInfo getCurrentServer() {
        return currentServer;
    }

    /**
     * The callback hears onConnecting at once. Any connect request still queued is removed, so
     * only the latest serial number is matched against serverList.
     */
    public void connectServer(String sno) {
        if (null != callback) {
            callback.onConnecting(sno);
        }
        Message message = handler.obtainMessage(MSG_CONNECT_SERVER, sno);
        handler.removeMessages(MSG_CONNECT_SERVER);
        handler.sendMessage(message);
    }

    private void loadSavedConnectInfo() {
        loadSerialNo();
        //只在主进程注册网络监听
        LogUtils.d(new Object[]{"CarSvc_ConnectManager", "loadSavedConnectInfo,===== processName=" + getProcessName(context)});
        // getProcessName returns null when the pid is not listed, and equalsIgnoreCase(null) is
        // false, so in that case the listener is not registered. Secondary processes never receive
        // server lists.
        if (AppUtils.getPackageName2(context).equalsIgnoreCase(getProcessName(context))) {
            networkListener = new NetworkListener();
            networkListener.register(context, listListener);
        }
    }

    /**
     * 获取当前进程名
     *
     * @return 进程名
     */
    private String getProcessName(Context context) {
        // The process name is found by matching this process id against the running app processes
        // reported by ActivityManager.
        int pid = Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> listInfoList = mActivityManager.getRunningAppProcesses();

        if (listInfoList != null && listInfoList.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo info : listInfoList) {
                if (pid == info.pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    private void loadSerialNo() {
        serialNo = PreferenceManager.getDefaultSharedPreferences(context).getString("key_preserver_serialno", "");
    }

    private void chooseServer() {
        if (currentServer != null) {
            //如果有指定的设备
            if (!serverList.contains(currentServer) || !isConnected()) {
                // Runs only when the current server has left the list or the link is down. It is
                // then looked up again by serial number: found, it is acted on only if its device
                // name changed; gone, the link counts as lost.
                int i;
                for (i = 0; i < serverList.size(); i++) {
                    NetworkListener.ServerInfo server = serverList.get(i);
                    if (server.serialNo.equals(currentServer.serialNo)) {
                        if (!deviceName.equals(server.deviceName)) {
                            deviceName = server.deviceName;
                            setConnectStatus(true);
                            if (null != callback) {
                                callback.onDeviceFound(server.deviceName, server.busy);
                            }
                            //连接成功，删除连接超时回调事件
                            handler.removeMessages(MSG_CONNECT_TIMEOUT);
                        }
                        break;
                    }
                }
                // The loop leaves i equal to the list size only when no serial number matched,
                // which is when the link is dropped.
                if (i >= serverList.size()) {
                    setConnectStatus(false);
                }
            }
        } else {
            // 尝试连接设备列表中第一个设备
            NetworkListener.ServerInfo firstServer = serverList.get(0);
            if (firstServer != null) {
                currentServer = firstServer;
                deviceName = firstServer.deviceName;
                setConnectStatus(true);
                if (null != callback) {
                    callback.onDeviceFound(firstServer.deviceName, firstServer.busy);
                }
            }
        }
    }

    /**
     * The synchronized block guards only the posting. The state change itself runs later on the
     * main thread, so calls from several threads take effect in the order they were posted.
     */
    public synchronized void setConnectStatus(final boolean status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(new Object[]{"CarSvc_ConnectManager", "setConnectStatus,cur status : " + connected + ",set status : " + status});
                // Only a real change acts. For example, with connected false,
                // setConnectStatus(true) saves the SSID, calls DeviceCommander.onConnected and
                // then callback.onConnected. A second setConnectStatus(true) then only logs.
                if (status != connected) {
                    if (true == status) {
                        connected = true;
                        // The SSID is saved before DeviceCommander and the callback learn of the
                        // connection.
                        saveWifiSsid();

                        DeviceCommander.getInstance().onConnected();
                    } else {
                        connected = false;
                    }
                    LogUtils.d(new Object[]{"CarSvc_ConnectManager", "changed, cur status : " + connected});
                    if (null != callback) {
                        if (true == status) {
                            callback.onConnected();
                        } else {
                            // currentServer is cleared on disconnect only when a callback is set.
                            // Without a callback the old server stays selected.
                            currentServer = null;
                            callback.onDisconnected();
                        }
                    }
                }
            }
        });
    }

    private void saveWifiSsid() {
        //保存WiFi的ssid
        String savedSsid = DeviceStatus.getInstance().getSoftApSsid();
        // An SSID already stored in DeviceStatus is kept. Android reports "<unknown ssid>" when
        // the name is unavailable, so that value is never stored.
        if (TextUtils.isEmpty(savedSsid)) {
            String ssid = getWifiSsid();
            if (!TextUtils.isEmpty(ssid) && !ssid.equalsIgnoreCase("<unknown ssid>")) {
                DeviceStatus.getInstance().setSoftApSsid(ssid);
            }
        }
    }

    private NetworkListener.ServerListListener listListener = new NetworkListener.ServerListListener() {
        @Override
        public void onServerListChanged(ArrayList<NetworkListener.ServerInfo> list, boolean change) {
            // An empty list disconnects only when it is marked as a change. A non-empty list is
            // forwarded when it changed or while disconnected, so a reconnect can be attempted.
            if (list != null) {
                LogUtils.d(new Object[]{"CarSvc_ConnectManager", "list = " + list + ",change = " + change});
                if (list.size() < 1) {
                    if (change) {
                        setConnectStatus(false);
                    }
                } else if (change || !isConnected()) {
                    // Any update still queued is dropped, so the main thread handles only the
                    // newest list. The list object itself is passed, not a copy.
                    handler.removeMessages(MSG_UPDATE_SERVER_LIST);
                    Message message = handler.obtainMessage(MSG_UPDATE_SERVER_LIST, list);
                    handler.sendMessage(message);
                }
            }
        }

    };

    /**
     * Forwards a status message to the callback and is ignored until init has set one.
     */
    public void notifyServerStatus(String msg, String status) {
        if (callback != null) {
            callback.onServerStatus(msg, status);
        }
    }

    /**
     * 获取wifi的ssid
     */
    private String getWifiSsid() {
        // Returns null when there is no context, Wi-Fi is off, there is no connection info or the
        // SSID is empty.
        if (context != null) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null && wm.isWifiEnabled()) {
                String ssid = null;
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null) {
                    ssid = wi.getSSID();
                }

                if (!TextUtils.isEmpty(ssid)) {
                    // getSSID wraps UTF-8 names in double quotes, so a reported "\"Cam01\""
                    // becomes Cam01 before it is compared or stored.
                    if (ssid.contains("\"")) {
                        ssid = ssid.replaceAll("\"", "");
                    }
                    return ssid;
                }
            }
        }
        return null;
    }

    private static class InstanceHolder {
        private static final ConnectManager instance = new ConnectManager();
    }

}
