package com.branefen.libnet.file.sort;

import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.collection.FileTypeUtil;
import com.branefen.libnet.connect.manager.ConnectManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The file lists' rules: lists a folder of the phone on a thread of its own (a subclass gets the result in
 * onFileListLoaded), parses a socket DVR's list and the DVRs' time texts, and orders a list for the date-grouped
 * grids.
 */
public abstract class FileSorter {

    private static final Pattern DATE_TIME = Pattern.compile("(\\d{4})\\D?(\\d{2})\\D?(\\d{2})\\D?(\\d{2})\\D?(\\d{2})\\D?(\\d{2})");

    /**
     * Called on the listing thread with the files found under path, unsorted.
     */
    public abstract void onFileListLoaded(int count, String path, ArrayList<FileItem> files);

    /**
     * Lists the files of path whose FileTypeUtil type is in types (a bit mask: 1 pictures, 2 videos, 65535
     * all), sub folders too when recursive.
     */
    public void loadFiles(final String path, final int types, final boolean recursive) {
        new Thread(() -> {
            ArrayList<FileItem> files = new ArrayList<>();
            collect(new File(path), types, recursive, files);
            onFileListLoaded(files.size(), path, files);
        }, "FileSorter").start();
    }

    private static void collect(File dir, int types, boolean recursive, List<FileItem> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) collect(file, types, true, out);
                continue;
            }
            int type = FileTypeUtil.getFileType(file.getName());
            if ((type & types) == 0) {
                continue;
            }
            FileItem item = new FileItem(file.getName(), false);
            item.path = dir.getPath() + "/";
            item.type = type;
            item.size = file.length();
            item.time = parseTimeFromName(file.getName());
            if (item.time == 0) item.time = file.lastModified();
            item.local = true;
            item.valid = true;
            out.add(item);
        }
    }

    /**
     * A socket DVR's list: a JSON array of {name, path, size, dir, time (ms), sub}, each file downloaded from the
     * connected DVR's HTTP server by its path. Folders are kept only with withDirs. Null when the text is no such
     * array.
     */
    public static List<FileItem> parseFileList(String json, boolean withDirs) {
        try {
            JSONArray array = new JSONArray(json);
            List<FileItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                FileItem item = new FileItem(o.optString("name"), o.optBoolean("dir"));
                if (item.dir && !withDirs) continue;
                item.path = o.optString("path");
                item.size = o.optLong("size");
                item.time = o.optLong("time");
                item.sub = o.optInt("sub");
                item.type = FileTypeUtil.getFileType(item.name);
                item.url = "http://" + ConnectManager.deviceName + ":" + ConnectManager.port
                        + "/cgi-bin/DvrConfig.cgi?action=download&property=path&value=" + URLEncoder.encode(item.getPath(), "UTF-8");
                item.downloadUrl = item.url;
                item.remote = true;
                item.valid = true;
                items.add(item);
            }
            return items;
        } catch (JSONException | UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * A date and time such as "2024-05-01 08:30:00", "2024/05/01 083000" or "20240501083000", local time; 0
     * when the text holds none.
     */
    public static long parseTime(String text) {
        Matcher m = text == null ? null : DATE_TIME.matcher(text);
        if (m == null || !m.find()) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        return calendar.getTimeInMillis();
    }

    /**
     * The time a DVR writes into its file names, e.g. "2024_0501_083000_001.MP4".
     */
    public static long parseTimeFromName(String name) {
        return parseTime(name);
    }

    /**
     * Order 3: newest first; any other order: by name.
     */
    public static Comparator<FileItem> getComparator(int order) {
        if (order == 3) {
            return (a, b) -> Long.compare(b.time, a.time);
        }
        return (a, b) -> String.valueOf(a.name).compareTo(String.valueOf(b.name));
    }

    /**
     * Run on a sorted list: gives each item its time text, which the grids show under the day header that
     * FileItem.getDateKey() groups by.
     */
    public static void sortList(List<FileItem> items) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (FileItem item : items) {
            item.timeText = format.format(new Date(item.time));
        }
    }
}
