/*
 * Narrower callback set for settings commands. Switch methods pass the on/off state plus a success
 * flag, level setters pass the chosen code, and the get, format, reset, restart and heartbeat
 * methods pass one boolean.
 */
package com.branefen.mstar.callback;

public interface CmdResponseSettingOnlyCallback {

    void onGetSDCardInfo(boolean isSuccess);

    void onFormatSDCard(boolean isSuccess);

    void onRestartWifi(boolean isSuccess);

    void onQueryRecordSoundState(boolean isRecordSoundOpen);

    void onFactoryReset(boolean isSuccess);

    /**
     * Carries only the success flag, with no volume index.
     */
    void onSetVolume(boolean isSuccess);

    void onSwitchRecord(boolean isOpen, boolean isSuccess);

    void onSwitchWarningTone(boolean isOpen, boolean isSuccess);

    void onSwitchRecordSound(boolean isOpen, boolean isSuccess);

    /**
     * @param levelCode 灵敏度code
     * @params isSuccess 灵敏度set是否成功
     */
    void onSetGSensor(String levelCode, boolean isSuccess);

    /**
     * @param levelCode 视频时长ID
     * @params isSuccess 视频时长set是否成功
     */
    void onSetVideoClipTime(String levelCode, boolean isSuccess);

    /**
     * @param levelCode 分辨率ID
     * @params isSuccess 分辨率set是否成功
     */
    void onSetRecordResolution(String levelCode, boolean isSuccess);

    /**
     * @param levelCode 停车监护ID
     * @params isSuccess 停车监控set是否成功
     */
    void onSetParkingGuard(String levelCode, boolean isSuccess);

    void onSwitchModeSetting(boolean isOpen, boolean isSuccess);

    void onSetWifiInfo(String name, String pwd, boolean isSuccess);

    /**
     * Returns the SSID without the password, unlike onSetWifiInfo.
     */
    void onGetWifiInfo(String ssid, boolean isSuccess);

    void onGetVersionInfo(boolean isSuccess);

    /**
     * Passes the command text as a string, with no success flag.
     */
    void onGetSettingInfo(String cmd);

    void onHeartbeatModeSetting(boolean isSuccess);

}
