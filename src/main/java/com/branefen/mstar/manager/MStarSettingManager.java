/*
 * Sends settings commands to a Wi-Fi DVR over HTTP and passes each outcome to registered
 * listeners. Each public command builds a URL through CameraCommand and hands it to
 * HttpRequestManager. Its response listener logs the raw text and derives a success flag: true
 * when the response is non-empty and contains WifiDvrConfig.VALUE_OK. It then calls one method on
 * each CmdResponseSettingOnlyCallback in a snapshot of the listener list. Query commands also pass
 * the raw response to MStarSettingDataManager before notifying. The class is a lazily created
 * singleton whose only shared state is the listener list, guarded by its own monitor.
 */
package com.branefen.mstar.manager;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.mstar.callback.CmdResponseSettingOnlyCallback;
import com.branefen.mstar.config.CameraCommand;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.http.HttpRequestManager;

import java.net.URL;
import java.util.ArrayList;

/**
 * Description 实现DVR命令
 * 由于DVR的命令比较多，这里做功能划分管理
 * 包含：
 * 1.模式切换
 * 2.循环录影
 * 3.获取设置项信息
 * 4.Wifi
 * 5.获取SD卡信息
 */

public class MStarSettingManager {
    /**
     * Log tag taken from the simple class name; it is the first element of every LogUtils call
     * below.
     */
    private final String TAG = MStarSettingManager.class.getSimpleName();
    /**
     * Registered listeners, locked on the list object itself in register, unregister and snapshot.
     * ArrayList keeps insertion order, so listeners are notified in the order they registered. It
     * also accepts duplicates: a callback registered twice receives two calls per response.
     */
    private ArrayList<CmdResponseSettingOnlyCallback> mCallbacks = new ArrayList<>();

    private String sdcardState;
    private String sdcardAll;
    private String sdcardLeft;

    /**
     * Returns the single instance held by Holder. The nested class is initialised on the first
     * call, and JVM class initialisation runs only once, so concurrent first calls still see one
     * instance.
     */
    public static MStarSettingManager getInstance() {
        return MStarSettingManager.Holder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first touched, which happens only
     * through getInstance().
     */
    private static class Holder {
        private static final MStarSettingManager INSTANCE = new MStarSettingManager();
    }

    // ---------------------------触发回调函数，用户需要主动调用-------------------------------------

    public void registerCmdResponseCallback(CmdResponseSettingOnlyCallback callback) {
        // Adding under the same lock as snapshotCallbacks keeps a registration from racing with a
        // copy taken on the response path.
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }

    /**
     * ArrayList.remove deletes only the first entry equal to the callback. A callback registered
     * twice stays registered once after one call, and removing an unknown callback changes
     * nothing.
     */
    public void unregisterCmdResponseCallback(CmdResponseSettingOnlyCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * Copies the list under the lock so dispatch can iterate the copy outside it. A listener that
     * registers or unregisters from inside its own callback then changes the live list, not the
     * one being iterated, so no ConcurrentModificationException occurs. Such a change takes effect
     * from the next response. Listeners also never run while the lock is held.
     */
    private ArrayList<CmdResponseSettingOnlyCallback> snapshotCallbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<>(mCallbacks);
        }
    }

    /* 1.设置相关 [模式切换] */

