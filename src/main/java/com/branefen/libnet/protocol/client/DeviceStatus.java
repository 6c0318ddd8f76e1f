/*
 * Receives parsed device events from the WebSocketClient as its DeviceCallback and keeps the
 * latest values in fields that the app reads through getters. Some events are only logged, some
 * just store a value, and some also fan out to DeviceStatusListener or FileCallback observers,
 * each list guarded by its own lock. Connection events drive the session: on open it asks
 * DeviceCommander for the serial number, and the serial-number reply connects ConnectManager to
 * the server and requests status. A close marks ConnectManager disconnected and returns most
 * stored fields to their defaults. DeviceCommander.connect calls registerClient before each
 * connection starts, so these callbacks are in place.
 */
package com.branefen.libnet.protocol.client;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.collection.FileItem;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.file.callback.FileCallback;
import com.branefen.libnet.protocol.bean.UserInfo;
import com.branefen.libnet.protocol.callback.DeviceCallback;
import com.branefen.libnet.protocol.callback.DeviceStatusListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceStatus implements DeviceCallback {
    private String logTag = DeviceStatus.class.getSimpleName();
    /**
     * Both observer lists are guarded by synchronizing on the list itself, both while changing it
     * and while iterating over it.
     */
    private List<FileCallback> fileListeners = new ArrayList<>();
    private List<DeviceStatusListener> listeners = new ArrayList<>();
    private long sdcardLeft = 0;
    private long sdcardTotal = 0;
    private long dvrDirSize = 0;
    /**
     * Most starting values here match what resetStatus restores after a close. updateVersion and
     * softApPassword start as null but become the empty string after a reset.
     */
    private int dvrSaveTime = 120;
    private String dvrMode = "normal";
    private boolean dvrEnabled = true;
    private String mobileImei = "";
    private String mobileIccid = "";
    /**
     * Stays -1 until the first onUpdate, and returns to -1 after a close.
     */
    private int updatePercent = -1;
    private String updateVersion;
    private String softApSsid = "";
    private String softApPassword;
    private int gsensorSensitivity = 1;
    private int volume = 4;
    private boolean accOn = false; //ACC on flag
    private boolean satellitesEnabled = false;
    private int satelliteCount;
    private boolean mobileReady = false;
    private int mobileDbm;
    private boolean mobileConnected = false;
    private int mobileNetworkType;
    private boolean dvrMute;
    private int autoSleepTime;
    private int edogMode;
    private int gsensorType;
    private float accelX;
    private float accelY;
    private float accelZ;


    /**
     * Same holder idiom as DeviceCommander: one instance, created on first use.
     */
    private static class SingletonHolder {
        private static final DeviceStatus instance = new DeviceStatus();
    }

    public static final DeviceStatus getInstance() {
        return DeviceStatus.SingletonHolder.instance;
    }

    /**
     * Package-private. DeviceCommander.connect calls it after WebSocketClient.init and before
     * startConnect, so each new client gets this object as its callback.
     */
    void registerClient() {
        WebSocketClient.getInstance().setCallback(this);
    }

    /**
     * Duplicates are allowed: a listener added twice is called twice per event, and removeListener
     * takes out only its first occurrence.
     */
    public void addListener(DeviceStatusListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceStatusListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void addFileListener(FileCallback fileListener) {
        synchronized (fileListeners) {
            fileListeners.add(fileListener);
        }
    }

    public void removeFileListener(FileCallback fileListener) {
        synchronized (fileListeners) {
            fileListeners.remove(fileListener);
        }
    }

    @Override
    public void onOpen() {
        LogUtils.i(logTag, "onOpen:");
        // Opening the socket is the start of the handshake; the serial-number reply arrives in
        // onSetSerialNo.
        DeviceCommander.getInstance().requestSerialNo();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtils.i(logTag, "onClose: code:" + code + ",reason:" + reason + ",remote:" + remote);
        // ConnectManager is marked disconnected first, then the cached values are reset. Listeners
        // are not told of the reset, so anything they display stays until the next event.
        ConnectManager.getInstance().setConnectStatus(false);
        resetStatus();
    }

    @Override
    public void onError(Exception ex) {
        LogUtils.i(logTag, "onError:");
        // Unlike onClose, this keeps every cached value.
        ConnectManager.getInstance().setConnectStatus(false);
    }

    @Override
    public void onSetSerialNo(String serialNo) {
        LogUtils.i(logTag, "onSetSerialNo:" + serialNo);
        // connectServer is called before requestStatus, which reads ConnectManager.isServerReady()
        // to choose its request form.
        ConnectManager.getInstance().connectServer(serialNo);
        DeviceCommander.getInstance().requestStatus();
    }

    @Override
    public void onSetAbilityStatus(String ability) {
        LogUtils.i(logTag, "onSetAbilityStatue:" + ability);
    }

    @Override
    public void onSetVolumeStatus(int volumeMin, int volumeMax, int volumeVal) {
        LogUtils.i(logTag, "onSetVolumeStatue:min:" + volumeMin + ",max:" + volumeMax + ",current:" + volumeVal);
        // Only the current value is kept; the minimum and maximum are just logged.
        volume = volumeVal;
    }

    /**
     * Log-only handler, like the ability, wake-up, voice-prompt, record, sdcard,
     * brightness-percent and slow-time ones near it: no field changes and no listener is called.
     */
    @Override
    public void onSetBrightnessStatus(int brightnessMin, int brightnessMax, int brightnessVal) {
        LogUtils.i(logTag, "onSetBrightnessStatue:min:" + brightnessMin + ",max:" + brightnessMax + ",current:" + brightnessVal);
    }

    @Override
    public void onSetWakeUpStatus(int wakeUpVal) {
        LogUtils.i(logTag, "onSetWakeUpStatue:" + wakeUpVal);
    }

    @Override
    public void onSetVoicePromptStatus(boolean voicePromptVal) {
        LogUtils.i(logTag, "onSetVoicePromptStatue:" + voicePromptVal);
    }

    @Override
    public void onSetDvrRecordStatus(boolean recordStatus) {
        LogUtils.i(logTag, "onSetDVRRecordStatus:");
    }

    @Override
    public void onSetDvrSdcardStatus(boolean sdcardStatus) {
        LogUtils.i(logTag, "onSetDVRSDcardStatus:" + sdcardStatus);
    }

    @Override
    public void onSetBrightnessPercent(int percent) {
        LogUtils.i(logTag, "onSetBrightnessPercent:" + percent);
    }

    @Override
    public void onSetDvrSlowTime(int slowTime) {
        LogUtils.i(logTag, "onSetDvrSlowTime:" + slowTime);
    }

    @Override
    public void onSetAutoSleepTime(int sleepTime) {
        LogUtils.i(logTag, "onSetAutoSleepTime:" + sleepTime);
        autoSleepTime = sleepTime;
        // Listeners run on the calling thread while the lock is held. Because the lock is
        // reentrant, a listener that adds or removes listeners from inside its callback changes
        // the list mid-loop, and the for-each then throws ConcurrentModificationException.
        synchronized (listeners) {
            for (DeviceStatusListener listener : listeners) {
                listener.onAutoSleepTime(sleepTime);
            }
        }
    }

    @Override
    public void onSetEdogMode(int mode) {
        LogUtils.i(logTag, "onSetEDogMode,mode = " + mode);
        edogMode = mode;
        synchronized (listeners) {
            for (DeviceStatusListener listener : listeners) {
                listener.onEdogMode(mode);
            }
        }
    }

    @Override
    public void onGsensorSensitivity(int sensitivity) {
        LogUtils.i(logTag, "onGsensorSensity:" + sensitivity);
        // Stored for getGsensorSensitivity, but no listener is told.
        gsensorSensitivity = sensitivity;
    }

    @Override
    public void onGsensorWakeup(int wakeup) {
        LogUtils.i(logTag, "onGsensorWakeup:" + wakeup);
    }

    @Override
    public void onGsensorLock(int gsensorLock) {
        LogUtils.i(logTag, "onGsensorLock:" + gsensorLock);
    }

    @Override
    public void onSoftApConfig(String ssid, String pwd) {
        // Only the SSID is logged; the password is stored and passed to listeners.
        LogUtils.i(logTag, "onSoftApConfig:" + "ssid : " + ssid);
        softApSsid = ssid;
        softApPassword = pwd;
        synchronized (listeners) {
            for (DeviceStatusListener listener : listeners) {
                listener.onSoftApConfig(ssid, pwd);
            }
        }
    }

    @Override
    public void onDvrSaveTime(int dvrSaveTime) {
        LogUtils.i(logTag, "onDvrSaveTime:" + dvrSaveTime);
        this.dvrSaveTime = dvrSaveTime;
    }

    @Override
    public void onDvrMode(String dvrMode) {
        LogUtils.i(logTag, "onDvrMode:" + dvrMode);
        this.dvrMode = dvrMode;
    }

    @Override
    public void onDvrMute(boolean enable) {
        LogUtils.i(logTag, "onDvrMute:" + enable);
        this.dvrMute = enable;
    }

    @Override
    public void onDvrGps(boolean gps) {
        LogUtils.i(logTag, "onDvrGps:" + gps);
    }

    @Override
    public void onSdcardSize(long totalSize, long leftSize, long dvrDirSize) {
        // The fields are set before the loop, so a listener that reads the getters sees the new
        // sizes.
        this.sdcardTotal = totalSize;
        this.sdcardLeft = leftSize;
        this.dvrDirSize = dvrDirSize;
        LogUtils.i(logTag, "onSdcardSize:total:" + totalSize + ",left:" + leftSize + ",dvrdir:" + dvrDirSize);
        synchronized (listeners) {
            for (DeviceStatusListener listener : listeners) {
                listener.onSdcardSize(totalSize, leftSize, dvrDirSize);
            }
        }
    }

    @Override
    public void onUserList(String deviceId, int userListSize, ArrayList<UserInfo> userArr) {
        LogUtils.i(logTag, "onUserList:");
    }

    @Override
    public void onRecordStatus(boolean working, int status, int remain) {
        LogUtils.i(logTag, "onRecordStatus:" + ",start:" + working);
    }

    @Override
    public void onMobileStatus(String imei, String iccid, String msisdn, boolean ready, int dbm,
                               boolean enable, boolean connected, int networkType, long trafficBytes, boolean data, String tts) {
        LogUtils.i(logTag, "onMobileStatus:" + "imei:" + imei + ",iccid:" + iccid + ",sn:" + msisdn);
        LogUtils.i(logTag, "onMobileStatus:" + "ready:" + ready + ",type:" + networkType + ",dBm:" + dbm + ",connected:" + connected + ",enable:" + enable);
        // The link fields are stored before the IMEI check, so they update even when the IMEI is
        // empty.
        mobileReady = ready;
        mobileDbm = dbm;
        mobileConnected = connected;
        mobileNetworkType = networkType;

        // For an empty or null IMEI the method ends here: no listener is called and the stored
        // IMEI and ICCID keep their values.
        if (TextUtils.isEmpty(imei)) {
            return;
        }

        // keep only the part before any "(" suffix
        if(imei.contains("(")){
            // For example, "12345(2)" becomes "12345".
            imei = imei.substring(0, imei.indexOf('('));
        }

        // Trace with stored A/X: an incoming A/X calls only onMobileState; an incoming A/Y calls
        // onMobileState, then stores Y and sends onMobileInfo; an incoming B/X skips
        // onMobileState, stores B and sends onMobileInfo. An empty ICCID with an unchanged IMEI
        // also falls through and stores the empty value.
        if (imei.equalsIgnoreCase(this.mobileImei)) {
            synchronized (listeners) {
                for (DeviceStatusListener listener : listeners) {
                    listener.onMobileState(ready, enable, connected, networkType,trafficBytes);
                }
            }
            if (!TextUtils.isEmpty(iccid) && iccid.equalsIgnoreCase(this.mobileIccid)) {
                return;
            }
        }

        mobileImei = imei;
        mobileIccid = iccid;

        // ConnectManager hears the new identity before the listeners do.
        ConnectManager.getInstance().notifyServerStatus(mobileImei, mobileIccid);
        synchronized (listeners) {
            for (DeviceStatusListener listener : listeners) {
                listener.onMobileInfo(mobileImei, mobileIccid, msisdn);
            }
        }
    }

    @Override
    public void onSatellites(boolean enable, int num, long time_second, String nmea) {
        LogUtils.i(logTag, "onSatellites:" + ",enabled:" + enable + ",num:" + num + ",timestamp:" + time_second + ",nmea:" + nmea);
        // Both values are stored, but the timestamp and NMEA text are only passed through to
        // listeners.
        satellitesEnabled = enable;
        satelliteCount = num;
        synchronized (listeners) {
            for (DeviceStatusListener listener : listeners) {
                listener.onSatellites(enable, num, time_second, nmea);
            }
        }
    }

    @Override
    public void onUpdate(int percent, String version) {
        // The progress and version are stored before the loop, so listeners that read
        // getUpdatePercent see the new progress.
        updatePercent = percent;
        updateVersion = version;
        LogUtils.i(logTag, "onUpdate:" + "percent:" + percent + ",version:" + version);
        synchronized (listeners) {
            for (DeviceStatusListener listener : listeners) {
                listener.onUpdate(percent, version);
            }
        }
    }

    @Override
    public void onCpuInfo(double cpu_rate, double mem_rate, int temperature, int cpu_cores, boolean over_temperature, boolean isAccOn) {
        LogUtils.i(logTag, "onCpuInfo:" + ",isAccOn:" + isAccOn);
        // Only the ACC flag is kept; the CPU, memory and temperature figures are neither stored
        // nor logged.
        accOn = isAccOn;
    }

    @Override
    public void onGsensor(int type, float x, float y, float z, boolean collision) {
        LogUtils.i(logTag, "onGsensor:" + ",type:" + type + ",x:" + x + ",y:" + y + ",z:" + z + ",passed:" + collision);
        // The type and axis values are stored, while the collision flag is only logged.
        gsensorType = type;
        accelX = x;
        accelY = y;
        accelZ = z;
    }

    @Override
    public void onBluetooth(boolean enabled) {
        LogUtils.i(logTag, "onBluetooth:" + ",passed:" + enabled);
    }

    @Override
    public void onAdas(String value, boolean enabled) {
        LogUtils.i(logTag, "onAdas:" + ",value:" + enabled);
    }

    @Override
    public void onBtKbEnabled(int enabled) {
        LogUtils.i(logTag, "onBtKbEnabled:" + ",enabled:" + enabled);
    }

    @Override
    public void onBtKbInvisible(boolean visible) {
        LogUtils.i(logTag, "onBtKbInvisible:" + ",invisible:" + visible);
    }

    @Override
    public void onJt808(JSONObject jt808) {
        LogUtils.i(logTag, "onJt808:" + ",jt808:" + jt808);
        // A null payload is logged and then dropped without reaching any listener.
        if (jt808 != null) {
            synchronized (listeners) {
                for (DeviceStatusListener listener : listeners) {
                    listener.onJt808(jt808);
                }
            }
        }
    }

    @Override
    public void onDirDvrFiles(String path, JSONArray folder) {
        LogUtils.i(logTag, "onDirDVRFiles:");
        // The file events below use the fileListeners lock, not the status listeners lock, so a
        // FileCallback can be registered while status events are being dispatched.
        synchronized (fileListeners) {
            for (FileCallback fileListener : fileListeners) {
                // Each file listener gets the same JSONArray instance, with no copy made here.
                fileListener.onJsonLoaded(path, folder);
            }
        }
    }

    @Override
    public void onDeleteDvrFile(boolean success) {
        LogUtils.i(logTag, "onDeleteDVRFile:" + success);
        synchronized (fileListeners) {
            for (FileCallback fileListener : fileListeners) {
                fileListener.onCompleted(success);
            }
        }
    }

    @Override
    public void onSyncFile(String path, String httpserver, List<FileItem> Filearr) {
        LogUtils.i(logTag, "onSyncFile:");
        synchronized (fileListeners) {
            for (FileCallback fileListener : fileListeners) {
                fileListener.onFilesLoaded(path, httpserver, Filearr);
            }
        }
    }

    @Override
    public void onTakePicture(boolean success) {
        LogUtils.i(logTag, "onTakePicture:" + "success=" + success);
        synchronized (fileListeners) {
            for (FileCallback fileListener : fileListeners) {
                fileListener.onStateChanged(success);
            }
        }
    }

    @Override
    public void onTakeVideo(boolean success) {
        LogUtils.i(logTag, "onTakeVideo:" + "success=" + success);
        synchronized (fileListeners) {
            for (FileCallback fileListener : fileListeners) {
                fileListener.onError(success);
            }
        }
    }

    public boolean isSatellitesEnabled() {
        return satellitesEnabled;
    }

    public int getMobileDbm() {
        return mobileDbm;
    }

    public int getMobileNetworkType() {
        return mobileNetworkType;
    }

    public boolean isMobileReady() {
        return mobileReady;
    }

    public boolean isMobileConnected() {
        return mobileConnected;
    }

    public boolean isAccOn() {
        return accOn;
    }

    public long getSdcardTotal() {
        return sdcardTotal;
    }

    public long getSdcardLeft() {
        return sdcardLeft;
    }

    public long getDvrDirSize() {
        return dvrDirSize;
    }

    /**
     * Returns null before the first onUpdate and the empty string after a close.
     */
    public String getUpdateVersion() {
        return updateVersion;
    }

    public int getDvrSaveTime() {
        return dvrSaveTime;
    }

    public String getDvrMode() {
        return dvrMode;
    }

    public boolean isDvrEnabled() {
        return dvrEnabled;
    }

    public String getMobileImei() {
        return mobileImei;
    }

    public String getMobileIccid() {
        return mobileIccid;
    }

    public int getUpdatePercent() {
        return updatePercent;
    }

    /**
     * Unlike resetStatus, this notifies listeners: onSdcardSize(0, 0, 0) stores the zeros again
     * and sends them to every listener.
     */
    public void resetSdcardInfo() {
        sdcardTotal = 0;
        sdcardLeft = 0;
        dvrDirSize =0;
        onSdcardSize(0, 0, 0);
    }

    public String getSoftApSsid() {
        return softApSsid;
    }

    public int getGsensorSensitivity() {
        return gsensorSensitivity;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isDvrMute() {
        return dvrMute;
    }

    /**
     * Returns null until onSoftApConfig or a close sets it.
     */
    public String getSoftApPassword() {
        return softApPassword;
    }

    /**
     * Changes only the local copy; no command goes to the device, and the next onSoftApConfig or
     * close overwrites it.
     */
    public void setSoftApSsid(String name) {
        softApSsid = name;
    }

    /**
     * Called from onClose. edogMode, accOn, the mobile link fields, the satellite values and the
     * g-sensor readings are left as they are, so their getters keep the last reported values after
     * a disconnect.
     */
    private void resetStatus() {
        sdcardLeft = 0;
        sdcardTotal = 0;
        dvrDirSize = 0;
        updateVersion = "";
        dvrSaveTime = 120;
        dvrMode = "normal";
        dvrEnabled = true;
        autoSleepTime = 120;
        mobileImei = "";
        mobileIccid = "";
        updatePercent = -1;
        softApSsid = "";
        softApPassword = "";
        gsensorSensitivity = 1;
        volume = 4;
        dvrMute = false;
    }

    public int getEdogMode() {
        return edogMode;
    }
}
