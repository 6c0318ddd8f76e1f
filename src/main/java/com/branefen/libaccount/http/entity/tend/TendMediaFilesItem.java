/*
 * Read-only serializable media record with date and URL strings, a nullable Integer mediaType that
 * must be null-checked before unboxing, and an int reportReason that defaults to 0.
 */
package com.branefen.libaccount.http.entity.tend;

import java.io.Serializable;

public class TendMediaFilesItem implements Serializable {

    private String mediaDate;
    private Integer mediaType;
    private String mediaUrl;
    private int reportReason;

    public String getMediaDate() {
        return mediaDate;
    }

    public Integer getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getReportReason() {
        return reportReason;
    }
}
