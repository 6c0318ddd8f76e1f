/*
 * Callback set for device command replies, one method per command. Most methods pass the value
 * that was set or read together with a result flag. The connect, heartbeat and restart-Wi-Fi
 * methods, and those for SD card, version, time lapse, stamp, lock, format and factory reset, pass
 * a single boolean.
 */
package com.branefen.mstar.callback;

public interface CmdResponseCallback {

    void OnSHMstar2DeviceConnect(boolean mstar2DeviceConnect);

    void OnSwitchCamera(boolean switchCamera, boolean result);

    void OnSwitchModePlayback(boolean switchModePlayback, boolean result);

    void OnSwitchModeSetting(boolean switchModeSetting, boolean result);

    void OnSwitchRecord(boolean switchRecord, boolean result);

    /**
     * The recorder status arrives as a String, not a boolean like OnSwitchRecord.
     */
    void OnGetVideoRecorderStatus(String videoRecorderStatus, boolean result);

    void OnRearCameraStatus(boolean rearCameraStatus, boolean result);

    void OnHeartbeatModePlayback(boolean HeartbeatModePlayback);

    void OnHeartbeatModeSetting(boolean HeartbeatModeSetting);

    void OnGetSdCardInfo(boolean result);

    void OnGetVersionInfo(boolean result);

    void OnSetSNCode(String SNCode, boolean result);

    void OnSetWifiNamePwd(String wifiName, String wifiPwd, boolean result);

    void OnRestartWifi(boolean restartWifi);

    void OnSwitchPowerSound(boolean switchPowerSound, boolean result);

    void OnSwitchWarnSound(boolean switchWarnSound, boolean result);

    void OnSwitchSnapSound(boolean switchSnapSound, boolean result);

    void OnSwitchRecordSound(boolean switchRecordSound, boolean result);

    void OnSetTimeLapsePowerOff(String TimeLapseOff, boolean result);

    void OnVideoTimeLapse(boolean result);

    void OnSetVideoClipTime(String videoClipTime, boolean result);

    void OnVideoStamp(boolean result);

    void OnVideoLock(boolean result);

    void OnFormatSdCard(boolean result);

    void OnFactoryReset(boolean result);

    void OnSetRecordResolution(String recordResolutionCode, boolean result);

    void OnSetVolume(String volumeIndex, boolean result);

    void OnSetLanguage(String languageCode, boolean result);

    /**
     * Passes the name of the file the lock applied to, alongside the result.
     */
    void OnLockFile(String FileName, boolean result);

    void OnSetSnapTime(String SnapTime, boolean result);

    void OnSetGSensorLevel(String GSensorLevelCode, boolean result);

    void OnSetParkingGuardLevel(String parkingGuardLevelCode, boolean result);

    void OnSetDeviceTime(String devTime, boolean result);

    void OnSwitchRecordStamp(boolean enable, boolean result);

}
