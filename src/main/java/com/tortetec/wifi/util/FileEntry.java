package com.tortetec.wifi.util;

/** One file of a Novatek DVR's file list, as the device's XML gives it. */
public class FileEntry {

    public String name, path, size, timeCode, time, attr;

    public FileEntry() {
    }

    public FileEntry(String name, String path, String size, String timeCode, String time, String attr) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.timeCode = timeCode;
        this.time = time;
        this.attr = attr;
    }
}
