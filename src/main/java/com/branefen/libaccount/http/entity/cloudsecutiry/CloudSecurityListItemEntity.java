/*
 * Serializable, read-only record of five strings: a group, start and end times, a week-day string
 * and an enable value. Even the flag is text, not a boolean, so callers must parse times, days and
 * flag themselves.
 */
package com.branefen.libaccount.http.entity.cloudsecutiry;

import java.io.Serializable;

public class CloudSecurityListItemEntity implements Serializable {

    private String group;
    private String startTime;
    private String endTime;
    private String weekDayStr;
    private String enable;

    public String getGroup() {
        return group;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getWeekDayStr() {
        return weekDayStr;
    }

    public String getEnable() {
        return enable;
    }
}
