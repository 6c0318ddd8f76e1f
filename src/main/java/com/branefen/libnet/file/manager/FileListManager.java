/*
 * Keeps in-memory lists of device files by category and refreshes them by fetching a directory
 * listing over HTTP, then notifying registered ResultCallback listeners. An integer type selects
 * the category. pathForType maps it to a device path, and loadFileList clears the matching cache,
 * requests the path, parses the reply with FileSorter and fills the cache. It then reports the
 * result to each listener, or calls onFinished on each when the reply is empty or parses to no
 * items. Types 3 and 4 share the "/capture" listing, split by item type, while type 5 is built
 * locally and never requested.
 */
package com.branefen.libnet.file.manager;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.collection.FileItem;
import com.branefen.libnet.http.HttpClient2;
import com.branefen.libnet.http.listener.HttpResponseListener;
import com.branefen.libnet.file.callback.FileCallback;
import com.branefen.libnet.file.callback.ResultCallback;
import com.branefen.libnet.file.sort.FileSorter;
import com.branefen.libnet.protocol.client.DeviceStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件/照片 列表管理
 */
public class FileListManager {

    private List<FileItem> lockFiles = new ArrayList<>();

    private List<FileItem> rootFiles = new ArrayList<>();

    private List<FileItem> photos = new ArrayList<>();

    private List<FileItem> videos = new ArrayList<>();

    private List<FileItem> downloadingFiles = new ArrayList<>();

    private final List<ResultCallback> listeners = new ArrayList<>();

    private static class InstanceHolder {
        private static final FileListManager INSTANCE = new FileListManager();
    }

    public static FileListManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private FileListManager() {
    }

    public void addListener(ResultCallback listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ResultCallback listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 获取所有文件：lock、根目录、capture
     */
    public void loadAllFiles() {
        // Each call sends its own request, and each reports its result to listeners separately.
        loadFileList(2);
        loadFileList(1);
        loadFileList(3);
    }

    /**
     * 获取文件/照片列表
     *
     * @param fileType - 1 根目录 "/"
     *                 - 2 锁定文件 "/lock"
     *                 - 3 照片 "/capture"
     *                 - 4 录像 "/capture"
     *                 - 5 下载中列表
     */
    public void loadFileList(int fileType) {

        String path = pathForType(fileType);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Clearing before the request means getFiles returns an empty list for this category until
        // a reply arrives; a failed load leaves it empty.
        switch (path) {
            case "/capture":
                photos.clear();
                videos.clear();
                break;
            case "/":
                rootFiles.clear();
                break;
            case "/lock":
                lockFiles.clear();
                break;
            // "/downloading" is not requested from the device; its list is rebuilt locally and
            // reported at once.
            case "/downloading":
                downloadingFiles.clear();
                refreshDownloading();
                return;
            default:
                break;
        }

        HttpClient2.getInstance().request(path, new HttpResponseListener() {
            @Override
            public void onHttpResponse(String result) {
                if (TextUtils.isEmpty(result)) {
                    notifyLoadFailed();
                    return;
                }

                LogUtils.d(new Object[]{TAG, "getFileList,result:" + result});
                List<FileItem> item = FileSorter.parseFileList(result, false);

                if (item == null || item.size() < 1) {
                    notifyLoadFailed();
                    return;
                }

                // Only this category's cache is filled. Types 3 and 4 both refill photos and
                // videos together.
                switch (path) {
                    case "/capture":
                        classifyCaptures(item);
                        break;
                    case "/":
                        rootFiles.addAll(item);
                        break;
                    case "/lock":
                        lockFiles.addAll(item);
                        break;
                    default:
                        break;
                }


                synchronized (listeners) {
                    for (ResultCallback notify : listeners) {
                        // For capture types, listeners get the split list for the requested type
                        // rather than the mixed reply. For example, loading type 4 from a reply
                        // with 3 photos and 2 videos reports type 4 with the 2 videos, while
                        // photos is still refilled with the 3.
                        if (3 == fileType) {
                            notify.onPageLoaded(3, photos);
                        } else if (4 == fileType) {
                            notify.onPageLoaded(4, videos);
                        } else {
                            notify.onPageLoaded(fileType, item);
                        }
                    }
                }
            }

        });
    }

    /**
     * Items of type 1 go to photos and type 2 to videos; any other type is left out of both. A
     * null or empty input returns early and leaves both lists as they were.
     */
    private void classifyCaptures(List<FileItem> items) {
        if (items == null || items.size() < 1) {
            return;
        }
        photos.clear();
        videos.clear();
        for (FileItem item : items) {
            if (item.type == 1) {
                photos.add(item);
            } else if (2 == item.type) {
                videos.add(item);
            }
        }
    }

    /**
     * onFinished carries no type, so listeners are not told which category failed.
     */
    private void notifyLoadFailed() {
        synchronized (listeners) {
            for (ResultCallback notify : listeners) {
                notify.onFinished();
            }
        }
    }

    /**
     * Returns the cached list object itself, so callers see later clears and refills. An unknown
     * type gets a new empty list.
     */
    public List<FileItem> getFiles(int type) {
        switch (type) {
            case 2:
                return lockFiles;
            case 1:
                return rootFiles;
            case 3:
                return photos;
            case 4:
                return videos;
            case 5:
                return downloadingFiles;
            default:
                return new ArrayList<>();
        }
    }

    /**
     * 刷新下载中列表
     */
    public void refreshDownloading() {
        // Collects the cached items of all four categories, then notifies each listener with type
        // 5 and the downloadingFiles list.
        downloadingFiles.clear();

        List<FileItem> tmpAll = new ArrayList<>();
        tmpAll.addAll(photos);
        tmpAll.addAll(videos);
        tmpAll.addAll(lockFiles);
        tmpAll.addAll(rootFiles);

        for (FileItem item : tmpAll) {
            String tmpPath = item.path + item.name;
        }

        synchronized (listeners) {
            for (ResultCallback notify : listeners) {
                notify.onPageLoaded(5, downloadingFiles);
            }
        }
    }

    /**
     * 注册文件回调
     */
    public void addTask(FileCallback callback) {
        // The callback is registered with DeviceStatus rather than with this manager's listener
        // list, so loadFileList does not notify it.
        DeviceStatus.getInstance().addFileListener(callback);
    }

    /**
     * Types 3 and 4 share one path. Unknown types give null, which loadFileList treats as nothing
     * to load.
     */
    private String pathForType(int type) {
        switch (type) {
            case 2:
                return "/lock";
            case 1:
                return "/";
            case 3:
            case 4:
                return "/capture";
            case 5:
                return "/downloading";
            default:
                return null;
        }
    }

    private static final String TAG = FileListManager.class.getSimpleName();
}
