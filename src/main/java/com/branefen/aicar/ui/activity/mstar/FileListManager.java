/*
 * Keeps three cached lists of dashcam files: loop recordings, photos and locked recordings. Each
 * update*2 method asks MStarFileCmdManager for a page of the device's XML file listing and parses
 * it with parseFileListXml. It appends the parsed entries to its list and tells the single
 * FileListListener which list changed (0 photo, 1 loop, 2 lock). The getters return the live lists
 * that responses append to. refresh starts all three from page 0.
 */
package com.branefen.aicar.ui.activity.mstar;

import android.text.TextUtils;
import android.util.Xml;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.collection.FileTypeUtil;
import com.branefen.libnet.file.sort.FileSorter;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.http.HttpRequestManager;
import com.branefen.mstar.manager.MStarFileCmdManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import org.xmlpull.v1.XmlPullParser;

/**
 * 行车记录仪文件列表管理类
 */
public class FileListManager {

    private static FileListManager instance;

    private static String logTag = FileListManager.class.getSimpleName();

    public static String basePath = "";
    public static boolean enabled = true;

    private FileListManager() {
    }

    /**
     * Lazily creates the shared instance on the first call, so every caller shares the same lists,
     * flags and listener.
     */
    public static FileListManager getInstance() {
        if (instance == null) {
            instance = new FileListManager();
        }
        return instance;
    }

    /**
     * A list is cleared only by a page-0 update, and otherwise it grows as parsed responses are
     * appended.
     */
    private ArrayList<FileItem> loopFiles = new ArrayList<FileItem>();
    private ArrayList<FileItem> photoFiles = new ArrayList<FileItem>();
    private ArrayList<FileItem> lockFiles = new ArrayList<FileItem>();

    public ArrayList<FileItem> getPhotoFiles() {
        return photoFiles;
    }

    public ArrayList<FileItem> getLoopFiles() {
        return loopFiles;
    }

    public ArrayList<FileItem> getLockFiles() {
        return lockFiles;
    }

    /**
     * Set true by a page-0 call and set false by every response, so once a response arrives,
     * further page requests for that list are skipped until the next page-0 call.
     */
    private boolean hasMorePhotos = false;
    private boolean hasMoreLoop = false;
    private boolean hasMoreLock = false;

    /**
     * Counts responses received since the last page-0 call; a request is sent only while the count
     * is below 2.
     */
    private int photoRequestCount = 0;
    private int loopRequestCount = 0;
    private int lockRequestCount = 0;

    /**
     * Trace: updateLoopFileList2(0) sets the count to 0, clears the list, sets hasMoreLoop true
     * and requests page "0". When the response arrives, the count becomes 1 and hasMoreLoop false,
     * so a following updateLoopFileList2(1) sends nothing. A non-zero page keeps the existing list
     * and flags.
     */
    public void updateLoopFileList2(int page) {
        LogUtils.d(logTag, "updateLoopFileList,from=" + page);
        if (page == 0) {
            loopRequestCount = 0;
            loopFiles.clear();
            hasMoreLoop = true;
        }
        LogUtils.d(logTag, "updateLoopFileList,has more=" + hasMoreLoop + ",get count =" + loopRequestCount);
        if (hasMoreLoop && 2 > loopRequestCount) {
            MStarFileCmdManager.getInstance().updateLoopFileList(String.valueOf(page), new HttpRequestManager.OnHttpResponseListener() {
                @Override
                public void onHttpResponse(String response) {
                    LogUtils.d(logTag, "updateLoopFileList,response=\n" + response);
                    // Counted before parsing, so an empty or unparseable response still uses up
                    // one of the two allowed requests.
                    loopRequestCount++;
                    if (!TextUtils.isEmpty(response)) {
                        List<FileItem> files = parseResponse(response);
                        if (files != null) {
                            int size = files.size();
                            LogUtils.d(logTag, "updateLoopFileList,get file size=" + size);
                            if (size > 0) {
                                // Appends rather than replaces, and the listener hears code 1 only
                                // when at least one file was added.
                                loopFiles.addAll(files);
                                notifyListener(1);
                            }
                        }
                    }
                    // Cleared on every response, including empty ones, which stops further
                    // requests for this list until the next page-0 call.
                    hasMoreLoop = false;
                }
            });
        }
    }

    /**
     * Same flow as the loop list, applied to photos and notifying with code 0.
     */
    public void updatePhotoFileList2(int page) {
        LogUtils.d(logTag, "updatePhotoFileList,from=" + page);
        if (page == 0) {
            photoRequestCount = 0;
            photoFiles.clear();
            hasMorePhotos = true;
        }
        LogUtils.d(logTag, "updatePhotoFileList,has more=" + hasMorePhotos + ",get count =" + photoRequestCount);
        if (hasMorePhotos && 2 > photoRequestCount) {
            MStarFileCmdManager.getInstance().updatePhotoFileList(String.valueOf(page), new HttpRequestManager.OnHttpResponseListener() {
                @Override
                public void onHttpResponse(String response) {
                    LogUtils.d(logTag, "updatePhotoFileList,response=\n" + response);
                    photoRequestCount++;
                    if (!TextUtils.isEmpty(response)) {
                        List<FileItem> files = parseResponse(response);
                        if (files != null) {
                            int size = files.size();
                            LogUtils.d(logTag, "updatePhotoFileList,get file size=" + size);
                            if (size > 0) {
                                photoFiles.addAll(files);
                                notifyListener(0);
                            }
                        }
                    }
                    hasMorePhotos = false;
                }
            });
        }
    }

