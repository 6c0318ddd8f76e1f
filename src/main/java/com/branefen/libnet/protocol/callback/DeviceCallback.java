/*
 * Receives everything WebSocketClient parses from the socket DVR. Link events come from the
 * websocket's open, close and error handlers, and device values come as one call for each
 * recognised key or section of a reply. Calls arrive on the thread that delivers the websocket's
 * events.
 */
package com.branefen.libnet.protocol.callback;

import com.branefen.commonres.collection.FileItem;
import com.branefen.libnet.protocol.bean.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** What the socket DVR's client reports: the link's state and each status or reply the device sends. */
public interface DeviceCallback {

    void onOpen();

    /**
     * The arguments are those of the websocket library's close event; remote is true when the far
     * side closed the link.
     */
    void onClose(int code, String reason, boolean remote);

    void onError(Exception ex);

    void onSetSerialNo(String serialNo);

    void onSetAbilityStatus(String ability);

    /**
     * Filled from a {min,max,val} object under Setting.Status.Volume; brightness comes in the same
     * form.
     */
    void onSetVolumeStatus(int volumeMin, int volumeMax, int volumeVal);

    void onSetBrightnessStatus(int brightnessMin, int brightnessMax, int brightnessVal);

    void onSetWakeUpStatus(int wakeUpVal);

    void onSetVoicePromptStatus(boolean voicePromptVal);

    void onSetDvrRecordStatus(boolean recordStatus);

    void onSetDvrSdcardStatus(boolean sdcardStatus);

    void onSetBrightnessPercent(int percent);

    void onSetDvrSlowTime(int slowTime);

    void onSetAutoSleepTime(int sleepTime);

    void onSetEdogMode(int mode);

    void onGsensorSensitivity(int sensitivity);

    void onGsensorWakeup(int wakeup);

    void onGsensorLock(int gsensorLock);

    void onSoftApConfig(String ssid, String pwd);

    void onDvrSaveTime(int dvrSaveTime);

    void onDvrMode(String dvrMode);

    void onDvrMute(boolean enable);

    void onDvrGps(boolean gps);

    /**
     * From the sdcard section's total, left and dvrdir fields; a missing field arrives as 0.
     */
    void onSdcardSize(long totalSize, long leftSize, long dvrDirSize);

    void onUserList(String deviceId, int userListSize, ArrayList<UserInfo> userArr);

    void onRecordStatus(boolean working, int status, int remain);

    void onMobileStatus(String imei, String iccid, String msisdn, boolean ready, int dbm, boolean enable, boolean connected, int networkType, long trafficBytes, boolean data, String tts);

    void onSatellites(boolean enable, int num, long time_second, String nmea);

    /**
     * percent is -1 when the update section carries none.
     */
    void onUpdate(int percent, String version);

    void onCpuInfo(double cpu_rate, double mem_rate, int temperature, int cpu_cores, boolean over_temperature, boolean isAccOn);

    void onGsensor(int type, float x, float y, float z, boolean collision);

    void onBluetooth(boolean enabled);

    void onAdas(String value, boolean enabled);

    void onBtKbEnabled(int enabled);

    void onBtKbInvisible(boolean visible);

    void onJt808(JSONObject jt808);

    void onDirDvrFiles(String path, JSONArray folder);

    /**
     * success is the delete reply's result, or false when that field is absent.
     */
    void onDeleteDvrFile(boolean success);

    /**
     * Filearr is the reply's list array, parsed by FileSorter.
     */
    void onSyncFile(String path, String httpserver, List<FileItem> Filearr);

    void onTakePicture(boolean success);

    void onTakeVideo(boolean success);
}
