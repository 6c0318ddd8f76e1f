/*
 * Mutable holder for one media file's headline, path, time, name, folder and size, plus a public
 * selected flag that starts false.
 */
package com.branefen.libnova.media;

public class MediaItem {

    private String headline, filePath, time, name;
    public boolean selected = false;
    private String folder;
    private long size;

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Lists only headline, path and time; name, folder, size and selected are left out, so two
        // items can print alike.
        return "[ headline=" + headline + ", Fpath=" + filePath + " , time=" + time + "]";
    }
}
