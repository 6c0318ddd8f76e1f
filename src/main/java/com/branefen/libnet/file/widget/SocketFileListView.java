/*
 * Shows the files that FileListManager lists in a grid with sticky headers, split into tabs, lets
 * the user select files, and downloads them to local folders through DownloadManager. Switching a
 * radio tab calls loadFileList, which stores the tab code in fileType and posts two handler
 * messages. The first clears the grid and shows a loading text; the second fills fileList and
 * reattaches any running DownloadTask whose local path matches an item. Download callbacks are
 * re-posted to the handler, so row state in fileList and downloadMap changes only on the handler's
 * thread. Edit mode, selectedFiles and each item's selected flag are changed together and reported
 * through SelectionCallback.
 */
package com.branefen.libnet.file.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.collection.FileTypeUtil;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.FileUtils;
import com.branefen.commonres.widget.PullToRefreshView;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libnet.R;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.file.activity.PhotoActivity;
import com.branefen.libnet.file.activity.VideoActivity;
import com.branefen.aicar.ui.fragment.hc.FileGridAdapter;
import com.branefen.libnet.file.callback.FileCallback;
import com.branefen.libnet.file.callback.ResultCallback;
import com.branefen.libnet.file.task.DownloadTask;
import com.branefen.libnet.file.manager.DownloadManager;
import com.branefen.libnet.file.manager.FileListManager;
import com.branefen.libnet.file.worker.AppDirectories;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnet.protocol.client.DeviceStatus;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for tab changes, pull-to-refresh and the two FileListManager callback
 * types, so all of them share the fields below.
 */
