/*
 * Caches dash camera settings as string key/value pairs parsed from the device's text replies.
 * Three parsers fill the cache. setSettingInfo splits the reply on carriage returns and removes
 * line feeds. setWifiInfo and setInfo split on line feeds and remove carriage returns. A reply
 * must be non-empty and contain "OK" to be parsed, and only keys listed in mSettingKeys are
 * stored. updateValue changes only keys a parser has already stored, and getValue returns null for
 * any key not yet stored.
 */
package com.branefen.mstar.manager;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.config.shenhang.SHDvrCmdConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MStarSettingDataManager {

    private final String TAG = MStarSettingDataManager.class.getSimpleName();

    /**
     * Whitelist of keys that the parsers accept. Any other "key=value" line in a reply is ignored.
     */
    private MStarSettingDataManager() {
        mSettingKeys.add(WifiDvrConfig.KEY_SETTING_GSENSOR);
        mSettingKeys.add(WifiDvrConfig.KEY_SETTING_PARKING_GUARD);
        mSettingKeys.add(WifiDvrConfig.KEY_SETTING_WIFI_SSID);
        mSettingKeys.add(WifiDvrConfig.KEY_SETTING_WIFI_PWD);
        mSettingKeys.add(WifiDvrConfig.KEY_SETTING_RESOLUTION);
        mSettingKeys.add(WifiDvrConfig.KEY_SETTING_VIDEO_CLIP_TIME);
        mSettingKeys.add(WifiDvrConfig.KEY_SETTING_SOUND_RECORD);
        mSettingKeys.add(WifiDvrConfig.KEY_SETTING_SDCARD_INFO);
        mSettingKeys.add(WifiDvrConfig.KEY_SETTING_SDCARD_TOTAL);
        mSettingKeys.add(WifiDvrConfig.KEY_SETTING_SDCARD_REMAIN);
        mSettingKeys.add(WifiDvrConfig.KEY_SETTING_DEVICE_VERSION);
        mSettingKeys.add(WifiDvrConfig.KEY_SETTING_VOLUME);
        mSettingKeys.add(WifiDvrConfig.KEY_SETTING_WARNING_TONE);
        mSettingKeys.add(SHDvrCmdConfig.PROPERTY_IC_TYPE);
    }

    private static class Holder {
        private static final MStarSettingDataManager INSTANCE = new MStarSettingDataManager();
    }

    public static final MStarSettingDataManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Parsed values, created only by the three parsers. A later reply overwrites an earlier value
     * for the same key.
     */
    private HashMap<String, String> mSettingInfo = new HashMap<>();
    private ArrayList<String> mSettingKeys = new ArrayList<>();

    public String getValue(String key) {

        if (mSettingInfo.containsKey(key)) {
            return mSettingInfo.get(key);
        }

        return null;
    }

    /**
     * An absent key is silently ignored, so this method cannot add entries.
     */
    public void updateValue(String key, String value) {
        if (mSettingInfo.containsKey(key)) {
            mSettingInfo.put(key, value);
        }
    }

    /**
     * 将获取到的行车记录仪设备数据存储到本地
     *
     * @param data 获取到的行车记录仪设备数据
     */
    public void setSettingInfo(String data) {
        // "OK" is checked anywhere in the whole text, not on a particular line.
        if (TextUtils.isEmpty(data) || !data.contains("OK")) {
            return;
        }

        // For example, "A=1\r\nB=2\r\n" splits into "A=1", "\nB=2" and "\n", which become "A=1",
        // "B=2" and "" once the line feeds are removed.
        String[] strings = data.split("\\\r");
        for (int i = 0; i < strings.length; i++) {
            strings[i] = strings[i].replace("\n", "");
        }

        LogUtils.i(TAG, "strings = " + Arrays.toString(strings));

        for (int i = 0; i < strings.length; i++) {
            if (strings[i].contains("=")) {
                // With several "=" everything after the first is kept: "A=b=c" stores "b=c".
                // "A=" stores an empty value.
                String[] str = strings[i].split("=", 2);
                // Each line's key is compared with every whitelisted key, and the value is stored
                // when one matches exactly, including case.
                for (int j = 0; j < mSettingKeys.size(); j++) {
                    if (mSettingKeys.get(j).equals(str[0]) && str.length > 1) {
                        mSettingInfo.put(str[0], str[1]);
                    }
                }
            }
        }

        LogUtils.i(TAG, "finalData = " + mSettingInfo.toString());
    }

    /**
     * 将获取到的行车记录仪WIFI数据存储到本地
     *
     * @param data 获取到的行车记录仪WIFI数据
     */
    public void setWifiInfo(String data) {
        if (TextUtils.isEmpty(data) || !data.contains("OK")) {
            return;
        }

        // Line feeds separate the entries here. "A=1\r\nB=2" yields "A=1\r" and "B=2", and "A=1\r"
        // becomes "A=1" once the carriage return is removed.
        String[] strings = data.split("\\\n");
        for (int i = 0; i < strings.length; i++) {
            strings[i] = strings[i].replace("\r", "");
        }

        LogUtils.i(TAG, "strings = " + Arrays.toString(strings));

        for (int i = 0; i < strings.length; i++) {
            if (strings[i].contains("=")) {
                String[] str = strings[i].split("=", 2);
                for (int j = 0; j < mSettingKeys.size(); j++) {
                    if (mSettingKeys.get(j).equals(str[0]) && str.length > 1) {
                        mSettingInfo.put(str[0], str[1]);
                    }
                }
            }
        }
        LogUtils.i(TAG, "wifi Info finalData = " + mSettingInfo.toString());
    }

    /**
     * 将获取到的行车记录仪设备数据存储到本地
     *
     * @param data 获取到的行车记录仪设备数据
     */
    public void setInfo(String data) {
        // Parses the same way as setWifiInfo. The only difference is the log text written after
        // parsing.
        if (TextUtils.isEmpty(data) || !data.contains("OK")) {
            return;
        }

        String[] strings = data.split("\\\n");
        for (int i = 0; i < strings.length; i++) {
            strings[i] = strings[i].replace("\r", "");
        }

        LogUtils.i(TAG, "strings = " + Arrays.toString(strings));

        for (int i = 0; i < strings.length; i++) {
            if (strings[i].contains("=")) {
                String[] str = strings[i].split("=", 2);
                for (int j = 0; j < mSettingKeys.size(); j++) {
                    if (mSettingKeys.get(j).equals(str[0])) {
                        if (str.length > 1) {
                            mSettingInfo.put(str[0], str[1]);
                        }
                    }
                }
            }
        }
        LogUtils.i(TAG, " Info finalData = " + mSettingInfo.toString());
    }
}
