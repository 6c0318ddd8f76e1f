/*
 * Builds the HTTP request URLs that the app uses to query and control a Wi-Fi dash camera through
 * its CGI endpoint. Each public cmd method picks one action word and one or more property
 * arguments. It formats each argument with buildArgument, joins them with buildArgumentList, and
 * passes the result to buildRequestUrl, which adds the scheme, the host from
 * WifiDvrConfig.DVR_WIFI_IP and WifiDvrConfig.CGI_PATH. Besides constants, the code reads
 * WifiDvrConfig.DVR_FACTORY, which changes the argument sent by cmdSwitchSettingMode and
 * cmdFormatSDCard. Nothing is sent from here: callers get a URL, or null when the host is unset or
 * the string is not a valid URL.
 */
package com.branefen.mstar.config;

import android.text.TextUtils;

import com.branefen.mstar.config.shenhang.SHDvrCmdConfig;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class CameraCommand {

    private static final String TAG = CameraCommand.class.getSimpleName();

    /**
     * Words that buildRequestUrl writes after "action=" in the query string; every cmd method
     * passes one action string to buildRequestUrl, and the property arguments follow it.
     */
    private static final String ACTION_GET = "get";
    private static final String ACTION_SET = "set";
    private static final String ACTION_DIR = "dir";
    private static final String ACTION_REAR_DIR  = "reardir";
    private static final String ACTION_DEL = "del";
    private static final String ACTION_PLAY = "play";
    private static final String ACTION_PRO = "pro";

    /**
     * Action word used by cmdSwitchCamera in place of set, together with the camera id property.
     */
    private static final String ACTION_SET_CAMID = "setcamid";

    /**
     * 创建获取文件列表的命令
     *
     * @param directory 需要获取文件列表的目录
     * @param fileType  需要获取的文件类型
     */
    public static URL cmdGetFileList(String directory, String fileType) {
        // The directory becomes a bare property name with no value and no URL encoding, while the
        // file type is the encoded value of the file-tail property, so the query reads
        // action=dir&property=<directory>&property=<tail>&value=<type>, with the property key
        // repeated.
        String argument_1 = buildArgument(directory);
        String argument_2 = buildArgument(WifiDvrConfig.PROPERTY_FILE_TAIL, fileType);
        String argumentList = buildArgumentList(new String[]{argument_1, argument_2});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_DIR, argumentList);
    }

    /**
     * 获取行车记录仪设置
     */
    public static URL cmdGetDeviceSettings() {
        // A get request with one property and no value; the one-argument buildArgument leaves the
        // name unencoded.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_SETTINGS);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdSwitchCamera(boolean useFrontCamera) {
        // true selects VALUE_CAMERA_FRONT and false VALUE_CAMERA_REAR, and the request uses the
        // setcamid action rather than set.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_CAMERA_ID, useFrontCamera ?
                WifiDvrConfig.VALUE_CAMERA_FRONT : WifiDvrConfig.VALUE_CAMERA_REAR);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET_CAMID, argumentList);
    }

    /**
     * 获取SD卡信息
     */
    public static URL cmdGetSDCardInfo() {
        // Reads the SD card info property with get and no value, the same shape as
        // cmdGetDeviceSettings.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_SDCARD_INFO);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    /**
     * 进入或退出设置模式的命令
     *
     * @param enterSetting true表示进入设置模式，false表示退出设置模式
     */
    public static URL cmdSwitchSettingMode(boolean enterSetting) {
        String argument ;
        // For SHENHANG devices the setting-mode property takes the literal words setting and
        // normal; every other factory gets VALUE_MODE_ENTER or VALUE_MODE_EXIT. The branch is
        // decided from DVR_FACTORY at each call.
        if(WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.SHENHANG){
            argument = buildArgument(WifiDvrConfig.PROPERTY_MODE_SETTING, enterSetting ?
                    "setting" : "normal");
        }else {
            argument = buildArgument(WifiDvrConfig.PROPERTY_MODE_SETTING, enterSetting ?
                    WifiDvrConfig.VALUE_MODE_ENTER : WifiDvrConfig.VALUE_MODE_EXIT);
        }
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 通用型切换模式的命令，开启或者关闭某个模式
     *
     * @param mode      目标模式
     * @param startMode true表示开启，false表示关闭
     */
    public static URL cmdSwitchMode(String mode, boolean startMode) {
        // mode is used as the property name exactly as given and is not encoded, so the caller
        // must pass a usable property key; only the enter or exit value is chosen here.
        String argument = buildArgument(mode, startMode ?
                WifiDvrConfig.VALUE_MODE_ENTER : WifiDvrConfig.VALUE_MODE_EXIT);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSwitchPlaybackMode(boolean switchOn) {
        // Same enter and exit values as cmdSwitchMode, with the property fixed to the playback
        // mode.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_MODE_PLAYBACK, switchOn ?
                WifiDvrConfig.VALUE_MODE_ENTER : WifiDvrConfig.VALUE_MODE_EXIT);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 设置记录仪UI模式为录像模式
     */
    public static URL cmdEnterRecordMode() {
        // Sets the UI-mode property to the video value; it does not send the setting-mode property
        // that cmdSHEnterRecordMode uses.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_MODE_UIMODE, WifiDvrConfig.VALUE_MODE_VIDEO);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 开始保持心跳连接的指令
     */
    public static URL cmdStartHeartbeat(String mode) {
        // The caller supplies the mode property and the value is VALUE_MODE_HEARTBEAT; the setting
        // and playback heartbeat methods below build the same request with the property fixed.
        String argument = buildArgument(mode, WifiDvrConfig.VALUE_MODE_HEARTBEAT);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 开始保持设置界面心跳连接的指令
     */
    public static URL cmdStartHeartbeatSetting() {
        String argument = buildArgument(WifiDvrConfig.PROPERTY_MODE_SETTING, WifiDvrConfig.VALUE_MODE_HEARTBEAT);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 开始保持回放界面心跳连接的指令
     */
    public static URL cmdStartHeartbeatPlayback() {
        String argument = buildArgument(WifiDvrConfig.PROPERTY_MODE_PLAYBACK, WifiDvrConfig.VALUE_MODE_HEARTBEAT);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 设置设备时间的命令
     */
    public static URL cmdSetTime(String time) {
        // The time string is UTF-8 URL-encoded, so a space becomes + and a colon becomes %3A in
        // the query; the format of the string is not checked here.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_TIME_SET, time);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 格式化SD卡的命令
     */
    public static URL cmdFormatSDCard() {
        String argument;
        // ANZHIXIANG devices get the format property with no value at all; every other factory
        // gets VALUE_SDCARD_FORMAT as the value.
        if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.ANZHIXIANG) {
            argument = buildArgument(WifiDvrConfig.PROPERTY_SDCARD_FORMAT);
        } else {
            argument = buildArgument(WifiDvrConfig.PROPERTY_SDCARD_FORMAT, WifiDvrConfig.VALUE_SDCARD_FORMAT);
        }
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 获取设备版本信息的命令
     */
    public static URL cmdGetVersionInfo() {
        // A get of the device version property with no value.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_DEVICE_VERSION);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    /**
     * 重启wifi的命令
     */
    public static URL cmdRestartWifi() {
        // Two arguments go in one request, in this order: the network type set to the access-point
        // value, then the net property set to the reset value. They join as
        // &property=..&value=..&property=..&value=..
        String argument1 = buildArgument(WifiDvrConfig.PROPERTY_NET_TYPE, WifiDvrConfig.VALUE_NET_TYPE_AP);
        String argument2 = buildArgument(WifiDvrConfig.PROPERTY_NET, WifiDvrConfig.VALUE_RESET);
        String argumentList = buildArgumentList(new String[]{argument1, argument2});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }


    /**
     * 设置Wifi名字和密码的命令
     */
    public static URL cmdSetWifiNamePwd(String name, String pwd) {
        // The name and password go out in one set request, each UTF-8 URL-encoded, so characters
        // such as & or = inside them do not split the query; an argument that came back null would
        // be skipped by buildArgumentList.
        String argument1 = buildArgument(WifiDvrConfig.PROPERTY_WIFI_AP_SSID, name);
        String argument2 = buildArgument(WifiDvrConfig.PROPERTY_WIFI_AP_CRYPTOKEY, pwd);
        String argumentList = buildArgumentList(new String[]{argument1, argument2});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 修改wifi密码的命令
     */
    public static URL cmdSetWifiPwd(String pwd) {
        // Sends only the crypto-key property. cmdSetWifiNamePwd sends this same argument second,
        // after the SSID.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_WIFI_AP_CRYPTOKEY, pwd);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 获取wifi密码的命令
     */
    public static URL cmdGetWifiPwd() {
        // Reads PROPERTY_WIFI_PWD, a different constant from the PROPERTY_WIFI_AP_CRYPTOKEY that
        // the setters write.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_WIFI_PWD);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    /**
     * 实时视频预览状态
     */
    public static URL cmdGetVideoRecordStatus() {
        // Reads WifiDvrConfig.PROPERTY_PREVIEW_STATUS with get and no value.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_PREVIEW_STATUS);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdSetParkingGuard(String cmd) {
        // The caller's string is passed through as the encoded value; which values the device
        // accepts is not checked here. The parking-monitor, G-sensor, resolution and clip-time
        // setters below follow the same pattern.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_PARKING_GUARD, cmd);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSetParkingMonitor(String cmd) {
        String argument = buildArgument(WifiDvrConfig.PROPERTY_PARKING_MONITOR, cmd);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSetGSensor(String value) {
        String argument = buildArgument(WifiDvrConfig.PROPERTY_GSENSOR, value);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSetRecordResolution(String value) {
        String argument = buildArgument(WifiDvrConfig.PROPERTY_VIDEO_RESOLUTION, value);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSetVideoClipTime(String value) {
        String argument = buildArgument(WifiDvrConfig.PROPERTY_VIDEO_CLIP_TIME, value);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSetSoundRecord(boolean on) {
        // Boolean setters like this one map true to VALUE_ON and false to VALUE_OFF on a single
        // property.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_SOUND_RECORD, on ?
                WifiDvrConfig.VALUE_ON : WifiDvrConfig.VALUE_OFF);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSetWarningTone(boolean on){
        // For the same flag this builds the same URL as cmdSwitchWarnSound, since both set
        // PROPERTY_WARN_SOUND to VALUE_ON or VALUE_OFF.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_WARN_SOUND, on ?
                WifiDvrConfig.VALUE_ON : WifiDvrConfig.VALUE_OFF);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 获取录音状态
     */
    public static URL cmdGetSoundRecordState() {
        // The property name is written as a literal here instead of coming from WifiDvrConfig, so
        // a change to the constants there does not reach this request.
        String argument = buildArgument("Camera.Menu.RecordWithAudio");
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }


    /**
     * 视频加锁
     */
    public static URL cmdVideoLock() {
        // PROPERTY_VIDEO is also set by cmdSwitchRecord, cmdTakePhoto and cmdTakeRecord; only the
        // value sent decides which operation the request asks for.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_VIDEO, WifiDvrConfig.VALUE_LOCK);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * SOS抓拍
     */
    public static URL cmdSetVideoSOS(boolean on) {
        // Same on/off mapping as the other boolean setters, applied to PROPERTY_VIDEO_SOS.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_VIDEO_SOS, on ? WifiDvrConfig.VALUE_ON :
                WifiDvrConfig.VALUE_OFF);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 实时视频流码率
     */
    public static URL cmdSetPreviewBitrate(String on) {
        // The parameter is the bitrate value itself, URL-encoded, not an on/off flag.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_PREVIEW_BITRATE, on);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }


    /**
     * 删除文件
     */
    public static URL cmdDeleteFile(String file) {
        // The file path becomes the property name with no value and no encoding, so its characters
        // reach the query unchanged; the del action is applied to it.
        String argument_1 = buildArgument(file);
        String argumentList = buildArgumentList(new String[]{argument_1});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_DEL, argumentList);
    }


    public static URL cmdSwitchRecord(boolean on) {
        // true sends VALUE_VIDEO_RECORD_ON and false sends VALUE_VIDEO_RECORD_OFF on the same
        // video property used for locking and capture.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_VIDEO, on ?
                WifiDvrConfig.VALUE_VIDEO_RECORD_ON : WifiDvrConfig.VALUE_VIDEO_RECORD_OFF);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdTakePhoto() {
        // Same property as recording control, with the image-capture value.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_VIDEO, WifiDvrConfig.VALUE_CAPTURE_IMAGE);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdTakeRecord() {
        // Same property again, with the video-capture value.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_VIDEO, WifiDvrConfig.VALUE_CAPTURE_VIDEO);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSwitchGesturePhoto(boolean on){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_GESTURE_PHOTO, on ? WifiDvrConfig.VALUE_ON : WifiDvrConfig.VALUE_OFF);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSwitchWarnSound(boolean on){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_WARN_SOUND, on ? WifiDvrConfig.VALUE_ON : WifiDvrConfig.VALUE_OFF);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdHadRearCamera() {
        // A get of the rear camera status property with no value.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_CAMERA_REAR_STATUS);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdSetTimeLapse(String value){
        // The value string is sent encoded and unchecked, as with the other string setters.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_TIME_LAPSE,value);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 延时拍摄断电后开机自动启动
     */
    public static URL cmdSetTimeLapsePowerOff(String value){
        // Sets PROPERTY_TIME_LAPSE_POWER_OFF to the caller's value, encoded.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_TIME_LAPSE_POWER_OFF,value);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSetVolume(String value){
        // The volume level is passed as a string and encoded; no range is enforced here.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_VOLUME,value);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSwitchSnapSound(boolean on){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_SNAP_SOUND, on ? WifiDvrConfig.VALUE_ON : WifiDvrConfig.VALUE_OFF);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * Several switches here have a matching reader that sends the same property with get and no
     * value: snap sound, rec stamp, MTD, auto-rotate and PWR sound.
     */
    public static URL cmdGetSnapSoundStatus(){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_SNAP_SOUND);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdSwitchRecStamp(boolean on){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_REC_STAMP, on ? WifiDvrConfig.VALUE_ON : WifiDvrConfig.VALUE_OFF);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdGetRecStampStatus(){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_REC_STAMP);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdSetMTD(String value){
        // The MTD value is a caller-supplied string, not a boolean, unlike the snap-sound and
        // rec-stamp switches.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_MTD,value);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdGetMTDStatus(){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_MTD);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdSetPowerOffDelay(String value){
        // Sets the power-off delay to the caller's encoded value; the unit is whatever the device
        // expects.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_POWER_OFF_DELAY,value);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdFactoryReset(){
        // The factory-reset value is a fixed constant, so the call takes no parameter.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_FACTORY_RESET, WifiDvrConfig.VALUE_FACTORY_RESET);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSwitchAutoRotate(boolean on){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_AUTO_ROTATE, on ? WifiDvrConfig.VALUE_ON : WifiDvrConfig.VALUE_OFF);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdGetAutoRotateStatus(){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_AUTO_ROTATE);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdSetSnapTime(String value){
        // The snap time is sent as the encoded value; cmdGetSnapTime reads the same property back.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_SNAP_TIME,value);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdGetSnapTime(){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_SNAP_TIME);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdSwitchPWRSound(boolean on){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_PWR_SOUND, on ? WifiDvrConfig.VALUE_ON : WifiDvrConfig.VALUE_OFF);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdGetPWRSound(){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_PWR_SOUND);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdSwitchRecordMode(String value){
        // Record mode and record display mode are two separate properties, each set from a caller
        // string.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_RECORD_MODE,value);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSwitchRecordDisplayMode(String value){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_RECORD_DISPLAY_MODE,value);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 锁定文件
     */
    public static URL cmdLockFile(String file) {
        // Same bare, unencoded property-name form as cmdDeleteFile, but with the pro action.
        String argument_1 = buildArgument(file);
        String argumentList = buildArgumentList(new String[]{argument_1});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_PRO, argumentList);
    }

    public static URL cmdSwitchLanguage(String value) {
        // Setting and reading the language use two different properties: PROPERTY_SET_LANGUAGE
        // here and PROPERTY_GET_LANGUAGE in cmdGetLanguage.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_SET_LANGUAGE,value);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }
    public static URL cmdGetLanguage(){
        String argument = buildArgument(WifiDvrConfig.PROPERTY_GET_LANGUAGE);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdGetGpsColdStartTime(){
        // A get of the GPS cold-start time property with no value.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_GPS_COLD_START_TIME);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdSetSNCode(String value){
        // The serial code is sent as the encoded value of PROPERTY_SN_NUM.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_SN_NUM,value);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * 停止RTP-UDP
     */
    public static URL cmdStopUDP(){
        // The value is the literal STOP, which URL encoding leaves unchanged.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_STOP_UDP,"STOP");
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    /**
     * Get uuid
     */
    public static URL cmdGetUUID(){
        // A get of the UUID property with no value.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_UUID);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdPreviewRtsp(){
        // Reads PROPERTY_PREVIEW_RTSP with the get action; this method only builds the request
        // URL.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_PREVIEW_RTSP);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    //***********************************************************************************
    //************************************内部方法***************************************
    //***********************************************************************************

    // 创建一个UTF-8编码的[name=value]类型的参数字符串
    public static String buildArgument(String name, String value) {
        // Only the value is URL-encoded, while the name goes in as it is, so property keys must
        // already be query-safe. Example: name Exposure with value EV0 gives
        // property=Exposure&value=EV0, and a value a&b would become a%26b. On
        // UnsupportedEncodingException it returns null, which buildArgumentList then drops.
        String argument;
        try {
            argument = "property=" + name + "&value=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return argument;
    }

    public static String buildArgument(String name) {
        // Form used for get requests and for bare names such as file paths: no value part and no
        // encoding.
        return "property=" + name;
    }

    // 将多个请求参数的字符串拼接成字符串
    public static String buildArgumentList(String[] arguments) {
        // Each non-null argument is preceded by &, including the first, because buildRequestUrl
        // appends the list straight after action=<word>. Null entries are skipped, and an empty
        // array gives an empty string. Example: {"property=A", null, "property=B&value=1"} yields
        // &property=A&property=B&value=1.
        StringBuilder builder = new StringBuilder();
        for (String argument : arguments) {
            if (argument != null) {
                builder.append("&");
                builder.append(argument);
            }
        }
        return builder.toString();
    }

    // 创建请求的URL对象，未设置设备IP时返回null
    public static URL buildRequestUrl(String path, String action, String argument) {
        URL requestUrl = null;
        try {
            String host = WifiDvrConfig.DVR_WIFI_IP;
            if (host != null) {
                String urlString = "http://" + host + path + "?" + "action=" + action + argument;
                requestUrl = new URL(urlString);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return requestUrl;
    }

    //SH系列设备的命令
    public static URL cmdSHGetWifiInfo(){
        // Reads four Wi-Fi properties in one get request, the Net.WIFI_AP and Net.WIFI_STA.AP.2
        // SSID and key pairs; their order in the query follows this array.
        String argument_1 = buildArgument("Net.WIFI_AP.SSID");
        String argument_2 = buildArgument("Net.WIFI_AP.CryptoKey");
        String argument_3 = buildArgument("Net.WIFI_STA.AP.2.SSID");
        String argument_4 = buildArgument("Net.WIFI_STA.AP.2.CryptoKey");
        String argumentList = buildArgumentList(new String[]{argument_1,argument_2,argument_3,argument_4});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdSHRestartWifi(){
        // Builds the same URL as cmdRestartWifi: network type AP, then net reset, in one set
        // request.
        String argument1 = buildArgument(WifiDvrConfig.PROPERTY_NET_TYPE, WifiDvrConfig.VALUE_NET_TYPE_AP);
        String argument2 = buildArgument(WifiDvrConfig.PROPERTY_NET, WifiDvrConfig.VALUE_RESET);
        String argumentList1 = buildArgumentList(new String[]{argument1, argument2});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList1);
    }

    public static URL cmdSHEnterRecordMode(){
        // Sends the setting-mode property with normal, which is what cmdSwitchSettingMode(false)
        // sends when DVR_FACTORY is SHENHANG.
        String argument = buildArgument(WifiDvrConfig.PROPERTY_MODE_SETTING, "normal");
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSHLaneDepartureWarn(boolean on){
        // LDWS here and FCWS below are literal property names, each paired with VALUE_ON or
        // VALUE_OFF.
        String argument = buildArgument("LDWS", on ? WifiDvrConfig.VALUE_ON : WifiDvrConfig.VALUE_OFF);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSHFrontCarWarn(boolean on){
        String argument = buildArgument("FCWS", on ? WifiDvrConfig.VALUE_ON : WifiDvrConfig.VALUE_OFF);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSHSetExposure(String which){
        // A null or empty argument falls back to EV0; any other string is sent encoded without
        // being checked against a set of levels.
        String argument = buildArgument("Exposure", TextUtils.isEmpty(which) ? "EV0" : which);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSHSetFlicker(boolean use50){
        // true gives 50Hz and false gives 60Hz as the Flicker value.
        String argument = buildArgument("Flicker", use50 ? "50Hz" : "60Hz");
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdSHSetLicenseNumberIntoWatermark(String province, String carNumber){
        // The value is the province part followed by the car-number part. An empty province
        // becomes 00, and a car number that is empty or not exactly 6 characters becomes 000000;
        // isEmpty runs first, so a null car number never reaches length(). Example: 01 and AB1234
        // give 01AB1234, while AB123 (5 characters) gives 01000000. The province length is not
        // checked, and the joined value is UTF-8 URL-encoded.
        String argument = buildArgument("UserSetMerge", (TextUtils.isEmpty(province) ? "00" : province) +(TextUtils.isEmpty(carNumber) || carNumber.length() != 6 ? "000000" : carNumber));
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_SET, argumentList);
    }

    public static URL cmdCheckMStarDeviceWifiConnect() {
        // Takes its property from SHDvrCmdConfig instead of WifiDvrConfig but uses the same host
        // and CGI path; it is a get of the timestamp property with no value.
        String argument = buildArgument(SHDvrCmdConfig.PROPERTY_TIMESTAMP);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

    public static URL cmdCheckMStarVideoPlayerType() {
        // Also reads an SHDvrCmdConfig property, the IC type, with get and no value.
        String argument = buildArgument(SHDvrCmdConfig.PROPERTY_IC_TYPE);
        String argumentList = buildArgumentList(new String[]{argument});
        return buildRequestUrl(WifiDvrConfig.CGI_PATH, ACTION_GET, argumentList);
    }

}
