// Stand-in for Tencent MMKV (com.tencent:mmkv): its key-value store lives in a native library
// (libmmkv.so, built for Android) that cannot load on this JVM. The default store is kept in the
// app's SharedPreferences file "mmkv_default"; before initialize() there is none.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class MMKV {

    private static MMKV defaultInstance;

    private final SharedPreferences store;

    private MMKV(SharedPreferences store) {
        this.store = store;
    }

    /** Returns the store's root folder. */
    public static String initialize(Context context) {
        defaultInstance = new MMKV(context.getSharedPreferences("mmkv_default", Context.MODE_PRIVATE));
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        return defaultInstance;
    }

    public String decodeString(String key) {
        return store.getString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    public boolean encode(String key, String value) {
        return store.edit().putString(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return store.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return store.edit().putInt(key, value).commit();
    }

    /** Copies every string, boolean and int entry over; returns how many were copied. */
    public int importFromSharedPreferences(SharedPreferences preferences) {
        SharedPreferences.Editor editor = store.edit();
        int count = 0;
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else {
                continue;
            }
            count++;
        }
        editor.commit();
        return count;
    }
}
