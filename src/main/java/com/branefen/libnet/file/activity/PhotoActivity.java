/*
 * Builds two lists, names and sources, in step, so index i is the same photo in both. It then
 * shows sources in a ViewPager whose pages are ImageViews that Glide fills from a URL or a file
 * path. The starting page is found by name.
 */
package com.branefen.libnet.file.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.collection.FileTypeUtil;
import com.branefen.libnet.file.sort.FileSorter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages through photos, opening at key_photo_current (a file name): with key_remote, the DVR's photos listed
 * in key_json_string (FileSorter's list form) and fetched from its HTTP server; else the pictures in the
 * phone's folder key_photo_path, newest first.
 */
public class PhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> sources = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (getIntent().getBooleanExtra("key_remote", false)) {
            // Passing withDirs as false drops folders. Text that does not parse gives null, which
            // the loop treats as an empty list, so the pager then has no pages.
            List<FileItem> items = FileSorter.parseFileList(getIntent().getStringExtra("key_json_string"), false);
            for (FileItem item : items == null ? Collections.<FileItem>emptyList() : items) {
                names.add(item.name);
                sources.add(item.url);
            }
        } else {
            // A missing path extra becomes the text "null". listFiles returns null for a folder
            // that does not exist, and the loop then treats it as empty.
            File[] files = new File(String.valueOf(getIntent().getStringExtra("key_photo_path"))).listFiles();
            List<File> pictures = new ArrayList<>();
            for (File file : files == null ? new File[0] : files) {
                if (FileTypeUtil.getFileType(file.getName()) == FileTypeUtil.TYPE_IMAGE) pictures.add(file);
            }
            // Comparing b with a puts the latest lastModified first.
            Collections.sort(pictures, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : pictures) {
                names.add(file.getName());
                sources.add(file.getPath());
            }
        }
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return sources.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page's key, so a page
                // matches only its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PhotoActivity.this);
                Glide.with(PhotoActivity.this).load(sources.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // indexOf gives -1 for an unknown or missing name, which max turns into page 0. For
        // example, names [a, b, c] with current "b" opens page 1.
        pager.setCurrentItem(Math.max(0, names.indexOf(getIntent().getStringExtra("key_photo_current"))));
        setContentView(pager);
    }
}
