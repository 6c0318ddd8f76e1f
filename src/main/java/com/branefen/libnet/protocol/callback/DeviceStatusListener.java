/*
 * Carries a subset of DeviceCallback's values, with the single mobile report split into a state
 * call and an identity call.
 */
package com.branefen.libnet.protocol.callback;

import org.json.JSONObject;

/** Told by DeviceStatus of the device values that the settings screens show. */
public interface DeviceStatusListener {

    void onAutoSleepTime(int sleepTime);

    void onEdogMode(int mode);

    void onSoftApConfig(String ssid, String pwd);

    void onSdcardSize(long totalSize, long leftSize, long dvrDirSize);

    /**
     * The signal strength, data flag and tts text of the full mobile report are not carried here.
     */
    void onMobileState(boolean ready, boolean enable, boolean connected, int networkType, long trafficBytes);

    void onMobileInfo(String imei, String iccid, String msisdn);

    void onSatellites(boolean enable, int num, long timeSecond, String nmea);

    void onUpdate(int percent, String version);

    void onJt808(JSONObject jt808);
}
