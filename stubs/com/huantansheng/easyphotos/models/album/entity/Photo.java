package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

/**
 * Stands in for EasyPhotos' picked photo: its name, uri, file path, and size.
 */
public class Photo {
    public String name;
    public Uri uri;
    public String path;
    public long size;

    public Photo(String name, Uri uri, String path, long size) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.size = size;
    }
}
