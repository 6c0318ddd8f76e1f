package com.huantansheng.easyphotos;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Stands in for EasyPhotos' entry point: an album picker opened from a fragment (see AlbumBuilder).
 */
public class EasyPhotos {

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder();
    }
}
