/*
 * Wraps the MMKV key-value store behind static getters and setters for strings, booleans and ints.
 * init must run at app start before the other calls: it sets up MMKV and moves any values in the
 * default SharedPreferences into the default MMKV instance. Every accessor fetches the default
 * instance on each call. If that instance is null, reads fall back to the given default or null,
 * and writes do nothing.
 */
package com.branefen.commonres.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.LogUtils;
import com.tencent.mmkv.MMKV;

public class MmkvStore {

    private static final String TAG = MmkvStore.class.getSimpleName();

    /**
     * 腾讯Mmkv存储引擎应用启动时初始化
     */
    public static void init(Application app){
        LogUtils.d(TAG, new Object[]{"init"});

        // Returns the MMKV root directory, which is only printed to standard output.
        String rootDir = MMKV.initialize(app);
        System.out.println("mmkv root: " + rootDir);

        // 导入 SharedPreferences 中存储的旧数据
        importSharedPreferences(app);
    }

    public static String getString(String key) {
        MMKV kv = MMKV.defaultMMKV();
        if (kv != null) {
            // No default is passed here, so a missing key yields null.
            return kv.decodeString(key);
        }
        return null;
    }

    public static String getString(String key, String defaultValue) {
        MMKV kv = MMKV.defaultMMKV();
        if (kv != null) {
            return kv.decodeString(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        MMKV kv = MMKV.defaultMMKV();
        if (kv != null) {
            return kv.decodeBool(key, defaultValue);
        }
        return defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        MMKV kv = MMKV.defaultMMKV();
        if (kv != null) {
            return kv.decodeInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static void putString(String key, String value) {
        MMKV kv = MMKV.defaultMMKV();
        if (kv != null) {
            kv.encode(key, value);
        }
    }

    public static void putBoolean(String key, boolean value) {
        MMKV kv = MMKV.defaultMMKV();
        if (kv != null) {
            kv.encode(key, value);
        }
    }

    public static void putInt(String key, int value) {
        MMKV kv = MMKV.defaultMMKV();
        if (kv != null) {
            kv.encode(key, value);
        }
    }

    public static void importSharedPreferences(Context context) {
        LogUtils.d(new Object[]{TAG, "importSavedSpData"});

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        MMKV kv = MMKV.defaultMMKV();
        if (kv != null && preferences != null) {
            // Copies every entry before the clear, which is applied asynchronously. Because the
            // source is then empty, later calls import nothing and cannot copy old values over
            // newer MMKV ones.
            kv.importFromSharedPreferences(preferences);
            preferences.edit().clear().apply();
        }
    }
}