    /**
     * Same flow as the loop list, applied to locked recordings and notifying with code 2.
     */
    public void updateLockFileList2(int page) {
        LogUtils.d(logTag, "updateLockFileList,from=" + page);
        if (page == 0) {
            lockRequestCount = 0;
            lockFiles.clear();
            hasMoreLock = true;
        }
        LogUtils.d(logTag, "updateLockFileList,has more=" + hasMoreLock + ",get count =" + lockRequestCount);
        if (hasMoreLock && 2 > lockRequestCount) {
            MStarFileCmdManager.getInstance().updateLockFileList(String.valueOf(page), new HttpRequestManager.OnHttpResponseListener() {
                @Override
                public void onHttpResponse(String response) {
                    LogUtils.d(logTag, "updateLockFileList,response=\n" + response);
                    lockRequestCount++;
                    if (!TextUtils.isEmpty(response)) {
                        List<FileItem> files = parseResponse(response);
                        if (files != null) {
                            int size = files.size();
                            LogUtils.d(logTag, "updateLockFileList,get file size=" + size);
                            if (size > 0) {
                                lockFiles.addAll(files);
                                notifyListener(2);
                            }
                        }
                    }
                    hasMoreLock = false;
                }
            });
        }
    }

    /**
     * Returns null for a null or empty response; otherwise it returns the parsed list, which may
     * be empty.
     */
    private List<FileItem> parseResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            return parseFileListXml(response);
        }
        return null;
    }

    /**
     * The device command takes the path with every '/' turned into '$', so "/SD/Normal/a.MP4"
     * becomes "$SD$Normal$a.MP4". quoteReplacement keeps the '$' literal instead of treating it as
     * a group reference. Null or empty paths are ignored.
     */
    public void deleteFile(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            filepath = filepath.replaceAll(Matcher.quoteReplacement("/"), Matcher.quoteReplacement("$"));
            LogUtils.d(logTag, "deleteFile filepath=" + filepath);
            MStarFileCmdManager.getInstance().delFile(filepath);
        }
    }

    public static ArrayList<FileItem> parseFileListXml(String xmlStr) {
        XmlPullParser xmlPullParser = Xml.newPullParser();

        ArrayList<FileItem> files = new ArrayList<>();
        FileItem item = null;

        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(xmlStr.getBytes());
            xmlPullParser.setInput(stream, "UTF-8");

            // 得到文件的时间和大小
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();
                        if (!TextUtils.isEmpty(name)) {
                            if (name.equals("file")) {
                                item = new FileItem();
                            } else if (name.equals("name")) {
                                // Splits at the last '/' and keeps the slash in the path:
                                // "/SD/Photo/IMG001.JPG" gives path "/SD/Photo/" and name
                                // "IMG001.JPG". With no '/', the index is 0, so the path is empty
                                // and the whole text becomes the name.
                                String filePath = xmlPullParser.nextText();
                                int index = filePath.lastIndexOf("/") + 1;
                                String path = filePath.substring(0, index);
                                String fileName = filePath.substring(index);
                                LogUtils.i(logTag, "filePath =" + path + ", fileName =" + fileName);
                                item.name = fileName;
                                item.path = path;
                            } else if (name.equals("path")) {
                                // Whichever of <name> and <path> comes last decides item.path.
                                item.path = xmlPullParser.nextText();
                            } else if (name.equals("size")) {
                                item.size = Integer.parseInt(xmlPullParser.nextText());
                            } else if (name.equals("dir")) {
                                item.dir = Boolean.parseBoolean(xmlPullParser.nextText());
                            } else if (name.equals("time")) {
                                // When the time text yields 0, the time is taken from the file
                                // name instead, which needs <name> to come before <time>.
                                item.time = FileSorter.parseTime(xmlPullParser.nextText());
                                if (item.time == 0) {
                                    item.time = FileSorter.parseTimeFromName(item.name);
                                }
                            } else if (name.equals("sub")) {
                                item.sub = Integer.parseInt(xmlPullParser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equals("file")) {
                            // Built at the closing tag, once all child values are known, and
                            // rooted at the recorder's Wi-Fi address.
                            item.url = "http://" + WifiDvrConfig.DVR_WIFI_IP + item.getPath();
                            item.downloadUrl = item.url;
                            item.type = FileTypeUtil.getFileType(item.name);
                            // Type 2 items get a thumbnail under the "/thumb" prefix of the same
                            // path, while type 1 items use the file URL as their thumbnail.
                            if (2 == item.type) {
                                item.thumbUrl = "http://" + WifiDvrConfig.DVR_WIFI_IP + "/thumb" + item.getPath();
                            } else {
                                item.thumbUrl = item.url;
                            }
                            LogUtils.i(logTag, "url =" + item.url + "\n thumbnailUrl =" + item.thumbUrl);
                            //添加到数组中，必须不是文件夹并且文件类型有效
                            if (!item.dir && (item.type == 1 || item.type == 2)) {
                                item.valid = true;
                                files.add(item);
                            }
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            // Sorted with comparator 3 and then passed through FileSorter.sortList; both steps are
            // skipped when parsing threw.
            Collections.sort(files, FileSorter.getComparator(3));
            FileSorter.sortList(files);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return files;
    }

    /**
     * Restarts the lock, loop and photo lists in that order, and each list is emptied at once,
     * before its response arrives.
     */
    public void refresh() {
        updateLockFileList2(0);
        updateLoopFileList2(0);
        updatePhotoFileList2(0);
    }

    /**
     * Single listener slot, which setListener overwrites.
     */
    private FileListListener listener;

    public void setListener(FileListListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the slot whatever listener is passed, even one that was never set.
     */
    public void removeListener(FileListListener fileListListener) {
        this.listener = null;
    }


    /**
     * Does nothing when no listener is set.
     */
    private void notifyListener(int type) {
        if (listener != null) {
            listener.onFileListChanged(type);
        }
    }

    public interface FileListListener {
        void onFileListChanged(int type);
    }
}
