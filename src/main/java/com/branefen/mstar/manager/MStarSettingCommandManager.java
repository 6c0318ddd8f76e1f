/*
 * Sends commands to an MStar dash camera over HTTP and reports each result back to listeners.
 * Every public command method builds its URL with CameraCommand and hands it to
 * HttpRequestManager. The response listener marks the request a success when the reply is
 * non-empty and contains WifiDvrConfig.VALUE_OK, then forwards that flag, together with any
 * argument the caller passed, to the single registered CmdResponseCallback. The connection check
 * is the exception: its result goes to a separately locked list of SHMStarConnectCallback
 * listeners. getSdCardInfo also parses the reply and stores the SD card state or capacity in
 * private fields.
 */
package com.branefen.mstar.manager;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.mstar.callback.CmdResponseCallback;
import com.branefen.mstar.config.CameraCommand;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.http.HttpRequestManager;

import java.net.URL;
import java.util.ArrayList;

/**
 * 功能： mstar 设置命令管理
 */
public class MStarSettingCommandManager {

    /**
     * Holder idiom: INSTANCE is created when Holder is first loaded, on the first getInstance
     * call, and the JVM's class initialization makes that creation happen once even with
     * concurrent callers.
     */
    private static class Holder {
        private static final MStarSettingCommandManager INSTANCE = new MStarSettingCommandManager();
    }

    public static MStarSettingCommandManager getInstance() {
        return Holder.INSTANCE;
    }

    public static String mSensorMode = "";
    private final String TAG = MStarSettingCommandManager.class.getSimpleName();

    /**
     * Single result listener shared by every command method except the connection check.
     * Registering replaces any earlier callback rather than adding to it. While this is null, each
     * response is still received and evaluated, but its result is dropped without notice.
     */
    private CmdResponseCallback mCallback;
    /**
     * Listeners for the connection check. The register, unregister and notify methods each
     * synchronize on this list object, so they never touch it at the same time. ArrayList.add does
     * not check for duplicates, so registering the same callback twice makes it fire twice. remove
     * drops only the first match.
     */
    private ArrayList<SHMStarConnectCallback> mListSHMStarConnectCallbacks = new ArrayList<>();

    /**
     * These three SD card fields are written only by getSdCardInfo's parser. They keep their
     * previous value, which is null before the first successful parse, whenever a reply updates
     * the other branch.
     */
    private String sdcardLeft;//剩余容量
    private String sdcardAll;//总容量
    private String sdcardState;//状态

    public void registerCmdResponseCallback(CmdResponseCallback callback) {
        mCallback = callback;
    }

    public void unregisterCmdResponseCallback() {
        mCallback = null;
    }