public class SocketFileListView extends RelativeLayout
        implements RadioGroup.OnCheckedChangeListener, PullToRefreshView.OnHeaderRefreshListener, FileCallback, ResultCallback {

    private PullToRefreshView refreshView;
    private TextView noFileImgText;
    private TextView noFileVideoText;

    /**
     * This same list object is handed to FileGridAdapter in initViews, so the code refills it with
     * clear and addAll and then calls notifyDataSetChanged instead of assigning a new list.
     */
    private List<FileItem> fileList = new ArrayList<>();
    /**
     * Holds the items chosen in edit mode; each one should also have selected set to true, and
     * every path that leaves edit mode clears both together.
     */
    private List<FileItem> selectedFiles = new ArrayList<>();
    private FileGridAdapter adapter;
    /**
     * Tab code last passed to loadFileList: 1 loop, 2 lock, 3 capture image, 4 capture video, 5
     * downloading, as the refresh methods below pass them. It selects the save folder, the
     * empty-view text and which onPageLoaded pages are accepted.
     */
    private int fileType;

    private boolean editMode = false;
    private SelectionCallback callback;
    /**
     * Maps each task started or reattached by this view to its grid row, so the listener
     * callbacks, which only get the task, can find the row to update.
     */
    private Map<DownloadTask, FileItem> downloadMap = new HashMap<>();

    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * creates the view. Code 998 fills the list, 999 clears it and shows loading, 1000 refreshes
     * the empty view, and 1001 downloads a list passed in obj.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 998:
                    // Both collections are emptied first, so rows from the previous tab or page
                    // are dropped and stale tasks lose their row mapping until the loop below
                    // reattaches them.
                    fileList.clear();
                    downloadMap.clear();
                    List<FileItem> list = (List<FileItem>) msg.obj;
                    // The text is chosen from the tab before the new items are added: with an
                    // empty list, type 3 shows the image text and any other type shows the video
                    // text.
                    updateNoFileView(list.size() < 1, 3 == fileType);
                    fileList.addAll(list);
                    LogUtils.i(new Object[]{"SocketFileListView", "mHandler:SCAN_FINISHED"});

                    LogUtils.i(new Object[]{"SocketFileListView", "=========================="});
                    for (FileItem item : fileList) {
                        LogUtils.i(new Object[]{"SocketFileListView", item.name + ""});
                        // Download flags are reset for every item, so only tasks DownloadManager
                        // still reports as running mark a row busy again.
                        item.downloading = false;
                        item.progress = 0;
                        // The lookup key is the local path downloadFile gives the task (the
                        // current tab's directory + "/" + item.name). A running task is reattached
                        // only when its path equals exactly that string.
                        String savePath = getSaveDir() + "/" + item.name;
                        DownloadTask task = DownloadManager.getInstance().findTask(savePath);
                        if (task != null) {
                            // The task's listener is replaced with this view's listener so its
                            // later progress and finish callbacks update the refilled row.
                            task.setListener(downloadListener);
                            downloadMap.put(task, item);
                            item.downloading = true;
                            item.progress = task.getProgress();
                        }
                    }
                    LogUtils.i(new Object[]{"SocketFileListView", "=========================="});

                    adapter.notifyDataSetChanged();

                    // 清除编辑状态
                    editMode = false;
                    selectedFiles.clear();
                    for (FileItem f : fileList) {
                        f.selected = false;
                    }
                    adapter.setSelectMode(false);
                    notifyEditExit();
                    break;
                case 999:
                    // Message 999 is queued before 998 by loadFileList, so the grid is emptied and
                    // shows the loading text before the new items arrive.
                    showLoading(3 == fileType);
                    fileList.clear();
                    downloadMap.clear();
                    adapter.notifyDataSetChanged();
                    break;

                case 1000:
                    // Recomputes the empty view from the current list without reloading it. For
                    // example, with zero items in tab 4 the video "no files" text is shown.
                    updateNoFileView(fileList.size() < 1, 3 == fileType);
                    break;

                case 1001:
                    // This is the last case, so it needs no break.
                    downloadFiles((List<FileItem>) msg.obj);
            }
        }
    };

    /**
     * Each callback only posts work to the handler; the matching handleX method then runs on the
     * handler's thread and touches the view's lists and adapter there.
     */
    private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public void onStart(DownloadTask task) {
            LogUtils.i(new Object[]{"SocketFileListView", "onDownloadStart()"});
            handler.post(() -> handleStart(task));
        }

        private void handleStart(DownloadTask task) {
            // Tasks that are not in downloadMap, for example ones dropped when the list was
            // refilled, are ignored here.
            FileItem item = downloadMap.get(task);
            if (item != null) {
                item.downloading = true;
                item.progress = task.getProgress();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinish(DownloadTask task, boolean success) {
            LogUtils.i(new Object[]{"SocketFileListView", "onDownloadEnd:succeed = " + success});
            handler.post(() -> handleFinish(success, task));
        }

        private void handleFinish(boolean success, DownloadTask task) {
            if (success) {
                // On success the task stays in downloadMap with downloading set to false, so the
                // check below can tell when the whole batch has ended.
                FileItem item = downloadMap.get(task);
                if (item != null) {
                    item.downloading = false;
                    item.progress = 0;
                    adapter.notifyDataSetChanged();
                    // Passes the finished local file to FileUtils.scanFile.
                    FileUtils.scanFile(task.getFilePath());
                }
                DownloadManager.getInstance().removeTask(task);
                FileListManager.getInstance().refreshDownloading();

                // The success toast shows only when no mapped item is still downloading. For
                // example, with three files queued, the first two finishes find a busy item and
                // stay silent; the third finds none and shows the toast.
                boolean allFinished = true;
                Collection<FileItem> values = downloadMap.values();
                for (FileItem item1 : values) {
                    if (item1.downloading) {
                        allFinished = false;
                    }
                }
                if (allFinished) {
                    Toast.makeText(getContext(), R.string.tip_download_success, Toast.LENGTH_LONG).show();
                }
            } else {
                FileItem item = downloadMap.get(task);
                if (item != null) {
                    item.downloading = false;
                    item.progress = 0;
                    adapter.notifyDataSetChanged();
                    // A failed task is removed from the map, so it no longer counts in the
                    // all-finished check of later successes; a toast is shown for every failure.
                    downloadMap.remove(task);
                }
                DownloadManager.getInstance().removeTask(task);
                Toast.makeText(getContext(), R.string.tip_download_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(DownloadTask task) {
        }

        @Override
        public void onProgress(DownloadTask task, int progress) {
            LogUtils.i(new Object[]{"SocketFileListView", "onDownloadProgress:progress = " + progress});
            handler.post(() -> handleProgress(task, progress));
        }
        // Sets downloading again in case progress arrives before onStart has been handled for the
        // row.
        private void handleProgress(DownloadTask task, int progress) {
            FileItem item = downloadMap.get(task);
            if (item != null) {
                item.downloading = true;
                item.progress = progress;
                adapter.notifyDataSetChanged();
            }
        }
    };

    public SocketFileListView(Context context) {
        super(context);
        initViews();
    }

    public SocketFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SocketFileListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * All three constructors call this. It inflates the layout, wires the listeners, picks the
     * default tab and registers with FileListManager.
     */
    protected void initViews() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.socket_file_list_view, this);

        refreshView = (PullToRefreshView) findViewById(R.id.files_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);

        noFileImgText = (TextView) findViewById(R.id.remote_no_file_img);
        noFileVideoText = (TextView) findViewById(R.id.remote_no_file_video);

        StickyGridHeadersGridView listView = (StickyGridHeadersGridView) findViewById(R.id.remote_file_gridview);
        listView.setOnItemClickListener(new ClickListener());
        listView.setOnItemSelectedListener(new SelectedListener());
        listView.setOnItemLongClickListener(new LongClickListener());
        // The flag passed to the adapter is read once, at construction; a later change of
        // ConnectManager.isServerBusy() does not rebuild the adapter.
        if (ConnectManager.isServerBusy()) {
            adapter = new FileGridAdapter(getContext(), fileList, true);
        } else {
            adapter = new FileGridAdapter(getContext(), fileList, false);
        }
        listView.setAdapter(adapter);
        RadioGroup group = (RadioGroup) findViewById(R.id.remote_file_fragmen_tab);
        // The change listener is set before initDefaultTab checks the default button, so that
        // check goes through onCheckedChanged.
        group.setOnCheckedChangeListener(this);
        initDefaultTab();

        // The view registers itself both as a file task and as a result listener, then asks
        // FileListManager to load every list.
        if (FileListManager.getInstance() != null) {
            FileListManager.getInstance().addTask((FileCallback) this);
            FileListManager.getInstance().addListener((ResultCallback) this);
            FileListManager.getInstance().loadAllFiles();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from DeviceStatus and from FileListManager's listener list when the view
        // leaves the window.
        DeviceStatus.getInstance().removeFileListener(this);
        FileListManager.getInstance().removeListener(this);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshFiles();
        // The refresh header closes after a fixed 500 ms, whether or not the reload has finished
        // by then.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onHeaderRefreshComplete();
            }
        }, 500);
    }

    private void refreshFiles() {
        // Reloads the current tab only when ConnectManager.isServerBusy() returns true; otherwise
        // a pull does nothing but close the header.
        if (ConnectManager.isServerBusy()) {
            FileListManager.getInstance().loadFileList(fileType);
        }
    }

    private void initDefaultTab() {
        if (ConnectManager.isServerBusy()) {
            // Type 3 is loaded directly here only when isServerBusy() is true; the capture-image
            // button is then checked in either case.
            refreshCaptureImgFiles();
        }
        RadioButton button = (RadioButton) findViewById(R.id.remote_file_capture_img);
        button.setChecked(true);

    }

    private void refreshLockFiles() {
        LogUtils.v(new Object[]{"SocketFileListView", "refreshLockPathFiles"});
        loadFileList(2);
    }

    private void refreshCaptureImgFiles() {
        LogUtils.v(new Object[]{"SocketFileListView", "refreshCaptureImgPathFiles"});
        loadFileList(3);
    }

    private void refreshCaptureVideoFiles() {
        LogUtils.v(new Object[]{"SocketFileListView", "refreshCaptureVideoPathFiles"});
        loadFileList(4);
    }

    private void refreshLoopFiles() {
        LogUtils.v(new Object[]{"SocketFileListView", "refreshLoopPathFiles"});
        loadFileList(1);
    }

    private void refreshDownloadingFiles() {
        LogUtils.v(new Object[]{"SocketFileListView", "refreshDownloadingPathFiles"});
        loadFileList(5);
    }

    /**
     * Starts a selection with nothing chosen. Unlike a long click, this does not notify the
     * callback.
     */
    public void enterEditMode() {
        editMode = true;
        selectedFiles.clear();
        for (FileItem f : fileList) {
            f.selected = false;
        }
        adapter.setSelectMode(true);
    }

    public void exitEditMode() {
        editMode = false;
        selectedFiles.clear();
        for (FileItem f : fileList) {
            f.selected = false;
        }
        adapter.setSelectMode(false);
        if (callback != null) {
            callback.onSelectionCleared();
        }
    }

    /**
     * Does nothing on an empty list. Selecting adds each item to selectedFiles only if it is not
     * already there, so calling it twice does not duplicate entries; clearing empties the whole
     * set.
     */
    public void selectAll(boolean selectAll) {
        if (fileList.size() < 1) {
            return;
        }
        if (selectAll) {
            for (FileItem f : fileList) {
                f.selected = true;
                adapter.notifyDataSetChanged();
                if (!selectedFiles.contains(f)) {
                    selectedFiles.add(f);
                }
            }
            notifySelectAll(true);
        } else {
            for (FileItem f : fileList) {
                f.selected = false;
                adapter.notifyDataSetChanged();
            }
            selectedFiles.clear();
            notifySelectAll(false);
        }
    }

    public void downloadOrRequestPermission(){
        if (hasStoragePermission()) {
            downloadSelected();
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Both read and write storage grants are needed. With no context it returns true and lets the
     * download go ahead.
     */
    private boolean hasStoragePermission() {
        Context context = getContext();
        if (context != null) {
            return ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public void requestStoragePermission() {
        Permissions.requestStoragePermissions(getContext());
    }


    /**
     * Downloads the selected items, skipping folders, and then always leaves edit mode, even when
     * nothing was selected and only the toast was shown.
     */
    public void downloadSelected() {
        if (selectedFiles.size() < 1) {
            Toast.makeText(getContext(), "未选中任何文件", Toast.LENGTH_SHORT).show();
        } else {
            downloadFiles(selectedFiles);
            // Asks FileListManager to refresh its downloading list so the new tasks can be listed.
            FileListManager.getInstance().refreshDownloading();
        }
        editMode = false;
        selectedFiles.clear();
        for (FileItem f : fileList) {
            f.selected = false;
        }
        adapter.setSelectMode(false);
        if (callback != null) {
            callback.onSelectionCleared();
        }
    }

    /**
     * Passes the selected items to DeviceCommander.deleteFiles; the outcome comes back later
     * through onCompleted. Edit mode is left afterwards in every case.
     */
    public void sendSelected() {
        if (selectedFiles.size() < 1) {
            Toast.makeText(getContext(), "未选中任何文件", Toast.LENGTH_SHORT).show();
        } else {
            DeviceCommander.getInstance().deleteFiles(selectedFiles);
        }
        editMode = false;
        selectedFiles.clear();
        for (FileItem f : fileList) {
            f.selected = false;
        }
        adapter.setSelectMode(false);
        if (callback != null) {
            callback.onSelectionCleared();
        }
    }


    /**
     * fileType is stored before any message is sent, so the handler and getSaveDir see the new
     * tab. Pending 999 and 998 messages are removed first so a quick tab switch cannot apply an
     * older list after the new one.
     */
    private void loadFileList(int fileType) {
        LogUtils.v(new Object[]{"SocketFileListView", "runFileList"});

        this.fileType = fileType;
        handler.removeMessages(999);
        handler.sendEmptyMessage(999);
        // If FileListManager has no instance, only the clear message is sent and the loading text
        // stays.
        if (FileListManager.getInstance() != null) {
            List<FileItem> files = FileListManager.getInstance().getFiles(fileType);
            handler.removeMessages(998);
            android.os.Message msg = handler.obtainMessage(998, files);
            handler.sendMessage(msg);
        }
    }

    private class LongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions outside fileList are ignored but still consumed.
            if (position < 0 || position >= fileList.size()) {
                return true;
            }
            // Long presses toggle edit mode only when isServerBusy() is true. Entering selects the
            // pressed item at once; leaving clears every selection. Returning true marks the long
            // press as consumed.
            if (ConnectManager.isServerBusy()) {
                FileItem item = fileList.get(position);
                if (editMode) {
                    editMode = false;
                    selectedFiles.clear();
                    for (FileItem f : fileList) {
                        f.selected = false;
                    }
                    adapter.setSelectMode(false);
                    notifyEditExit();
                } else {
                    editMode = true;
                    selectedFiles.clear();
                    for (FileItem f : fileList) {
                        f.selected = false;
                    }
                    adapter.setSelectMode(true);
                    item.selected = true;
                    selectedFiles.add(item);
                    adapter.notifyDataSetChanged();
                    notifyEditEnter();
                }
            }
            return true;
        }
    }

    private class SelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class ClickListener implements StickyGridHeadersGridView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // In normal mode a click opens a file and marks its position, while folders are
            // ignored; in edit mode it toggles the item's selection.
            if (position < 0 || position >= fileList.size()) {
                return;
            }
                FileItem item = fileList.get(position);
                if (!editMode) {
                    if (!item.dir) {
                        openFile(item);
                        adapter.setSelectedPosition(position);
                    }
                } else {
                    // The ".." entry can never be selected.
                    if (item.name.equals("..")) {
                        return;
                    }
                    boolean remove = selectedFiles.contains(item);
                    if (remove) {
                        item.selected = false;
                        selectedFiles.remove(item);
                        adapter.notifyDataSetChanged();
                        // Reports select-all when every listed item is chosen. For example, with 4
                        // items and 3 selected, selecting the fourth gives 4 == 4, which is true;
                        // deselecting one gives 3 == 4, which is false.
                        notifySelectAll(fileList.size() == selectedFiles.size());
                    } else {
                        item.selected = true;
                        selectedFiles.add(item);
                        adapter.notifyDataSetChanged();
                        notifySelectAll(fileList.size() == selectedFiles.size());
                    }
                }
        }
    }

    /**
     * Type 1 opens PhotoActivity with the image entries of the whole list as JSON, type 2 opens
     * VideoActivity with the file URL and a MIME type taken from the name, and any other type
     * sends a generic view intent.
     */
    private void openFile(FileItem item) {
        Intent intent = new Intent();
        if (item.type == 1) {
            intent = new Intent(getContext(), PhotoActivity.class);
            intent.putExtra("key_remote", true);
            intent.putExtra("key_photo_current", item.name);
            Bundle bundle = new Bundle();
            bundle.putString("key_json_string", buildFileListJson(fileList));
            intent.putExtras(bundle);
        } else if (item.type == 2) {
            UploadMPaaSManager.getInstance().reportDvrPlayBackVideoEvent(this.getCurrentDeviceTypeId(), "WiFi", "无法统计");
            intent = new Intent(getContext(), VideoActivity.class);
            String url = item.url;
            int suffixType = FileTypeUtil.getFileType(item.name);
            intent.setDataAndType(Uri.parse(url), FileTypeUtil.getMimeType(suffixType));
            intent.putExtra("key_file_time", item.time);
            intent.putExtra("key_file_name", item.name);
        } else {
            String url = item.url;
            // A NEW_TASK flag is added only in this branch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            int suffixType = FileTypeUtil.getFileType(item.name);
            intent.setDataAndType(Uri.parse(url), FileTypeUtil.getMimeType(suffixType));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Failures to start an activity, such as no app handling the view intent, are caught and
        // printed, so a click never throws.
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the current Wi-Fi name by prefix: R9 and C520 give "R9", C540 gives "AIBOX", C410 gives
     * "R8". Any other name, or an empty one, gives "".
     */
    private String getCurrentDeviceTypeId() {
        String name = AppUtils.getCurWifiName(getContext());
        if (!TextUtils.isEmpty(name)) {
            if (name.startsWith("R9")) {
                return "R9";
            } else if (name.startsWith("C520")) {
                return "R9";
            } else if (name.startsWith("C540")) {
                return "AIBOX";
            } else if (name.startsWith("C410")) {
                return "R8";
            }
        }
        return "";
    }

    /**
     * Only type 1 items are written, one object per item with name, path, size, dir, time and sub.
     * For example, a list of 5 with 2 images yields a 2-element array. On JSONException it returns
     * "".
     */
    private String buildFileListJson(List<FileItem> list) {
        LogUtils.v(new Object[]{"SocketFileListView", "getJsonStringForFileList"});
        LogUtils.i(new Object[]{"SocketFileListView", "==================="});
        LogUtils.i(new Object[]{"SocketFileListView", "list size = " + list.size()});
        for (FileItem item : list) {
            LogUtils.i(new Object[]{"SocketFileListView", item.name + ""});
        }
        LogUtils.i(new Object[]{"SocketFileListView", "==================="});
        try {
            JSONArray array = new JSONArray();
            for (FileItem item : list) {
                if (item.type == 1) {
                    JSONObject json = new JSONObject();
                    json.put("name", item.name);
                    json.put("path", item.path);
                    json.put("size", item.size);
                    json.put("dir", item.dir);
                    json.put("time", item.time);
                    json.put("sub", item.sub);
                    array.put(json);
                }
            }
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override
    public void onCompleted(boolean result) {
        // Called with the result of a delete and re-posted to the handler so the toast and reload
        // run on its thread.
        handler.post(() -> showDeleteResult(result));
    }

    private void showDeleteResult(boolean result) {
        if (result) {
            Toast.makeText(getContext(), R.string.tip_delete_success, Toast.LENGTH_SHORT).show();
            // After a successful delete the current tab is reloaded through FileListManager, whose
            // page arrives later in onPageLoaded.
            FileListManager.getInstance().loadFileList(fileType);
        } else {
            Toast.makeText(getContext(), R.string.tip_delete_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFilesLoaded(String dir, String path, List<FileItem> fileList) {
    }

    @Override
    public void onJsonLoaded(String json, JSONArray urls) {

    }

    @Override
    public void onStateChanged(boolean finished) {

    }

    /**
     * Pages for a tab other than the current one are dropped. A pending fill is replaced, so only
     * the newest page for this tab is applied.
     */
    @Override
    public void onPageLoaded(int type, List<FileItem> files) {
        LogUtils.v(new Object[]{"SocketFileListView", "onRemoteFileListChange"});
        if (fileType == type) {
            handler.removeMessages(998);
            Message msg = handler.obtainMessage(998, files);
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onFinished() {
        LogUtils.v(new Object[]{"SocketFileListView", "onRemoteFileListNoChange"});
        handler.removeMessages(1000);
        handler.sendEmptyMessage(1000);
    }

    @Override
    public void onError(boolean finished) {

    }

    /**
     * The four remote tabs load only when isServerBusy() is true. The downloading tab (type 5)
     * loads in every case.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.remote_file_lock) {
            if (ConnectManager.isServerBusy()) {
                refreshLockFiles();
            }
        } else if (checkedId == R.id.remote_file_capture_img) {
            if (ConnectManager.isServerBusy()) {
                refreshCaptureImgFiles();
            }
        } else if (checkedId == R.id.remote_file_capture_video) {
            if (ConnectManager.isServerBusy()) {
                refreshCaptureVideoFiles();
            }
        } else if (checkedId == R.id.remote_file_loop) {
            if (ConnectManager.isServerBusy()) {
                refreshLoopFiles();
            }
        } else if (checkedId == R.id.remote_file_downloading) {
            refreshDownloadingFiles();
        }
    }

    /**
     * Only one of the two text views is visible at a time; the image view is used for type 3 and
     * the video view for all other types.
     */
    private void showLoading(boolean showImgText) {
        if (showImgText) {
            noFileImgText.setText(getResources().getString(R.string.data_loading));
            noFileVideoText.setVisibility(GONE);
            noFileImgText.setVisibility(VISIBLE);
        } else {
            noFileVideoText.setText(getResources().getString(R.string.data_loading));
            noFileImgText.setVisibility(GONE);
            noFileVideoText.setVisibility(VISIBLE);
        }
    }

    /**
     * With isShow false both texts are hidden, so a non-empty grid never shows an empty-state
     * text.
     */
    private void updateNoFileView(boolean isShow, boolean isImg) {
        LogUtils.v(new Object[]{"SocketFileListView", "updateNoFile"});
        LogUtils.v(new Object[]{"SocketFileListView", "isShow:" + isShow});
        LogUtils.v(new Object[]{"SocketFileListView", "isImg:" + isImg});
        if (isShow) {
            if (isImg) {
                noFileImgText.setVisibility(VISIBLE);
                noFileImgText.setText(getResources().getString(R.string.no_files_img));
                noFileVideoText.setVisibility(GONE);
            } else {
                noFileImgText.setVisibility(GONE);
                noFileVideoText.setVisibility(VISIBLE);
                noFileVideoText.setText(getResources().getString(R.string.no_files_video));
            }
        } else {
            noFileImgText.setVisibility(GONE);
            noFileVideoText.setVisibility(GONE);

        }
    }

    private void downloadFiles(List<FileItem> files) {
        for (FileItem item : files) {
            // Folders are skipped here, and downloadFile checks them again for direct callers.
            if (item.dir) {
                continue;
            }
            downloadFile(item);
        }
    }

    /**
     * Local target directory depends on the current file tab. Tabs 3 and 4 share captureDir, tab 2
     * uses lockDir. Tab 1 and any other code, including 5, use baseDir.
     */
    private String getSaveDir() {
        if (3 == fileType || 4 == fileType) {
            return AppDirectories.captureDir;
        } else if (2 == fileType) {
            return AppDirectories.lockDir;
        }
        return AppDirectories.baseDir;
    }

    public void downloadFile(FileItem item) {
        if (item.dir) {
            return;
        }
        // Names that could point outside the save folder are refused before any path is built.
        if (!isPlainFileName(item.name)) {
            LogUtils.d(new Object[]{"SocketFileListView", "downloadFile,invalid name=" + item.name});
            return;
        }

        // This path is also the key DownloadManager uses to find a task, and the handler uses it
        // to reattach rows; both must build it the same way.
        String filePath = getSaveDir() + "/" + item.name;
        LogUtils.d(new Object[]{"SocketFileListView", "downloadFile,filePath=" + filePath});
        // A new request for a path already being downloaded removes the old task and resets its
        // row, so each path has at most one task started from here.
        DownloadTask oldTask = DownloadManager.getInstance().findTask(filePath);
        if (oldTask != null) {
            DownloadManager.getInstance().removeTask(oldTask);
            FileItem oldItem = downloadMap.get(oldTask);
            if (oldItem != null) {
                oldItem.downloading = false;
                oldItem.progress = 0;
                adapter.notifyDataSetChanged();
            }
        }

        DownloadTask task = new DownloadTask(filePath, downloadListener, item.url);
        downloadMap.put(task, item);
        item.downloading = true;
        // Takes the new task's starting progress before the task is queued.
        item.progress = task.getProgress();
        DownloadManager.getInstance().addTask(task);
    }

    /**
     * Accepts a single path component only. "a.jpg" passes; "", ".", "..", "dir/a.jpg" and
     * "dir\\a.jpg" fail, and so does any name that File.getName() would shorten.
     */
    private static boolean isPlainFileName(String name) {
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.equals(new File(name).getName());
    }

    /**
     * Returns true when it left edit mode and so consumed the back press, false otherwise. Unlike
     * exitEditMode, it does not notify the callback.
     */
    public boolean handleBackPressed() {
        LogUtils.i(new Object[]{"SocketFileListView", "onBackPressed()"});
        if (editMode) {
            editMode = false;
            selectedFiles.clear();
            for (FileItem f : fileList) {
                f.selected = false;
            }
            adapter.setSelectMode(false);
            return true;
        }
        return false;
    }

    public void setSelectionCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    private void notifyEditExit() {
        if (callback != null) {
            callback.onSelectionCleared();
        }
    }

    private void notifyEditEnter() {
        if (callback != null) {
            callback.onSelectionEntered();
        }
    }

    /**
     * Lets the host update its select-all control. The value is true only when the number selected
     * equals the number listed.
     */
    private void notifySelectAll(boolean selectAll) {
        if (callback != null) {
            callback.onSelectAllChanged(selectAll);
        }
    }

    /**
     * Implemented by the host that shows selection controls. It is told when edit mode starts from
     * a long press, when the selection is cleared, and when the select-all state changes.
     */
    public interface SelectionCallback {
        void onSelectionCleared();

        void onSelectionEntered();

        void onSelectAllChanged(boolean selectAll);
    }
}
