/*
 * Fetches the device's file listing on a background thread and turns each entry into a MediaItem
 * with an HTTP URL and a thumbnail URL. The items are sorted into photo, video, event and capture
 * lists. The singleton holds these four lists, and loadFileList builds fresh ones and swaps the
 * volatile references in only after the loop. It then notifies the registered callback, so
 * setCallback has to be called before loading for the notice to arrive.
 */
package com.branefen.aicar.live;

import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libnova.media.MediaItem;
import com.tortetec.nvtkit.NvtKitFacade;
import com.tortetec.wifi.util.FileEntry;
import com.tortetec.wifi.util.NetUtils;
import com.tortetec.wifi.util.ProfileRecord;

import java.util.ArrayList;

/**
 * 文件列表管理类
 * 负责从NVTKit model获取文件列表
 */
public class FileListManager {
    /**
     * Created lazily on the first getInstance call.
     */
    private static FileListManager instance;
    private static String TAG = FileListManager.class.getSimpleName();

    // 文件分类列表
    private volatile ArrayList<MediaItem> photos = new ArrayList<>();
    /**
     * Volatile so that a reader on another thread sees the references the worker swaps in. The
     * worker does not touch a list again after swapping it in.
     */
    private volatile ArrayList<MediaItem> videos = new ArrayList<>();
    private volatile ArrayList<MediaItem> events = new ArrayList<>();
    private volatile ArrayList<MediaItem> captures = new ArrayList<>();

    public interface FileListCallback {
        void onFileListLoaded();
    }

    /**
     * Read on the worker thread when loading finishes.
     */
    private FileListCallback callback;

    private FileListManager() {
    }

    public static FileListManager getInstance() {
        if (instance == null) {
            instance = new FileListManager();
        }
        return instance;
    }

    /**
     * Getters return the lists from the most recent load; loadFileList fills new lists on its worker thread and then swaps them in.
     */
    public ArrayList<MediaItem> getPhotos() {
        return photos;
    }

    public ArrayList<MediaItem> getVideos() {
        return videos;
    }

    public ArrayList<MediaItem> getCaptures() {
        return captures;
    }

    public ArrayList<MediaItem> getEvents() {
        return events;
    }

    public void setCallback(FileListCallback callback) {
        this.callback = callback;
    }

    /**
     * 从NVTKit model加载文件列表
     */
    public void loadFileList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The status query is issued first and its result is read back by queryResult.
                    // A null result skips the rebuild and keeps the previous lists, but the
                    // callback still fires.
                    NvtKitFacade.queryStatus(2);
                    ProfileRecord recordMap = NvtKitFacade.queryResult();
                    LogUtils.d(TAG, "NVTKitModel.getFileList() ,result=" + (recordMap != null));

                    if (recordMap != null) {
                        // 新建列表
                        ArrayList<MediaItem> photos = new ArrayList<>();
                        ArrayList<MediaItem> videos = new ArrayList<>();
                        ArrayList<MediaItem> events = new ArrayList<>();
                        ArrayList<MediaItem> captures = new ArrayList<>();

                        ArrayList<FileEntry> plist = recordMap.getEntries();
                        // An empty entry list leaves all four new lists empty.
                        if (plist != null && plist.size() > 0) {
                            int listLen = plist.size();
                            MediaItem tItem;
                            String url;

                            for (int i = 0; i < listLen; i++) {
                                tItem = new MediaItem();
                                url = plist.get(i).path.replace("A:", "http://" + NetUtils.getDeviceIp()).replace("\\", "/");
                                tItem.setName(url);
                                tItem.setHeadline(plist.get(i).name);
                                tItem.setFilePath(plist.get(i).path);
                                tItem.setTime(plist.get(i).time);
                                // A non-numeric size throws NumberFormatException, which ends the
                                // whole load in the catch below: no lists are swapped and the
                                // callback is not called.
                                tItem.setSize(Long.parseLong(plist.get(i).size));

                                String strList = plist.get(i).path;
                                Log.d("123->", "url=" + strList + "  strList=" + strList.split("\\.").length);

                                // Image thumbnails replace every "PNG" or "JPG" in the URL with
                                // "THM". Other files get a query string appended to their file URL
                                // instead.
                                if (strList.endsWith(".PNG")) {
                                    tItem.setFolder(url.replace("PNG", "THM"));
                                } else if (strList.endsWith(".JPG")) {
                                    tItem.setFolder(url.replace("JPG", "THM"));
                                } else {
                                    tItem.setFolder(url + "?custom=1&cmd=4001");
                                }

                                LogUtils.d(TAG, "ListItem ,name:" + plist.get(i).name
                                        + ",time=" + plist.get(i).time
                                        + ",\nFpath=" + plist.get(i).path
                                        + ",\nurl=" + url
                                        + ",\nThumbUrl=" + tItem.getFolder());

                                // 分类文件
                                if (plist.get(i).path.contains("_G") && NetUtils.contains(plist.get(i).name, "JPG")) {
                                    events.add(tItem);
                                } else if (!NetUtils.contains(plist.get(i).name, "JPG") && !NetUtils.contains(plist.get(i).name, "PNG")) {
                                    if (plist.get(i).path.contains("_CAP")) {
                                        captures.add(tItem);
                                    } else if (url.contains("/2_EVENT")) {
                                        events.add(tItem);
                                    } else {
                                        videos.add(tItem);
                                    }
                                } else {
                                    photos.add(tItem);
                                }
                            }
                        }
                        // Because the lists are assigned only after the loop, the getters never
                        // return a half-filled list.
                        FileListManager.this.photos = photos;
                        FileListManager.this.videos = videos;
                        FileListManager.this.events = events;
                        FileListManager.this.captures = captures;
                    }

                    // 回调通知
                    if (callback != null) {
                        callback.onFileListLoaded();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
