/*
 * Shows the media lists held by FileListManager in a sticky-header grid, one list per tab of a
 * four-button radio group, and lets the user open, download or delete the items. A tab change or
 * the view becoming visible calls loadFileList. That call stores the tab in fileType, converts
 * that tab's MediaItems into FileItems and hands them to the handler, which swaps them into the
 * files list shared with the adapter. A long press switches into select mode, where taps toggle
 * items in selectedFiles; downloadSelected and deleteSelected act on that list and leave select
 * mode. Downloads run as DownloadManager tasks keyed by the local target path, and deletes run on
 * a worker thread through LyService, with their results applied to files on the main thread.
 */
package com.branefen.aicar.ui.fragment.hc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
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

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.live.FileListManager;
import com.branefen.aicar.live.LyService;
import com.branefen.aicar.ui.activity.brow.PhotoBrowActivity;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.util.FileUtils;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libnet.file.task.DownloadTask;
import com.branefen.libnet.file.sort.FileSorter;
import com.branefen.libnet.file.manager.DownloadManager;
import com.branefen.libnet.file.worker.AppDirectories;
import com.branefen.libnova.media.MediaItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HCWifiRemoteFileView extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {
    /**
     * Reports busy state to the host; the delete path and the download listener both call these
     * methods.
     */
    public interface ActionListener {
        void onLoadingChanged(boolean isLoading);

        void onDeletingChanged(boolean isDeleting);
    }

    /**
     * Lets the host follow select mode: entering it, leaving it, and whether every shown item is
     * selected.
     */
    public interface FileViewCallback {
        void onFileTypeChanged2(int fileType);

        void onSelectModeChanged(boolean inSelectMode);

        void onSelectExit();

        void onSelectEnter();
    }

    /**
     * The adapter is built on this same list instance, so its contents are replaced in place and
     * then followed by notifyDataSetChanged, rather than a new list being assigned.
     */
    private List<FileItem> files = new ArrayList<>();
    private List<FileItem> cachedFiles = new ArrayList<>();
    /**
     * Items toggled in select mode. Membership is tested with contains and remove, so it relies on
     * FileItem equality, and deleteSelected hands this very list to the worker thread.
     */
    private List<FileItem> selectedFiles = new ArrayList<>();
    private Map<DownloadTask, FileItem> downloadTasks = new HashMap<>(); // 存储下载任务与文件的映射
    /**
     * Order matters: onStart only reports the end of loading for the task whose item is first in
     * this list.
     */
    private List<FileItem> downloadingFiles = new ArrayList<>(); // 正在下载的文件列表
    private boolean selectMode = false;
    /**
     * Option of the tab shown now. outFileName, deleteFiles and the handler read it, so target
     * paths and the source list follow whichever tab is current when they run.
     */
    private int fileType = O_PATH_FILES;
    private RadioButton captureImgRadio;
    private RadioButton videoRadio;
    private RadioButton captureVideoRadio;
    private RadioButton lockRadio;

    private FileGridAdapter adapter;
    private FileViewCallback callback;
    private ActionListener actionListener;
    private TextView noFileImgText;
    private TextView noFileVideoText;


    /**
     * Tab options passed to loadFileList; onCheckedChanged maps each radio id to one of them, and
     * buildFileItems maps each to a FileListManager list.
     */
    private static final int O_PATH_FILES = 1;
    private static final int O_PATH_CAPTURE = 2;
    private static final int O_PATH_EVENT = 3;
    private static final int O_PATH_TEMP_VIDEO = 4;
    /**
     * Bound to the main looper so the delete worker thread and the LyService callbacks can change
     * files and the adapter on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    public HCWifiRemoteFileView(Context context) {
        super(context);
        initView();
    }

    public HCWifiRemoteFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HCWifiRemoteFileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * This also gates opening items: ItemClickListener only starts a viewer or player while the
     * capture image or capture video button is enabled.
     */
    public void setRadioEnable(Boolean isEnable) {
        captureImgRadio.setEnabled(isEnable);
        videoRadio.setEnabled(isEnable);
        captureVideoRadio.setEnabled(isEnable);
        lockRadio.setEnabled(isEnable);
    }

    /**
     * Runs from every constructor after super returns, so the field initialisers for the lists and
     * handlers already exist. The adapter is created here before any load, since the handler
     * notifies it.
     */
    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_hc_remote_file, this);
        noFileImgText = (TextView) findViewById(R.id.remote_no_file_img);
        noFileVideoText = (TextView) findViewById(R.id.remote_no_file_video);
        captureImgRadio = (RadioButton) findViewById(R.id.remote_file_capture_img);
        videoRadio = (RadioButton) findViewById(R.id.remote_file_video);
        captureVideoRadio = (RadioButton) findViewById(R.id.remote_file_capture_video);
        lockRadio = (RadioButton) findViewById(R.id.remote_file_lock);

        StickyGridHeadersGridView gridView = findViewById(R.id.remote_file_gridview);
        gridView.setOnItemClickListener(new ItemClickListener());
        gridView.setOnItemSelectedListener(new ItemSelectionListener());
        gridView.setOnItemLongClickListener(new ItemLongClickListener());

        adapter = new FileGridAdapter(getContext(), files, true);
        gridView.setAdapter(adapter);

        RadioGroup radioGroup = findViewById(R.id.remote_file_fragmen_tab);
        radioGroup.setOnCheckedChangeListener(this);
        // Checking the button after the listener is attached may also fire onCheckedChanged for
        // this tab; refreshDefault then loads the photo tab either way.
        RadioButton captureImgRadio = findViewById(R.id.remote_file_capture_img);
        captureImgRadio.setChecked(true);
        refreshDefault();
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            reloadFiles();
        }
    }

    private void refreshDefault() {
        refreshCaptureImgFiles();
    }

    private void refreshCaptureImgFiles() {
        LogUtils.v("NvtRemoteFileView", "refreshCaptureImgPathFiles");
        loadFileList(O_PATH_FILES);
    }

    private void refreshCaptureVideoFiles() {
        LogUtils.v("NvtRemoteFileView", "refreshCaptureVideoPathFiles");
        loadFileList(O_PATH_CAPTURE);
    }

    private void refreshVideoFiles() {
        LogUtils.v("NvtRemoteFileView", "refreshCaptureVideoPathFiles");
        loadFileList(O_PATH_TEMP_VIDEO);
    }

    private void refreshLockFiles() {
        LogUtils.v("NvtRemoteFileView", "refreshLockVideoPathFiles");
        loadFileList(O_PATH_EVENT);
    }


    /**
     * Starts with an empty selection; unlike the long-press path, it selects no item and does not
     * call onSelectEnter.
     */
    public void enterSelectMode() {
        selectMode = true;
        selectedFiles.clear();
        for (FileItem file : files) {
            file.selected = false;
        }
        adapter.setSelectMode(true);
    }

    /**
     * Clears all selection state and, unlike onBackPressed3, reports onSelectExit to the callback.
     */
    public void exitSelectMode() {
        selectMode = false;
        selectedFiles.clear();
        for (FileItem file : files) {
            file.selected = false;
        }
        adapter.setSelectMode(false);
        if (callback != null) {
            callback.onSelectExit();
        }
    }

    /**
     * With no files it returns without telling the callback. Otherwise it marks every item and
     * reports true, or clears them all and reports false; the contains check keeps an item from
     * being added to selectedFiles twice.
     */
    public void selectAll(boolean isSelectAll) {
        if (files.size() < 1) {
            return;
        }
        if (isSelectAll) {
            for (FileItem file : files) {
                file.selected = true;
                adapter.notifyDataSetChanged();
                if (!selectedFiles.contains(file)) {
                    selectedFiles.add(file);
                }
            }
            notifyCallbackSelect(true);
        } else {
            for (FileItem file : files) {
                file.selected = false;
                adapter.notifyDataSetChanged();
            }
            selectedFiles.clear();
            notifyCallbackSelect(false);
        }
    }

    /**
     * downloadFiles walks the list and starts its tasks before returning, so clearing
     * selectedFiles afterwards does not affect the downloads. Select mode is left whether or not
     * anything was selected.
     */
    public void downloadSelected() {
        if (selectedFiles.size() < 1) {
            Toast.makeText(getContext(), "未选中任何文件", Toast.LENGTH_SHORT).show();
        } else {
            downloadFiles(selectedFiles);
        }
        selectMode = false;
        selectedFiles.clear();
        for (FileItem file : files) {
            file.selected = false;
        }
        adapter.setSelectMode(false);
        if (callback != null) {
            callback.onSelectExit();
        }
    }

    /**
     * selectedFiles is not cleared here. The worker thread in deleteFiles copies it, and the
     * deleted items are removed from it in the delete result callback after the last item.
     */
    public void deleteSelected() {
        if (selectedFiles.size() < 1) {
            Toast.makeText(getContext(), "未选中任何文件", Toast.LENGTH_SHORT).show();
        } else {
            deleteFiles(selectedFiles);
        }

        // Select mode ends at once, before the worker finishes; the items deleted later are taken
        // out of files by the delete callback.
        selectMode = false;
        for (FileItem file : files) {
            file.selected = false;
        }
        adapter.setSelectMode(false);
        if (callback != null) {
            callback.onSelectExit();
        }
    }

    /**
     * Runs the name matching and the LyService call off the main thread, and posts every grid
     * change to mainHandler.
     */
    private void deleteFiles(final List<FileItem> selectFileList) {
        if (actionListener != null) {
            actionListener.onLoadingChanged(true);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The tab-to-list mapping matches buildFileItems, so the MediaItems searched are
                // the ones the shown items were built from; fileType is read when the thread runs,
                // not when the delete was requested.
                ArrayList<MediaItem> list = null;
                if (O_PATH_CAPTURE == fileType) { // 视频
                    list = FileListManager.getInstance().getVideos();
                } else if (O_PATH_TEMP_VIDEO == fileType) {
                    list = FileListManager.getInstance().getCaptures();
                } else if (O_PATH_EVENT == fileType) { // 锁定视频
                    list = FileListManager.getInstance().getEvents();
                } else { // 照片
                    list = FileListManager.getInstance().getPhotos();
                }


                List<MediaItem> deleteList = new ArrayList<>();
                List<FileItem> deleteFileList = new ArrayList<>();
                // The copy fixes the set of items for this batch, and results are matched against
                // it rather than against selectFileList, which the UI thread may still change.
                deleteFileList.addAll(selectFileList);
                LogUtils.d("LyService->deleteFile", " mSelectFileList=" + selectFileList.size() + "  list=" + list.size());
                // Every selected item is compared with every MediaItem by case-insensitive name,
                // so two MediaItems sharing a headline are both deleted; for 3 selected items and
                // 40 MediaItems that is 120 comparisons.
                for (FileItem fileItem : deleteFileList) {
                    for (MediaItem mediaItem : list) {
                        if (fileItem.name.equalsIgnoreCase(mediaItem.getHeadline())) {
                            deleteList.add(mediaItem);
                        }
                    }
                }
                LogUtils.d("LyService->deleteFile", " deleteList=" + deleteList.size());
                LyService.getInstance().deleteFiles(deleteList, new LyService.ResultCallback() {
                    @Override
                    public void onResult(int position, MediaItem mediaItem, boolean result) {
                        LogUtils.d("LyService->deleteFile", "onSuccess  position=" + position + "  item=" + mediaItem.getHeadline() + "  result=" + result);
                        // Only successful deletes change the grid; an item whose delete failed
                        // stays in files.
                        if (result) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Every copied item whose name matches the deleted MediaItem's
                                    // headline is removed from files, which mirrors the pairing
                                    // done before the call.
                                    for (int i = 0; i < deleteFileList.size(); i++) {
                                        if (deleteFileList.get(i).name.equalsIgnoreCase(mediaItem.getHeadline())) {
                                            files.remove(deleteFileList.get(i));
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                        }
                        // The last reported position marks the end of the batch. The deleted
                        // items are then removed from selectFileList on the main thread, since
                        // deleteSelected passes the view's selectedFiles.
                        if (position == deleteList.size() - 1) {
                            FileListManager.getInstance().loadFileList();
                            if (actionListener != null) {
                                actionListener.onDeletingChanged(true);
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    selectFileList.removeAll(deleteFileList);
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Runs on the caller's thread: it shows the loading state, builds and sorts the list
     * synchronously, then queues the result. Both messages are removed first, so if two loads
     * queue up before the handler runs (for example a quick switch from photos to lock videos),
     * only the last list reaches the grid.
     */
    private void loadFileList(int option) {
        LogUtils.v("NvtRemoteFileView", "runFileList");
        // Set before the messages are queued, since the handler reads fileType to choose the
        // placeholder and the download paths.
        fileType = option;
        handler.removeMessages(999);
        handler.sendEmptyMessage(999);
        if (FileListManager.getInstance() != null) {
            List<FileItem> fileItems = buildFileItems(option);
            // The list is sorted with the comparator and then by FileSorter.sortList before it is
            // handed over, and the handler shows it in the order it receives it.
            Collections.sort(fileItems, FileSorter.getComparator(3));
            FileSorter.sortList(fileItems);
            // 发送消息到主线程更新 UI
            handler.removeMessages(998);
            // The list travels in msg.obj, and the 998 case copies it into files.
            Message message = handler.obtainMessage(998, fileItems);
            handler.sendMessage(message);
        }
    }

    /**
     * Maps one tab's MediaItems to FileItems: the headline becomes name, the MediaItem name
     * becomes both url and downloadUrl, and the folder becomes thumbUrl. An unknown option, a null
     * list or an empty list each give an empty result.
     */
    private List<FileItem> buildFileItems(int option) {
        List<FileItem> fileItems = new ArrayList<>();
        ArrayList<MediaItem> list = null;
        if (O_PATH_FILES == option) {
            list = FileListManager.getInstance().getPhotos();
        } else if (O_PATH_CAPTURE == option) {
            list = FileListManager.getInstance().getVideos();
        } else if (O_PATH_EVENT == option) {
            list = FileListManager.getInstance().getEvents();
        } else if (O_PATH_TEMP_VIDEO == option) {
            list = FileListManager.getInstance().getCaptures();
        }
        if (list != null && list.size() >= 1) {
            for (MediaItem mediaItem : list) {
                String time = mediaItem.getTime();
                String path = mediaItem.getName();
                String name = mediaItem.getHeadline();
                FileItem fileItem = new FileItem();
                // Type 1 marks photos and type 2 every other tab; the click handler plays type 2
                // items as video.
                fileItem.type = O_PATH_FILES == option ? 1 : 2;
                // A time that cannot be parsed becomes 0.
                fileItem.time = parseTimeMillis(time);
                fileItem.name = name;
                // Event files and the others get different remote paths.
                if (O_PATH_EVENT == option) {
                    fileItem.path = "/nvt/lock/";
                } else {
                    fileItem.path = "/nvt/";
                }
                fileItem.url = path;
                fileItem.downloadUrl = path;
                fileItem.size = mediaItem.getSize();
                fileItem.thumbUrl = mediaItem.getFolder();
                fileItem.deletable = true;
                fileItems.add(fileItem);
            }
        }
        return fileItems;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.remote_file_capture_img) {
            refreshCaptureImgFiles();
        } else if (checkedId == R.id.remote_file_capture_video) {
            refreshCaptureVideoFiles();
        } else if (checkedId == R.id.remote_file_lock) {
            refreshLockFiles();
        } else if (checkedId == R.id.remote_file_video) {
            refreshVideoFiles();
        }

    }

    /**
     * Shows the loading text in the photo placeholder on the photo tab and in the video
     * placeholder otherwise, hiding the other placeholder.
     */
    private void showLoading(boolean isImg) {
        if (isImg) {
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
     * When isShow is true, the empty-list text appears in the photo or video placeholder, chosen
     * by isImg; when false, both placeholders are hidden, as happens when files were found.
     */
    private void updateNoFileView(boolean isShow, boolean isImg) {
        LogUtils.v("NvtRemoteFileView", "updateNoFile");
        LogUtils.v("NvtRemoteFileView", "isShow:" + isShow);
        LogUtils.v("NvtRemoteFileView", "isImg:" + isImg);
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

    /**
     * Skips local items and any item whose target file already exists. The already-downloaded
     * toast only appears when nothing is left, so a mixed selection skips the existing files
     * without telling the user.
     */
    private void downloadFiles(List<FileItem> files) {
        List<FileItem> remoteDownload = new ArrayList<>();
        for (FileItem file : files) {
            if (!file.local) {
                String outFileName = outFileName(file);
                File targetFile = new File(outFileName);
                if (!targetFile.exists()) {
                    remoteDownload.add(file);
                }
            }
        }
        if (remoteDownload.isEmpty()) {
            Toast.makeText(getContext(), "文件已下载", Toast.LENGTH_SHORT).show();
        } else {
            for (FileItem file : remoteDownload) {
                downloadFile(file);
            }
        }
    }

    /** The local file that a download of this tab's item writes, and the key its task is found by. */
    private String outFileName(FileItem file) {
        // The directory follows the current tab, not the item. With fileType O_PATH_EVENT and name
        // a.mp4 the result is lockDir/a.mp4, the photo and temp-video tabs both use captureDir,
        // and any other value falls back to baseDir.
        return (O_PATH_FILES == fileType ? AppDirectories.captureDir : (O_PATH_CAPTURE == fileType ? AppDirectories.baseDir : (O_PATH_EVENT == fileType ? AppDirectories.lockDir : (O_PATH_TEMP_VIDEO == fileType ? AppDirectories.captureDir : AppDirectories.baseDir)))) + "/" + file.name;
    }

    /**
     * A task already queued for the same target path is removed and its item reset, so asking
     * again restarts the download instead of running two tasks into one file. Local items are
     * ignored.
     */
    public void downloadFile(FileItem file) {
        if (!file.local) {
            String outFileName = outFileName(file);

            DownloadTask existingTask = DownloadManager.getInstance().findTask(outFileName);
            if (existingTask != null) {
                DownloadManager.getInstance().removeTask(existingTask);
                // 重置 FileItem 的状态
                FileItem item = downloadTasks.get(existingTask);
                if (item != null) {
                    item.downloading = false;
                    item.progress = 0;
                    adapter.notifyDataSetChanged();
                }
            }

            // The task is registered in both tracking structures before it is added, so listener
            // callbacks arriving for it can find its item.
            DownloadTask task = new DownloadTask(outFileName, downloadListener, file.downloadUrl);
            downloadTasks.put(task, file);
            downloadingFiles.add(file);
            file.downloading = true;
            file.progress = task.getProgress();
            DownloadManager.getInstance().addTask(task);
        }
    }

    /**
     * Runs on the looper of the thread that created the view. Message 999 shows loading and
     * empties the grid, 998 installs a loaded list, 1000 refreshes the empty-list text, and 1001
     * downloads the list in msg.obj.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: {
                    List<FileItem> selectedFiles = (List<FileItem>) msg.obj;
                    downloadFiles(selectedFiles);
                    break;
                }
                case 998: {
                    // Tracking is reset because the old FileItem instances are being replaced;
                    // running tasks are found again below by their target path.
                    files.clear();
                    downloadTasks.clear();
                    downloadingFiles.clear();
                    List<FileItem> fileItems = (List<FileItem>) msg.obj;
                    updateNoFileView(fileItems.size() < 1, (O_PATH_FILES == fileType));
                    files.addAll(fileItems);
                    LogUtils.i("NvtRemoteFileView", "mHandler:SCAN_FINISHED");
                    LogUtils.i("NvtRemoteFileView", "==========================");
                    for (FileItem file : files) {
                        LogUtils.i("NvtRemoteFileView", "" + file.name);
                        file.downloading = false;
                        file.progress = 0;
                        // 检查是否有正在下载的任务
                        String outFileName = outFileName(file);
                        DownloadTask task = DownloadManager.getInstance().findTask(outFileName);
                        if (task != null) {
                            // 重新绑定监听器
                            task.setListener(downloadListener);
                            downloadTasks.put(task, file);
                            downloadingFiles.add(file);
                            file.downloading = true;
                            file.progress = task.getProgress();
                        }
                    }
                    LogUtils.i("NvtRemoteFileView", "==========================");
                    adapter.notifyDataSetChanged(); // 初始化完成后更新 UI
                    // A reload always ends select mode and reports onSelectExit, since the old
                    // selection refers to items that were replaced.
                    selectMode = false;
                    selectedFiles.clear();
                    for (FileItem file : files) {
                        file.selected = false;
                    }
                    adapter.setSelectMode(false);
                    notifyCallbackExit();
                    break;
                }
                case 999: { // 显示加载中
                    // The grid is emptied while loading so the previous tab's stale list is not
                    // shown under the loading text.
                    showLoading(O_PATH_FILES == fileType ? true : false);
                    files.clear();
                    downloadTasks.clear();
                    downloadingFiles.clear();
                    adapter.notifyDataSetChanged(); // 清空列表，显示加载提示
                    break;
                }
                case 1000: {
                    updateNoFileView(files.size() < 1, (O_PATH_FILES == fileType ? true : false));
                    break;
                }
            }
        }
    };

    /**
     * Keeps only the digits and requires exactly 14 of them, read as yyyyMMddHHmmss in the default
     * time zone. A text in year-month-day hour:minute:second form qualifies once its separators
     * are stripped; empty, shorter or longer text, or a parse failure, gives 0.
     */
    private long parseTimeMillis(String timeText) {
        if (TextUtils.isEmpty(timeText)) {
            return 0;
        }
        try {
            String cleanTime = timeText.replaceAll("[^0-9]", "");
            if (cleanTime.length() != 14) {
                return 0; // 时间格式不正确
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            return dateFormat.parse(cleanTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Outside select mode a tap opens the item; in select mode it toggles the item in
     * selectedFiles.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0 && position < files.size()) {
                FileItem item = files.get(position);
                if (selectMode) {
                    if (item.name.equals("..")) { // 上一级本地，不支持操作
                        return;
                    } else {
                        if (selectedFiles.contains(item)) {
                            item.selected = false;
                            selectedFiles.remove(item);
                            adapter.notifyDataSetChanged();
                        } else {
                            item.selected = true;
                            selectedFiles.add(item);
                            adapter.notifyDataSetChanged();
                        }
                        // Reports whether every shown item is selected: with 5 files, selecting
                        // the fourth reports false and selecting the fifth reports true.
                        notifyCallbackSelect(files.size() == selectedFiles.size());
                    }
                } else {
                    // Viewing only works for remote items, and only while the tabs are enabled
                    // through setRadioEnable.
                    if (captureVideoRadio.isEnabled() || captureImgRadio.isEnabled()) {
                        if (!item.local) {
                            // The extension test is case-insensitive, so NAME.JPG also opens in
                            // the photo browser. A photo-tab item with any other extension opens
                            // nothing, because it has type 1.
                            if (item.name.toLowerCase().endsWith(".jpg") || item.name.toLowerCase().endsWith(".png")) {
                                Intent intent = new Intent(getContext(), PhotoBrowActivity.class);
                                intent.putExtra("push_img_url", item.url);
                                intent.putExtra("push_img_time", item.timeText);
                                intent.putExtra("push_img_position", "");
                                getContext().startActivity(intent);
                            } else if (item.type == 2) { // 视频文件播放
                                //常规视频回放上报
                                UploadMPaaSManager.getInstance().reportDvrPlayBackVideoEvent("NVT", "WiFi", "无法统计");
                                Intent intent = new Intent(getContext(), HCVideoPlayerActivity.class);
                                intent.putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL, item.url);
                                intent.putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL_TYPE, 0);
                                getContext().startActivity(intent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both callbacks are empty; only taps and long presses drive selection.
     */
    private class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * A long press toggles select mode. On entry the pressed item becomes the first selection and
     * onSelectEnter is reported; on exit everything is cleared and onSelectExit is reported.
     */
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0 && position < files.size()) {
                FileItem item = files.get(position);
                if (selectMode) {
                    selectMode = false;
                    selectedFiles.clear();
                    for (FileItem file : files) {
                        file.selected = false;
                    }
                    adapter.setSelectMode(false);
                    notifyCallbackExit();
                } else {
                    selectMode = true;
                    selectedFiles.clear();
                    for (FileItem file : files) {
                        file.selected = false;
                    }
                    adapter.setSelectMode(true);
                    item.selected = true;
                    selectedFiles.add(item);
                    adapter.notifyDataSetChanged();
                    notifyCallbackEnter();
                }
            }
            // Returning true consumes the long press, so the grid does not also deliver it as a
            // tap.
            return true;
        }
    }

    /**
     * Each callback posts its work to handler, so items and the adapter are changed on that
     * looper. Tasks are mapped to items through downloadTasks, and a task with no mapped item
     * updates no item.
     */
    private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public void onStart(DownloadTask task) {
            LogUtils.i("NvtRemoteFileView", "onDownloadStart()");
            handler.post(() -> {
                FileItem item = downloadTasks.get(task);
                if (downloadingFiles.indexOf(item) == 0) {
                    actionListener.onLoadingChanged(false);
                }
                if (item != null) {
                    item.downloading = true;
                    item.progress = task.getProgress();
                    adapter.notifyDataSetChanged(); // 更新 UI
                }
            });
        }

        @Override
        public void onFinish(DownloadTask task, boolean succeed) {
            LogUtils.i("NvtRemoteFileView", "onDownloadEnd:succeed = " + succeed);
            handler.post(() -> {
                // On success the item stays in downloadTasks with downloading set to false, so the
                // loop below shows the success toast only once no tracked item is still
                // downloading.
                if (succeed) {
                    FileItem item = downloadTasks.get(task);
                    downloadingFiles.remove(item);
                    if (downloadingFiles.isEmpty()) {
                        actionListener.onDeletingChanged(false);
                    }
                    if (item != null) {
                        item.downloading = false;
                        item.progress = 0;
                        adapter.notifyDataSetChanged(); // 更新 UI
                        FileUtils.scanFile(task.getFilePath());
                    }
                    DownloadManager.getInstance().removeTask(task);

                    com.branefen.libnet.file.manager.FileListManager.getInstance().refreshDownloading();
                    boolean isAllFinished = true;
                    for (FileItem finishedItem : downloadTasks.values()) {
                        if (finishedItem.downloading) {
                            isAllFinished = false;
                        }
                    }
                    if (isAllFinished) {
                        Toast.makeText(getContext(), R.string.tip_download_success, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A failed task is dropped from both tracking structures and from
                    // DownloadManager, and its item is reset so it can be downloaded again.
                    FileItem item = downloadTasks.get(task);
                    if (item != null) {
                        item.downloading = false;
                        item.progress = 0;
                        adapter.notifyDataSetChanged(); // 更新 UI
                        downloadTasks.remove(task);
                        downloadingFiles.remove(item);
                    }
                    DownloadManager.getInstance().removeTask(task);
                }
            });
        }

        @Override
        public void onProgress(DownloadTask task, int progress) {
            LogUtils.i("NvtRemoteFileView", "onDownloadProgress:progress = " + progress);
            handler.post(() -> {
                FileItem item = downloadTasks.get(task);
                if (item != null) {
                    item.downloading = true;
                    item.progress = progress;
                    adapter.notifyDataSetChanged(); // 更新 UI
                }
            });
        }

        @Override
        public void onError(DownloadTask task) {
        }
    };

    /**
     * Returns true when it consumed the back press by leaving select mode; it clears the selection
     * without reporting onSelectExit.
     */
    public boolean onBackPressed3() {
        LogUtils.i("NvtRemoteFileView", "onBackPressed()");
        if (selectMode) {
            selectMode = false;
            selectedFiles.clear();
            for (FileItem file : files) {
                file.selected = false;
            }
            adapter.setSelectMode(false);
            return true;
        }
        return false;
    }

    public void setCallback(FileViewCallback callback) {
        this.callback = callback;
    }

    private void notifyCallbackExit() {
        if (callback != null) {
            callback.onSelectExit();
        }
    }

    private void notifyCallbackEnter() {
        if (callback != null) {
            callback.onSelectEnter();
        }
    }

    /**
     * The flag is true when every shown item is selected.
     */
    private void notifyCallbackSelect(boolean selectAll) {
        if (callback != null) {
            callback.onSelectModeChanged(selectAll);
        }
    }

    /**
     * Cancels every task in the DownloadManager instance, including tasks this view did not start.
     */
    public void stopAllDownloads() {
        DownloadManager.getInstance().cancelAll();
    }

    /**
     * Reloads whichever tab fileType names, which is the photo tab if no other tab has been chosen
     * since construction.
     */
    public void reloadFiles() {
        loadFileList(fileType);
    }
}
