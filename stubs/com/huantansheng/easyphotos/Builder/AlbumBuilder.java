package com.huantansheng.easyphotos.Builder;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;

/**
 * Stands in for EasyPhotos' album picker. There is no album screen here: the user's choice is the image
 * files that the system property "easyphotos.pick" names (paths, comma-separated), at most the count set;
 * with the property unset or empty the pick is cancelled. The answer comes on the main thread.
 */
public class AlbumBuilder {

    private int count = 1;

    public AlbumBuilder setCount(int selectorMaxCount) {
        count = selectorMaxCount;
        return this;
    }

    public void start(SelectCallback callback) {
        String pick = System.getProperty("easyphotos.pick", "");
        ArrayList<Photo> photos = new ArrayList<>();
        for (String path : pick.split(",")) {
            File file = new File(path.trim());
            if (!path.trim().isEmpty() && photos.size() < count) {
                photos.add(new Photo(file.getName(), Uri.fromFile(file), file.getPath(), file.length()));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (photos.isEmpty()) {
                callback.onCancel();
            } else {
                callback.onResult(photos, false);
            }
        });
    }
}
