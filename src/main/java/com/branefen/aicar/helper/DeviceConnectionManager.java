/*
 * Tracks device connection state for the app through one shared instance that receives callbacks
 * from the connect manager, the Wi-Fi DVR manager and the device-binding requests. start must run
 * first, because it registers this object with both managers. Discovery yields a serial number,
 * either over a websocket or parsed from an HTTP status reply, and that serial is handed to the
 * connect manager. Binding checks then use the stored serial. Connection, Wi-Fi and car-session
 * events fan out to separate listener lists, each guarded by its own list lock.
 */
package com.branefen.aicar.helper;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.c.listener.StatusListener;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.branefen.libaccount.http.entity.devices.CarBindDeviceEntity;
import com.branefen.libaccount.http.inface.devicebind.BindCheckDeviceCallBack;
import com.branefen.libaccount.http.inface.devicebind.CarBindDeviceCallBack;
import com.branefen.libaccount.http.inface.devicebind.DeviceBindInfoCallBack;
import com.branefen.libnet.connect.callback.ConnectCallback;
import com.branefen.libnet.http.HttpClient2;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnova.NovaSession;
import com.branefen.libnova.device.NvtKitModel;
import com.branefen.mstar.manager.MStarConnectManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceConnectionManager implements StatusListener ,BindCheckDeviceCallBack , CarBindDeviceCallBack , DeviceBindInfoCallBack, ConnectCallback {
    private String tag = DeviceConnectionManager.class.getSimpleName();

    public static DeviceConnectionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void start() {
        com.branefen.libnet.connect.manager.ConnectManager.getInstance().init(AiCarApplication.getConext(), this);
        WifiDvrManager.getInstance().start(AiCarApplication.getConext(), this);
    }

    @Override
    public void onConnected() {
        notifyDeviceListeners(true);
        // The serial used by later bind checks comes from the default SharedPreferences value
        // key_preserver_serialno, or an empty string if none was saved.
        SharedPreferences sharedPreferencesData = PreferenceManager.getDefaultSharedPreferences(AiCarApplication.getConext());
        setSerialNo(sharedPreferencesData.getString("key_preserver_serialno", ""));
    }

    @Override
    public void onDisconnected() {
        notifyDeviceListeners(false);
    }

    @Override
    public void onDeviceFound(String ipAddr, boolean isSupportWebsocket) {
        LogUtils.d(tag, new Object[]{"onConnectInfo,ipAddr:"+ipAddr +",supportWebsocket"+isSupportWebsocket});
        // With websocket support the serial arrives over the command channel; otherwise the HTTP
        // status reply is fetched and parsed below.
        if(isSupportWebsocket){
            //websocket返回DVR Serialno参数
            DeviceCommander.getInstance().connect(ipAddr);
        }else{
            //通过HTTP方式，获取DVR设备Serialno参数
            HttpClient2.getInstance().queryStatus(content->parseSerialNumber(content));
        }
    }

    private void parseSerialNumber(String response){
        if (response == null) {
            return;
        }
        // Every line starting with CarDvr.Status.Serialno triggers connectServer with the text
        // between the first '=' and any next one; for example, CarDvr.Status.Serialno=ABC123 gives
        // ABC123. A matching line with no '=' throws an index error, which is caught and logged,
        // and scanning continues.
        String[] calibrateString = response.split("\n");
        for (String in : calibrateString) {
            try {
                if (in.startsWith("CarDvr.Status.Serialno")) {
                    String serialno = in.split("=")[1];
                    com.branefen.libnet.connect.manager.ConnectManager.getInstance().connectServer(serialno);
                }
            } catch (Exception e) {
                LogUtils.i(tag, new Object[]{"Exception:" + e});
            }
        }
    }

    @Override
    public void onConnecting(String serialNo) {
        LogUtils.d(new Object[]{tag, "onConnectedSerial：serialNO="+serialNo});
    }

    @Override
    public void onServerStatus(String imei, String sn) {
        // Only the IMEI is kept; the sn argument is not stored.
        BindDevicesManager.getInstance().setDeviceIMEI(imei);
    }

    private static class InstanceHolder {
        public static final DeviceConnectionManager INSTANCE = new DeviceConnectionManager();
    }

    public static interface DeviceListener {
        void onDeviceConnected();
        void onDeviceDisconnected();
    }
    /**
     * Starts true and changes only on bind success or failure, not in onConnected or
     * onDisconnected, so isConnected reports the binding outcome.
     */
    private boolean connected = true;

    private List<DeviceListener> deviceListeners = new ArrayList<>();

    /**
     * Duplicates are allowed, and removeDeviceListener drops only the first matching copy; the car
     * and Wi-Fi lists behave the same way.
     */
    public void addDeviceListener(DeviceListener deviceListener) {
        synchronized (deviceListeners) {
            deviceListeners.add(deviceListener);
        }
    }

    public void removeDeviceListener(DeviceListener deviceListener) {
        synchronized (deviceListeners) {
            deviceListeners.remove(deviceListener);
        }
    }

    /**
     * Callbacks run on the caller's thread while the list lock is held. A listener must not add or
     * remove listeners inside its callback, because the list is iterated directly and a change
     * mid-loop throws ConcurrentModificationException; this applies to every notify method here.
     */
    private void notifyDeviceListeners(boolean connected) {
        synchronized (deviceListeners) {
            for (DeviceListener deviceListener : deviceListeners) {
                if (connected) {
                    deviceListener.onDeviceConnected();
                } else {
                    deviceListener.onDeviceDisconnected();
                }
            }
        }
    }


    /**
     * Null until onConnected or setSerialNo assigns it; onBindCheckDeviceInfo binds with whatever
     * value it holds at that moment.
     */
    private String serialNo;

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    @Override
    public void onBindCheckDeviceInfo(int code, String reason) {
        // Code 0 binds the stored serial with this object as the bind callback; codes 1, 2, 3 and
        // -1001 are ignored without a message; any other code shows reason as a toast.
        switch (code) {
            case 0:
                BindDevicesManager.getInstance().bindActiveDevice(serialNo, "", "", "", this);
                break;
            case 1:
            case 2:
            case 3:
                break;
            case -1001:
                break;
            default:
                ToastHelper.showShortText(reason);
                break;
        }
    }

    @Override
    public void onCarBindDeviceSuccess(CarBindDeviceEntity carBindDeviceEntity) {
        connected = true;

    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onCarBindDeviceFailure(int code, String reason) {
        connected = false;
    }
    @Override
    public void onDeviceBindInfoFailure(int code, String reason) {
    }

    @Override
    public void onDeviceBindInfoSuccess(List<AccountDeviceBindInfoItem> items) {

    }

    public static interface CarListener {
        void onCarConnected();
        void onCarDisconnected();
    }
    /**
     * Notified from onRefresh and onFinish, which start and stop the Nova session.
     */
    private List<CarListener> carListeners = new ArrayList<>();

    public void addCarListener(CarListener deviceListener) {
        synchronized (carListeners) {
            carListeners.add(deviceListener);
        }
    }

    public void removeCarListener(CarListener deviceListener) {
        synchronized (carListeners) {
            carListeners.remove(deviceListener);
        }
    }

    private void notifyCarListeners(boolean connected) {
        synchronized (carListeners) {
            for (CarListener carListener : carListeners) {
                if (connected) {
                    carListener.onCarConnected();
                } else {
                    carListener.onCarDisconnected();
                }
            }
        }
    }



    public static interface WifiListener {
        void onWifiConnected();
        void onWifiDisconnected();
    }
    /**
     * Notified from onStatusUpdate as connected and from onCodeUpdate as disconnected.
     */
    private List<WifiListener> wifiListeners = new ArrayList<>();

    public void addWifiListener(WifiListener deviceListener) {
        synchronized (wifiListeners) {
            wifiListeners.add(deviceListener);
        }
    }

    public void removeWifiListener(WifiListener deviceListener) {
        synchronized (wifiListeners) {
            wifiListeners.remove(deviceListener);
        }
    }

    private void notifyWifiListeners(boolean connected) {
        synchronized (wifiListeners) {
            for (WifiListener wifiListener : wifiListeners) {
                if (connected) {
                    wifiListener.onWifiConnected();
                } else {
                    wifiListener.onWifiDisconnected();
                }
            }
        }
    }
    public static interface NetworkListener {
    }
    private List<NetworkListener> networkListeners = new ArrayList<>();
    public void addNetworkListener(NetworkListener listener) {
        synchronized (networkListeners) {
            networkListeners.add(listener);
        }
    }
    public void removeNetworkListener(NetworkListener listener) {
        synchronized (networkListeners) {
            // DvrLiveXjActivity adds itself on every resume, so every copy is removed.
            networkListeners.removeAll(java.util.Collections.singleton(listener));
        }
    }
    @Override
    public void onStatusUpdate(int i) {
        // The status value goes to the MStar manager before Wi-Fi listeners hear of the
        // connection; the value does not change which callback they receive.
        MStarConnectManager.getInstance().wifiConnected(i,AiCarApplication.getConext());
        notifyWifiListeners(true);
    }

    @Override
    public void onCodeUpdate(int i) {
        notifyWifiListeners(false);
    }

    @Override
    public void onRefresh() {
        // The current SSID is set as the device name before the session is initialised and
        // started, and car listeners are told only after start2 returns.
        NvtKitModel.getInstance().setDeviceName(WifiDvrManager.getInstance().getCurrentSsid());
        NovaSession.getInstance().init(AiCarApplication.getConext());
        NovaSession.getInstance().start2();
        notifyCarListeners(true);
    }

    @Override
    public void onFinish() {
        NovaSession.getInstance().stop();
        notifyCarListeners(false);
    }
}
