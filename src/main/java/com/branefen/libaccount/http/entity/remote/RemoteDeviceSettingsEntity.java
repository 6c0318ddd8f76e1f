/*
 * Holds settings values, three memory figures and a softVersion string that callers outside the
 * package can only read.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class RemoteDeviceSettingsEntity extends CommonEntity {
    /**
     * Fields are package-private and have no setters. Only code in this package, or code that
     * writes fields reflectively, can fill them. Unset numbers read as 0 or 0.0 and unset strings
     * as null.
     */
    String sn;
    int resRate;
    String quality;
    int videoTimes;
    int waterMark;

    /**
     * Primitive doubles, unlike the boxed Double in DriverMemoryInfoAPIEntity, so a missing value
     * reads as 0.0 rather than null.
     */
    double totalMemory;
    double surplusMemory;
    double usedMemory;

    int videoQuality;
    int voiceRate;

    int slienceVideo;
    String softVersion;
    int broadcastVoice;//广播音量

    public String getSn() {
        return sn;
    }

    public int getResRate() {
        return resRate;
    }

    public String getQuality() {
        return quality;
    }

    public int getVideoTimes() {
        return videoTimes;
    }

    public int getWaterMark() {
        return waterMark;
    }

    public double getTotalMemory() {
        return totalMemory;
    }

    public double getSurplusMemory() {
        return surplusMemory;
    }

    public double getUsedMemory() {
        return usedMemory;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public int getVoiceRate() {
        return voiceRate;
    }

    public int getSlienceVideo() {
        return slienceVideo;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public int getBroadcastVoice() {
        return broadcastVoice;
    }
}
