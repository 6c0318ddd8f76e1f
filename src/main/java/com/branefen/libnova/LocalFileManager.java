/*
 * Keeps the device's file listing as four MediaItem lists (video, photo, event and capture groups)
 * and deletes files by URL. refreshFileList fetches the listing on a new thread, builds fresh
 * lists, swaps the volatile fields and then calls the Listener from that worker thread. The
 * getters return whichever lists are current. deleteFile sends one request and leaves the cached
 * lists as they are, so a caller must refresh to see the change.
 */
package com.branefen.libnova;

import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libnova.media.MediaItem;
import com.tortetec.nvtkit.NvtKitFacade;
import com.tortetec.wifi.util.FileEntry;
import com.tortetec.wifi.util.NetUtils;
import com.tortetec.wifi.util.ProfileRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class LocalFileManager {

    private static String TAG = LocalFileManager.class.getSimpleName();
    /**
     * Fields are replaced whole rather than edited, so the volatile write lets a reader on another
     * thread see a fully built list; callers get the list object itself, so changing it changes
     * the cache.
     */
    private volatile ArrayList<MediaItem> mVideoList = new ArrayList<>();
    private volatile ArrayList<MediaItem> mPhotoList = new ArrayList<>();
    private volatile ArrayList<MediaItem> mEventList = new ArrayList<>();
    private volatile ArrayList<MediaItem> mCaptureList = new ArrayList<>();

    public static LocalFileManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocalFileManager();
        }
        return sInstance;
    }

    private static LocalFileManager sInstance;


    /**
     * Returns the list from the most recent refresh; refreshFileList fills new lists on a
     * background thread and then swaps them in.
     */
    public ArrayList<MediaItem> getVideoList() {
        return mVideoList;
    }


    public ArrayList<MediaItem> getPhotoList() {
        return mPhotoList;
    }


    public ArrayList<MediaItem> getEventList() {
        return mEventList;
    }

    private Listener mListener;

    /**
     * Returns at once. The listener fires after every run that ends without an exception, even
     * when queryResult returns null and the lists are unchanged. Any exception, such as a size
     * Long.parseLong can't read, abandons the run: no list is swapped and the listener is not
     * called.
     */
    public void refreshFileList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Its reply is ignored; queryResult then supplies the listing.
                    NvtKitFacade.queryStatus(2);
                    ProfileRecord pf = NvtKitFacade.queryResult();
                    LogUtils.d(TAG, "NVTKitModel.getFileList() ,result=" + (pf != null));
                    if (pf != null) {
                        // Locals shadow the fields, so readers keep seeing the old lists until the
                        // swap below.
                        ArrayList<MediaItem> mVideoList = new ArrayList<>();
                        ArrayList<MediaItem> mPhotoList = new ArrayList<>();
                        ArrayList<MediaItem> mEventList = new ArrayList<>();
                        ArrayList<MediaItem> mCaptureList = new ArrayList<>();
                        ArrayList<FileEntry> entries = pf.getEntries();
                        if (entries != null && entries.size() > 0) {
                            int listSize = entries.size();
                            MediaItem item;
                            for (int i = 0; i < listSize; i++) {
                                item = new MediaItem();
                                String url = entries.get(i).path;
                                url = url.replace("A:", "http://" + NetUtils.getDeviceIp()).replace("\\", "/");
                                item.setName(url);
                                item.setHeadline(entries.get(i).name);
                                item.setFilePath(entries.get(i).path);
                                item.setTime(entries.get(i).time);
                                item.setSize(Long.parseLong(entries.get(i).size));
                                Log.d("123->", "url=" + entries.get(i).path + "  strList=" + entries.get(i).path.split("\\.").length);
                                // For .PNG and .JPG paths every "PNG" or "JPG" in the URL becomes
                                // "THM", so "/DIR/F.JPG" gives "/DIR/F.THM"; other files get a
                                // query string appended. The tests are case-sensitive, so ".jpg"
                                // takes the last branch.
                                if (entries.get(i).path.endsWith(".PNG")) {
                                    item.setFolder(url.replace("PNG", "THM"));
                                } else if (entries.get(i).path.endsWith(".JPG")) {
                                    item.setFolder(url.replace("JPG", "THM"));
                                } else {
                                    item.setFolder(url + "?custom=1&cmd=4001");
                                }

                                LogUtils.d(TAG, "ListItem ,name:" + entries.get(i).name + ",time=" + entries.get(i).time + ",\nFpath=" + entries.get(i).path + ",\nurl=" + url + ",\nThumbUrl=" + item.getFolder());

                                // Checks run in order: a name containing "JPG" goes to mVideoList,
                                // then event paths, then "_CAP" paths, and everything else to
                                // mPhotoList; each item lands in exactly one list.
                                if (NetUtils.contains(entries.get(i).name, "JPG")) {
                                    mVideoList.add(item);
                                } else {
                                    if (entries.get(i).path.contains("\\RO") || url.contains("/2_EVENT")) {
                                        mEventList.add(item);
                                    } else if (entries.get(i).path.contains("_CAP")) {
                                        mCaptureList.add(item);
                                    } else {
                                        mPhotoList.add(item);
                                    }
                                }
                            }
                        }
                        // Swapped only when a listing came back; the four fields are set one after
                        // another.
                        LocalFileManager.this.mVideoList = mVideoList;
                        LocalFileManager.this.mPhotoList = mPhotoList;
                        LocalFileManager.this.mEventList = mEventList;
                        LocalFileManager.this.mCaptureList = mCaptureList;
                    }
                    if (mListener != null) {
                        mListener.onFileListUpdated();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on a new thread and reports nothing back; the device reply is only logged. URLEncoder
     * turns characters such as "/" and ":" into percent escapes before the string reaches
     * queryConfig.
     */
    public void deleteFile(String fileUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    path = URLEncoder.encode(fileUrl, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String ack = NvtKitFacade.queryConfig(path);
                LogUtils.e(TAG, "delFileFromUrl,ack=" + ack);
            }
        }).start();
    }

    private LocalFileManager() {
    }

    public interface Listener {
        void onFileListUpdated();
    }

    /**
     * Only one listener is kept; a new call replaces the old one, and it is called from a worker
     * thread.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }
}
