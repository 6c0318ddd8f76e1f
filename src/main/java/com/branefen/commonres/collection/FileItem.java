package com.branefen.commonres.collection;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Objects;

/**
 * One file of a DVR's or the phone's file lists: where it is, what it is, and its state in the list
 * (selected, downloading). Two items are equal when their full paths are.
 */
public class FileItem {
    public String name;
    /**
     * The folder, ending with "/"; getPath() joins it with the name.
     */
    public String path;
    /**
     * A FileTypeUtil type: 1 a picture, 2 a video.
     */
    public int type;
    /**
     * Milliseconds.
     */
    public long time;
    public String timeText;
    public long size;
    public boolean sizeHidden;
    public boolean dir;
    /**
     * A folder's number of files.
     */
    public int sub;
    public boolean valid;
    public boolean local;
    public boolean remote;
    public boolean deletable;

    public boolean selected;
    public boolean downloading;
    public boolean downloaded;
    public int progress;

    public String url;
    public String downloadUrl;
    public String sourceUrl;
    public String thumbUrl;
    public String picUrl;

    /**
     * A 4G device's recording: its span, the camera and the server's operate value for the video url.
     */
    public String beginTime;
    public String endTime;
    public int cameraId;
    public int operateValue;
    /**
     * Where a capture was taken.
     */
    public String position;
    public String location;

    public FileItem() {
    }

    public FileItem(String name, boolean dir) {
        this.name = name;
        this.dir = dir;
    }

    public String getPath() {
        return path == null ? name : path + name;
    }

    /**
     * What a thumbnail is drawn from: the url of a device's file, else the phone's file.
     */
    public String getSource() {
        return TextUtils.isEmpty(url) ? getPath() : url;
    }

    /**
     * The day of time as yyyyMMdd, the lists' group headers.
     */
    public long getDateKey() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) * 10000L + (calendar.get(Calendar.MONTH) + 1) * 100L
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileItem && Objects.equals(getPath(), ((FileItem) o).getPath());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getPath());
    }
}
