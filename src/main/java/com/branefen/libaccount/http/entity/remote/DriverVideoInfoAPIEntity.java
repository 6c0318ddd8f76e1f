/*
 * Carries a resolution string and two int values alongside the CommonEntity members, through plain
 * getters and setters with no validation.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class DriverVideoInfoAPIEntity extends CommonEntity {

    private String resolution;
    /**
     * Primitive int fields start at 0, so an unset value reads as 0 rather than null.
     */
    private int videoTimes;
    private int waterMark;

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setVideoTimes(int videoTimes) {
        this.videoTimes = videoTimes;
    }

    public void setWaterMark(int waterMark) {
        this.waterMark = waterMark;
    }

    public String getResolution() {
        return resolution;
    }

    public int getVideoTimes() {
        return videoTimes;
    }

    public int getWaterMark() {
        return waterMark;
    }
}