    public void getSettingsInfo() {
        URL cmdGetDeviceSettings = CameraCommand.cmdGetDeviceSettings();
        HttpRequestManager.instance().requestHttp(cmdGetDeviceSettings, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String s) {

            }
        });
    }

    /**
     * front is passed back unchanged with the result. This lets the receiver tell which camera the
     * finished request was aimed at.
     */
    public void switchCamera(final boolean front) {
        URL cmdSwitchCamera = CameraCommand.cmdSwitchCamera(front);
        HttpRequestManager.instance().requestHttp(cmdSwitchCamera, response -> {

            boolean success = false;
            // The success test is a substring match. Any reply that contains VALUE_OK somewhere
            // counts as success, and the rest of the text is ignored. A null or empty reply counts
            // as failure, and the callback is still invoked with false.
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSwitchCamera(front, success);
            }
        });
    }

    /**
     * 获取SD卡信息
     */
    public void getSdCardInfo() {
        URL cmdGetSDCardInfo = CameraCommand.cmdGetSDCardInfo();
        HttpRequestManager.instance().requestHttp(cmdGetSDCardInfo, response -> {
            boolean success = !TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK);
            if (success) {
                // split takes a regular expression built from the key plus "=". Element [1] is the
                // text after the first occurrence of that key, up to a second occurrence if one
                // exists.
                String sdcard = response.split(WifiDvrConfig.KEY_SETTING_SDCARD_INFO + "=")[1];
                // Only the first line of that remainder is examined. Lines are split on the JVM's
                // line.separator property, not on a fixed "\n".
                String[] split = sdcard.split(System.getProperty("line.separator"));
                // A first line equal to VALUE_ON or VALUE_OFF, ignoring case, is taken as the card
                // state. In that case the capacity fields are left untouched.
                if (WifiDvrConfig.VALUE_ON.equalsIgnoreCase(split[0]) || WifiDvrConfig.VALUE_OFF.equalsIgnoreCase(split[0])) {
                    sdcardState = split[0];
                } else {
                    // "\\" in Java source is one backslash character. The regex "\\\\" also
                    // matches a single backslash. For example, a first line "12\64" gives
                    // sdcardLeft "12" and sdcardAll "64". A line with no backslash changes
                    // nothing.
                    if (split[0].contains("\\")) {
                        String[] split1 = split[0].split("\\\\");
                        sdcardLeft = split1[0];
                        sdcardAll = split1[1];
                    }
                }
            }

            // The callback receives only the success flag. The parsed values stay in this class's
            // private fields.
            if (mCallback != null) {
                mCallback.OnGetSdCardInfo(success);
            }
        });
    }

    /**
     * 进入或退出设置模式
     */
    public void switchModeSetting(final boolean enterOrExit) {
        // enterOrExit goes to CameraCommand to choose the URL and is also echoed to
        // OnSwitchModeSetting. The receiver can therefore tell an enter reply from an exit reply.
        URL cmdSwitchSettingMode = CameraCommand.cmdSwitchSettingMode(enterOrExit);
        HttpRequestManager.instance().requestHttp(cmdSwitchSettingMode, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSwitchModeSetting(enterOrExit, success);
            }
        });
    }

    /**
     * 设置模式心跳
     */
    public void heartbeatModeSetting() {
        // Each call sends exactly one heartbeat request. This method starts no timer, so any
        // repetition has to come from the caller.
        URL cmdStartHeartbeatSetting = CameraCommand.cmdStartHeartbeatSetting();
        HttpRequestManager.instance().requestHttp(cmdStartHeartbeatSetting, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnHeartbeatModeSetting(success);
            }
        });
    }

    /**
     * 进入或退出回放模式
     */
    public void switchModePlayback(final boolean enterOrExit) {

        // The request and its evaluated result are both logged under TAG. This lets the order of
        // playback switches and their outcomes be traced in the log.
        LogUtils.d(TAG, "switchModePlayback,enterOrExit=" + enterOrExit);
        URL cmdSwitchPlaybackMode = CameraCommand.cmdSwitchPlaybackMode(enterOrExit);
        HttpRequestManager.instance().requestHttp(cmdSwitchPlaybackMode, response -> {
            boolean success = false;

            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }

            LogUtils.d(TAG, "switchModePlayback,response=" + success);
            if (mCallback != null) {
                mCallback.OnSwitchModePlayback(enterOrExit, success);
            }
        });
    }

    /**
     * 回放模式心跳
     */
    public void heartbeatModePlayback() {
        // Same single-shot pattern as the settings-mode heartbeat, with logging before the request
        // and after the result.
        LogUtils.d(TAG, "heartbeatModePlayback");
        URL cmdStartHeartbeatPlayback = CameraCommand.cmdStartHeartbeatPlayback();
        HttpRequestManager.instance().requestHttp(cmdStartHeartbeatPlayback, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            LogUtils.d(TAG, "heartbeatModePlayback,response=" + success);
            if (mCallback != null) {
                mCallback.OnHeartbeatModePlayback(success);
            }
        });
    }

    public void setDeviceTime(String date) {
        // The date string goes to cmdSetTime as given, with no format check here. The same string
        // is echoed to OnSetDeviceTime.
        URL cmdSetTime = CameraCommand.cmdSetTime(date);
        HttpRequestManager.instance().requestHttp(cmdSetTime, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSetDeviceTime(date, success);
            }
        });
    }

    public void formatSdCard() {
        // A successful format does not refresh sdcardLeft, sdcardAll or sdcardState. Those fields
        // change only when getSdCardInfo runs again.
        URL cmdFormatSDCard = CameraCommand.cmdFormatSDCard();
        HttpRequestManager.instance().requestHttp(cmdFormatSDCard, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnFormatSdCard(success);
            }
        });
    }

    public void getVersionInfo() {
        URL cmdGetVersionInfo = CameraCommand.cmdGetVersionInfo();
        // The reply body is not parsed here. Only the success flag reaches OnGetVersionInfo.
        HttpRequestManager.instance().requestHttp(cmdGetVersionInfo, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnGetVersionInfo(success);
            }
        });
    }

    public void setWifiNamePwd(final String name, final String pwd) {
        // name and pwd go into the URL through cmdSetWifiNamePwd and are both echoed to the
        // callback with the result.
        URL cmdSetWifiNamePwd = CameraCommand.cmdSetWifiNamePwd(name, pwd);
        HttpRequestManager.instance().requestHttp(cmdSetWifiNamePwd, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSetWifiNamePwd(name, pwd, success);
            }
        });
    }

    public void restartWifi() {
        URL cmdRestartWifi = CameraCommand.cmdRestartWifi();
        HttpRequestManager.instance().requestHttp(cmdRestartWifi, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnRestartWifi(success);
            }
        });
    }

    public void setParkingGuardLevel(String level) {
        // level is passed to the URL builder as an opaque string and is not validated in this
        // class.
        URL cmdSetParkingGuard = CameraCommand.cmdSetParkingGuard(level);
        HttpRequestManager.instance().requestHttp(cmdSetParkingGuard, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSetParkingGuardLevel(level, success);
            }
        });
    }

    public void setGSensorLevel(String level) {
        URL cmdSetGSensor = CameraCommand.cmdSetGSensor(level);
        HttpRequestManager.instance().requestHttp(cmdSetGSensor, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSetGSensorLevel(level, success);
            }
        });
    }

    public void setRecordResolution(String level) {
        // Same pass-through as the other level setters: the string goes to the URL builder and
        // back to OnSetRecordResolution unchanged.
        URL cmdSetRecordResolution = CameraCommand.cmdSetRecordResolution(level);
        HttpRequestManager.instance().requestHttp(cmdSetRecordResolution, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSetRecordResolution(level, success);
            }
        });
    }

    public void setVideoClipTime(String minus) {
        // minus is treated as text only. Any range check belongs to CameraCommand or the device.
        URL cmdSetVideoClipTime = CameraCommand.cmdSetVideoClipTime(minus);
        HttpRequestManager.instance().requestHttp(cmdSetVideoClipTime, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSetVideoClipTime(minus, success);
            }
        });
    }

    public void switchRecordSound(final boolean on) {
        URL cmdSetSoundRecord = CameraCommand.cmdSetSoundRecord(on);
        HttpRequestManager.instance().requestHttp(cmdSetSoundRecord, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSwitchRecordSound(on, success);
            }
        });
    }

    /**
     * 设置文件加锁
     */
    public void videoLock() {
        // The command carries no file name, unlike lockFile, which targets a named file.
        URL cmdSetSoundRecord = CameraCommand.cmdVideoLock();
        HttpRequestManager.instance().requestHttp(cmdSetSoundRecord, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnVideoLock(success);
            }
        });
    }

    public void switchRecord(final boolean on) {
        URL cmdSetSoundRecord = CameraCommand.cmdSwitchRecord(on);
        HttpRequestManager.instance().requestHttp(cmdSetSoundRecord, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSwitchRecord(on, success);
            }
        });
    }

    /**
     * 切换行车模式
     */
    public void switch2VideoRecordMode() {
        URL cmdEnterRecordMode = CameraCommand.cmdEnterRecordMode();
        HttpRequestManager.instance().requestHttp(cmdEnterRecordMode, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }

            if (mCallback != null) {
                // OnSwitchRecord gets the success flag in both of its parameters. The "on" value
                // seen by the receiver is therefore true only when the device answered with
                // VALUE_OK.
                mCallback.OnSwitchRecord(success, success);
            }
        });
    }

    /**
     * 切换待机模式
     */
    public void switch2VideoStandbyMode() {
        URL cmdEnterRecordMode = CameraCommand.cmdEnterRecordMode();
        HttpRequestManager.instance().requestHttp(cmdEnterRecordMode, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }

            if (mCallback != null) {
                mCallback.OnSwitchRecord(success, success);
            }
        });
    }

    /**
     * 设置警告声音打开或关闭
     */
    public void switchWarnSound(final boolean on) {
        // on chooses the URL variant and is echoed to OnSwitchWarnSound alongside the result.
        URL cmdSwitchWarnSound = CameraCommand.cmdSwitchWarnSound(on);
        HttpRequestManager.instance().requestHttp(cmdSwitchWarnSound, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSwitchWarnSound(on, success);
            }
        });
    }

    public void checkRearCameraStatus() {
        URL cmdHadRearCamera = CameraCommand.cmdHadRearCamera();
        HttpRequestManager.instance().requestHttp(cmdHadRearCamera, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnRearCameraStatus(false, success);
            }
        });
    }

    public void setTimeLapsePowerOff(final String minus) {
        // minus is forwarded verbatim to cmdSetTimeLapsePowerOff and echoed in
        // OnSetTimeLapsePowerOff.
        URL cmdSetTimeLapsePowerOff = CameraCommand.cmdSetTimeLapsePowerOff(minus);
        HttpRequestManager.instance().requestHttp(cmdSetTimeLapsePowerOff, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSetTimeLapsePowerOff(minus, success);
            }
        });
    }

    public void setVolume(String level) {
        // level is forwarded verbatim to cmdSetVolume and echoed in OnSetVolume.
        URL cmdSetVolume = CameraCommand.cmdSetVolume(level);
        HttpRequestManager.instance().requestHttp(cmdSetVolume, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSetVolume(level, success);
            }
        });
    }

    public void switchSnapSound(final boolean on) {

        URL cmdSwitchSnapSound = CameraCommand.cmdSwitchSnapSound(on);
        HttpRequestManager.instance().requestHttp(cmdSwitchSnapSound, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSwitchSnapSound(on, success);
            }
        });
    }

    public void switchRecordStamp(final boolean on) {
        URL cmdSwitchRecStamp = CameraCommand.cmdSwitchRecStamp(on);
        HttpRequestManager.instance().requestHttp(cmdSwitchRecStamp, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSwitchRecordStamp(on, success);
            }
        });
    }

    public void factoryReset() {
        // The request carries no arguments, and OnFactoryReset receives only the success flag.
        URL cmdFactoryReset = CameraCommand.cmdFactoryReset();
        HttpRequestManager.instance().requestHttp(cmdFactoryReset, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnFactoryReset(success);
            }
        });
    }

    public void SetSnapTime(final String time) {
        // time is forwarded verbatim and echoed to OnSetSnapTime.
        URL cmdSetSnapTime = CameraCommand.cmdSetSnapTime(time);
        HttpRequestManager.instance().requestHttp(cmdSetSnapTime, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSetSnapTime(time, success);
            }
        });
    }

    public void switchPowerSound(final boolean on) {
        URL cmdSwitchPWRSound = CameraCommand.cmdSwitchPWRSound(on);
        HttpRequestManager.instance().requestHttp(cmdSwitchPWRSound, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }

            if (mCallback != null) {
                mCallback.OnSwitchPowerSound(on, success);
            }
        });
    }

    public void lockFile(String fileName) {
        // fileName selects the file in the URL and is echoed so the receiver can match the reply
        // to the file.
        URL cmdLockFile = CameraCommand.cmdLockFile(fileName);
        HttpRequestManager.instance().requestHttp(cmdLockFile, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnLockFile(fileName, success);
            }
        });
    }

    public void setLanguage(String language) {
        // language is forwarded verbatim to cmdSwitchLanguage and echoed to OnSetLanguage.
        URL cmdSwitchLanguage = CameraCommand.cmdSwitchLanguage(language);
        HttpRequestManager.instance().requestHttp(cmdSwitchLanguage, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }
            if (mCallback != null) {
                mCallback.OnSetLanguage(language, success);
            }
        });
    }

    /**
     * 设置SN码
     */
    public void setSNCode(String codeNum) {
        // codeNum is forwarded verbatim to cmdSetSNCode and echoed to OnSetSNCode.
        URL cmdSetSNCode = CameraCommand.cmdSetSNCode(codeNum);
        HttpRequestManager.instance().requestHttp(cmdSetSNCode, response -> {
            boolean success = false;
            if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                success = true;
            }

            if (mCallback != null) {
                mCallback.OnSetSNCode(codeNum, success);
            }
        });
    }

    /**
     * Receives the outcome of getCheckSHMstarConnect. A reply containing VALUE_OK calls
     * onSHMStarDeviceConnected. Any other reply, including an empty one, calls
     * onSHMStarDeviceDisconnect.
     */
    public interface SHMStarConnectCallback {
        void onSHMStarDeviceConnected();

        void onSHMStarDeviceDisconnect();
    }

    public void registerSHMStarConnectCallback(SHMStarConnectCallback callback) {
        synchronized (mListSHMStarConnectCallbacks) {
            mListSHMStarConnectCallbacks.add(callback);
        }
    }

    public void unregisterSHMStarConnectCallback(SHMStarConnectCallback callback) {
        synchronized (mListSHMStarConnectCallbacks) {
            mListSHMStarConnectCallbacks.remove(callback);
        }
    }

    /**
     * The list lock is held for the whole dispatch. A register or unregister call from another
     * thread blocks until every listener has returned.
     */
    private void notifySHMStarConnectInfo(boolean connect) {
        synchronized (mListSHMStarConnectCallbacks) {
            for (SHMStarConnectCallback tempCallback : mListSHMStarConnectCallbacks) {
                if (connect) {
                    tempCallback.onSHMStarDeviceConnected();
                } else {
                    tempCallback.onSHMStarDeviceDisconnect();
                }
            }
        }
    }

    /**
     * 检查行车记录仪是否已经连接上了仪表
     */
    public void getCheckSHMstarConnect() {
        // Unlike the other commands, the result here goes to the connection listeners rather than
        // to mCallback.
        URL cmdCheckMStarDeviceWifiConnect = CameraCommand.cmdCheckMStarDeviceWifiConnect();
        // Pauses the calling thread for 100 ms before the request is handed to HttpRequestManager.
        setSleepTime(cmdCheckMStarDeviceWifiConnect);
        HttpRequestManager.instance().requestHttp(cmdCheckMStarDeviceWifiConnect, httpResponse ->
                notifySHMStarConnectInfo(!TextUtils.isEmpty(httpResponse) && httpResponse.contains(WifiDvrConfig.VALUE_OK))
        );
    }

    /**
     * Sleeps only when the URL is non-null, so a null URL skips the pause. An interruption ends
     * the sleep early and is only printed. The interrupted status that sleep cleared is not
     * restored.
     */
    public void setSleepTime(URL cmdCheckMStarDeviceWifiConnect) {
        if (cmdCheckMStarDeviceWifiConnect != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
