/*
 * Grid adapter that loads each photo record into an ImageView with Glide, choosing the source by
 * file type. A record whose type is exactly "jpg" is read from its file path, any other from its
 * URI string.
 */
package com.branefen.aicar.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.branefen.aicar.R;
import com.branefen.libaccount.http.entity.accident.AccidentRecordDetailPhoto;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * The grid of an accident record's damage photos: a "jpg" loads from its local file, any other from its URI.
 */
public class PhotoAdapter extends BaseAdapter {
    private final Context context;
    private final List<AccidentRecordDetailPhoto> photos;

    public PhotoAdapter(Context context, List<AccidentRecordDetailPhoto> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item layout's root must be an ImageView, since the recycled or inflated view is cast
        // to it directly.
        ImageView view = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_damage_photo, parent, false));
        AccidentRecordDetailPhoto photo = photos.get(position);
        // The comparison is case-sensitive and a null type does not throw; "JPG" or null take the
        // URI branch.
        if ("jpg".equals(photo.getFileType())) {
            Glide.with(context).load(new File(photo.getFilePath())).into(view);
        } else {
            Glide.with(context).load(Uri.parse(photo.getFileUri())).into(view);
        }
        return view;
    }
}