    /**
     * 切换模式
     * @param mode true：进入设置模式 false：退出设置模式
     */
    public void switchModeSetting(final boolean mode) {
        // mode is final so the anonymous listener can capture it. Listeners get back the requested
        // mode alongside the result and can tell an enter response from an exit response.
        URL url = CameraCommand.cmdSwitchSettingMode(mode);
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("switchModeSetting() - onHttpResponse()  response = " + response)});
                boolean isResult = false;
                // TextUtils.isEmpty is true for both null and zero-length strings, so a missing
                // response yields false without a null dereference. Otherwise the check is a plain
                // substring test: VALUE_OK anywhere in a longer body counts as success. The same
                // rule is repeated in each command below except getSettingsInfo.
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    isResult = true;
                }
                // The snapshot is taken when the response arrives, not when the command was sent.
                // A listener registered between sending and the reply therefore still receives
                // this result.
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onSwitchModeSetting(mode, isResult);
                }
            }
        });
    }

    /**
     * Sends the setting-mode heartbeat once per call and reports only the success flag. This class
     * schedules nothing, so any repetition has to come from the caller.
     */
    public void heartbeatModeSetting() {
        URL url = CameraCommand.cmdStartHeartbeatSetting();
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("heartbeatModeSetting() - onHttpResponse()  response = " + response)});
                boolean isResult = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    isResult = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onHeartbeatModeSetting(isResult);
                }
            }
        });
    }

    /**
     * Sends the record on/off command and echoes isSwitchOn back with the result, so listeners
     * know which state was requested.
     */
    public void switchRecord(final boolean isSwitchOn) {
        URL url = CameraCommand.cmdSwitchRecord(isSwitchOn);
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("switchRecord() - onHttpResponse()  response = " + response)});
                boolean isResult = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    isResult = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onSwitchRecord(isSwitchOn, isResult);
                }
            }
        });
    }

    /**
     * Computes no success flag: the raw response, possibly null or empty, goes unchanged to both
     * the data manager and the listeners, which must check it themselves.
     */
    public void getSettingsInfo() {
        URL url = CameraCommand.cmdGetDeviceSettings();
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("getSettingsInfo() - onHttpResponse()  response = " + response)});
                // Storing happens before the dispatch loop, so by the time any listener runs the
                // data manager has already been handed this response.
                MStarSettingDataManager.getInstance().setSettingInfo(response); // 此处是本地数据的保存
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onGetSettingInfo(response);
                }
            }
        });
    }

    /**
     * The response is stored even when the success flag is false. Listeners receive both the raw
     * text and the flag, so they can tell a failed query apart from its stored content.
     */
    public void getWifiInfo() {
        URL url = CameraCommand.cmdSHGetWifiInfo();
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("getWifiInfo() - onHttpResponse()  response = " + response)});
                // Same non-empty-and-contains-VALUE_OK test as the other commands; it does not
                // affect whether the response is stored on the next line.
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                MStarSettingDataManager.getInstance().setWifiInfo(response);
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onGetWifiInfo(response, result);
                }
            }
        });
    }

    /**
     * ssid and pwd go to CameraCommand to build the URL and are captured so listeners get back the
     * exact values that were sent.
     */
    public void setWifiNamePwd(final String ssid, final String pwd) {
        URL url = CameraCommand.cmdSetWifiNamePwd(ssid, pwd);
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("setWifiNamePwd() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onSetWifiInfo(ssid, pwd, result);
                }
            }
        });
    }

    public void setWifiPassword(final String pwd) {
        URL url = CameraCommand.cmdSetWifiPwd(pwd);
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("setWifiPassword() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    // Reuses the onSetWifiInfo callback of setWifiNamePwd, with an empty string in
                    // the ssid argument. Listeners shared by both methods can only tell the two
                    // apart through that argument.
                    callback.onSetWifiInfo("", pwd, result);
                }
            }
        });
    }

    /**
     * Sends the Wi-Fi restart command and reports only whether the reply contained VALUE_OK.
     */
    public void restartWifi() {
        URL url = CameraCommand.cmdRestartWifi();
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("restartWifi() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onRestartWifi(result);
                }
            }
        });
    }

    // ----------------------------停车监控--------------------------------------

    // ----------------------------GSensor--------------------------------------

    public void setGSensor(final String value) {
        // value is passed to CameraCommand as given, with no checking here. It is echoed to
        // listeners together with the result.
        URL url = CameraCommand.cmdSetGSensor(value);
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("setGSensor() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onSetGSensor(value, result);

                }
            }
        });
    }

    /**
     * Same flow as setGSensor. The built URL is also logged before sending, so the exact request
     * can be seen even when no response comes back.
     */
    public void setParkingGuard(final String value) {
        URL url = CameraCommand.cmdSetParkingGuard(value);
        LogUtils.d(new Object[]{TAG, "setParkingGuard() - onHttpResponse()  url = " + url});
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("setParkingGuard() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onSetParkingGuard(value, result);

                }
            }
        });
    }

    /**
     * Builds the parking-monitor URL from value and logs it before the request is sent, like
     * setParkingGuard.
     */
    public void setParkingMonitor(final String value) {
        URL url = CameraCommand.cmdSetParkingMonitor(value);
        LogUtils.d(new Object[]{TAG, "setParkingMonitor() - onHttpResponse()  url = " + url});
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("setParkingMonitor() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                }
            }
        });
    }

    // ----------------------------视频设置--------------------------------------

    public void setRecordResolution(final String value) {
        // Sends the resolution string as given and echoes it with the result through
        // onSetRecordResolution.
        URL url = CameraCommand.cmdSetRecordResolution(value);
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("setRecordResolution() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onSetRecordResolution(value, result);
                }
            }
        });
    }

    /**
     * value is not declared final, but it is never reassigned. That makes it effectively final,
     * which lets the anonymous listener capture it in Java 8 and later.
     */
    public void setVideoClipTime(String value) {
        URL url = CameraCommand.cmdSetVideoClipTime(value);
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("setVideoClipTime() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onSetVideoClipTime(value, result);
                }
            }
        });
    }

    // ------------------------录音设置--------------------------------

    public void queryRecordSoundState() {
        // Listeners get only the success flag. The reported sound-recording state itself goes to
        // the data manager on the next lines, so listeners must read it from there.
        URL url = CameraCommand.cmdGetSoundRecordState();
        LogUtils.d(new Object[]{TAG, "queryRecordSoundState() - url = " + url});
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("queryRecordSoundState() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                // The same generic setInfo call also receives the SD card and version responses.
                // The data manager gets these three query replies through one entry point.
                MStarSettingDataManager.getInstance().setInfo(response);
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onQueryRecordSoundState(result);
                }
            }
        });
    }

    /**
     * Sends the sound-recording switch and echoes the requested state with the result, mirroring
     * switchRecord.
     */
    public void switchRecordSound(final boolean isSwitchOn) {
        URL url = CameraCommand.cmdSetSoundRecord(isSwitchOn);
        LogUtils.d(new Object[]{TAG, "switchRecordSound() - url = " + url});
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("switchRecordSound() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onSwitchRecordSound(isSwitchOn, result);
                }
            }
        });
    }

    // ----------------------------指令音设置--------------------------------------

    public void switchWarningTone(final boolean isSwitchOn) {
        // Same pattern for the warning tone: the URL is logged first, and isSwitchOn is echoed
        // back with the result.
        URL url = CameraCommand.cmdSetWarningTone(isSwitchOn);
        LogUtils.d(new Object[]{TAG, "switchWarningTone() - url = " + url});
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("switchWarningTone() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onSwitchWarningTone(isSwitchOn, result);
                }
            }
        });
    }

    // ----------------------------SDCard--------------------------------------

    public void getSdCardInfo() {
        // Like queryRecordSoundState, only the flag reaches listeners; the card details are in the
        // raw response handed to setInfo.
        URL url = CameraCommand.cmdGetSDCardInfo();
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("getSdCardInfo() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                // Stored before the dispatch loop, including when the flag is false or the
                // response is empty.
                MStarSettingDataManager.getInstance().setInfo(response);
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onGetSDCardInfo(result);
                }
            }
        });
    }

    /**
     * Sends the format command. The success flag may be overridden below depending on the
     * configured DVR factory.
     */
    public void formatSDCard() {
        URL url = CameraCommand.cmdFormatSDCard();
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("formatSDCard() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                /**
                 * 该行需要根据不同的DVR机型来返回
                 */
                if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.ONEED ||
                        WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.ANZHIXIANG) {

                    // For the ONEED and ANZHIXIANG factory IDs the flag is forced to true whatever
                    // the reply held. A null response still reports success for them, while for
                    // any other factory it reports false.
                    result = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onFormatSDCard(result);
                }
            }
        });
    }

    // ----------------------------固件信息--------------------------------------

    public void getVersionInfo() {
        // Logs the URL before sending. Like the other queries, the version data is stored through
        // setInfo and listeners get only the flag.
        URL url = CameraCommand.cmdGetVersionInfo();
        LogUtils.d(new Object[]{TAG, "getVersionInfo() - url = " + url});
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("getVersionInfo() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                // The raw response goes to the data manager before dispatch, so listeners can read
                // it from there in onGetVersionInfo.
                MStarSettingDataManager.getInstance().setInfo(response);
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onGetVersionInfo(result);
                }
            }
        });
    }

    // --------------------------恢复出厂设置--------------------------------------

    public void factoryReset() {
        // Sends the factory-reset command and reports only the success flag. No local state in
        // this class is touched.
        URL url = CameraCommand.cmdFactoryReset();
        LogUtils.d(new Object[]{TAG, "factoryReset() - url = " + url});
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("factoryReset() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onFactoryReset(result);
                }
            }
        });
    }

    /**
     * 同步音量
     *
     * @param volume
     */
    public void setVolume(final String volume) {
        // volume is passed through as a string and logged with the URL. Listeners receive only the
        // flag, not the value that was sent.
        URL url = CameraCommand.cmdSetVolume(volume);
        LogUtils.d(new Object[]{TAG, "setVolume() - url = " + url});
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                LogUtils.d(new Object[]{TAG, ("setVolume() - onHttpResponse()  response = " + response)});
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                for (CmdResponseSettingOnlyCallback callback : snapshotCallbacks()) {
                    callback.onSetVolume(result);
                }
            }
        });
    }


    //----------------------------------时间设置------------------------------------------------------

    /**
     * 同步设备时间
     *
     * @param time
     */
    public void setDeviceTime(String time) {
        // No listener is notified for this command. The outcome is computed only to be logged, so
        // callers cannot learn through this class whether the device accepted the time.
        URL url = CameraCommand.cmdSetTime(time);
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                boolean result = false;
                if (!TextUtils.isEmpty(response) && response.contains(WifiDvrConfig.VALUE_OK)) {
                    result = true;
                }
                // Logs at info level rather than debug, and the raw response is not included, only
                // the derived flag.
                LogUtils.i(new Object[]{TAG, "同步时间结果：" + result});
            }
        });
    }

}
