package com.branefen.libaccount.http.entity.tend;

import java.io.Serializable;

public class TendMediaFilesItem implements Serializable {

    private String mediaDate;
    private int mediaType;
    private String mediaUrl;
    private int reportReason;

    public String getMediaDate() {
        return mediaDate;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getReportReason() {
        return reportReason;
    }
}
