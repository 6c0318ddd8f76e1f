package com.branefen.libnet.thumbnail.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.LruCache;

import com.branefen.commonres.collection.FileTypeUtil;
import com.branefen.commonres.util.BitmapUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The file lists' thumbnails: made once per file in the background and kept in memory. loadBitmap answers at
 * once with the thumbnail, or null while it is being made; a file that gives none is answered with
 * BitmapUtils.emptyBitmap. Mode 2: the source is a DVR's URL (a picture or a thumbnail page); mode 3: a file on
 * the phone (a picture, or a video's first frame).
 */
public class ThumbnailManager {

    private static final int SIZE = 160;
    private static ThumbnailManager instance;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Set<String> loading = new HashSet<>();
    private final ExecutorService worker = Executors.newFixedThreadPool(2);

    public static void init(Context context) {
        if (instance == null) instance = new ThumbnailManager();
    }

    public static ThumbnailManager getInstance() {
        if (instance == null) instance = new ThumbnailManager();
        return instance;
    }

    public Bitmap loadBitmap(String source, String path, int mode) {
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) return bitmap;
        synchronized (loading) {
            if (!loading.add(path)) return null;
        }
        worker.execute(() -> {
            Bitmap made = null;
            try {
                made = mode == 2 ? fromUrl(source) : fromFile(source);
            } catch (Exception ignored) {
            }
            cache.put(path, made == null ? BitmapUtils.emptyBitmap : made);
            synchronized (loading) {
                loading.remove(path);
            }
        });
        return null;
    }

    private static Bitmap fromUrl(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return scale(BitmapFactory.decodeStream(in));
        }
    }

    private static Bitmap fromFile(String path) {
        if (FileTypeUtil.getFileType(path) == FileTypeUtil.TYPE_VIDEO) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                return scale(retriever.getFrameAtTime(0));
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return scale(BitmapFactory.decodeFile(path));
    }

    private static Bitmap scale(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= SIZE) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, SIZE, bitmap.getHeight() * SIZE / bitmap.getWidth(), true);
    }
}
