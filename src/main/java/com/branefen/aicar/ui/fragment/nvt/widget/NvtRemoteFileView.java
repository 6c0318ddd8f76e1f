/*
 * Shows media files from LocalFileManager in a sticky-header grid, with three radio tabs, and lets
 * the user open, multi-select, download or delete them. A tab change calls runFileList with a type
 * code of 1, 2 or 3. That call posts SCAN_START to clear the grid, builds FileItem entries from
 * the matching LocalFileManager list, sorts them and posts SCAN_FINISHED. SCAN_FINISHED replaces
 * the shared items list and reattaches running download tasks. Selection state is kept in
 * mSelectMode, mSelectedItems and each item's selected flag, and is reported to an optional
 * SelectionCallback. Download listener callbacks are posted to the same handler, so item and
 * adapter state change on the handler's thread.
 */
package com.branefen.aicar.ui.fragment.nvt.widget;

import android.content.Context;
import android.content.Intent;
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

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.brow.PhotoBrowActivity;
import com.branefen.aicar.ui.activity.brow.UrlVideoBrowActivity;
import com.branefen.aicar.ui.fragment.nvt.adapter.FileAdapter;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.util.FileUtils;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libnet.file.task.DownloadTask;
import com.branefen.libnet.file.sort.FileSorter;
import com.branefen.libnet.file.manager.DownloadManager;
import com.branefen.libnet.file.manager.FileListManager;
import com.branefen.libnet.file.worker.AppDirectories;
import com.branefen.libnova.LocalFileManager;
import com.branefen.libnova.media.MediaItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NvtRemoteFileView extends RelativeLayout implements
        RadioGroup.OnCheckedChangeListener {

    private TextView noFileImgView;
    private TextView noFileVideoView;

    /**
     * The list the grid adapter is built on; the handler, delete and selection code change it in
     * place and then notify the adapter.
     */
    private List<FileItem> items = new ArrayList<FileItem>();
    private List<FileItem> mAllItems = new ArrayList<FileItem>();
    private FileAdapter adapter;

    /**
     * Items currently ticked in select mode. It must stay in step with each item's selected flag,
     * which is what the adapter draws.
     */
    private List<FileItem> mSelectedItems = new ArrayList<FileItem>();
    private boolean mSelectMode = false;

    /**
     * Maps each download task started or reattached here to the grid item whose downloading and
     * progress flags it drives. The listener looks items up through this map.
     */
    private Map<DownloadTask, FileItem> downloadTasks = new HashMap<DownloadTask, FileItem>();
    /**
     * Current tab code: 1, 2 or 3, as passed to runFileList. It chooses the source list, the
     * download directory and whether the image or the video empty-text view is used.
     */
    private int fileType = 1;

    public NvtRemoteFileView(Context context) {
        super(context);
        init();
    }

    public NvtRemoteFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NvtRemoteFileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * The listener is attached before the first radio button is checked. If checking it fires
     * onCheckedChanged, the later refreshDefaultFiles call removes that scan's still-pending
     * messages, so only one SCAN_START and one SCAN_FINISHED are handled.
     */
    protected void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_nvt_remote_file, this);

        noFileImgView = (TextView)this.findViewById(R.id.remote_no_file_img);
        noFileVideoView = (TextView)this.findViewById(R.id.remote_no_file_video);

        StickyGridHeadersGridView mFileGridView = (StickyGridHeadersGridView) this.findViewById(R.id.remote_file_gridview);
        mFileGridView.setOnItemClickListener(new ItemClickListener());
        mFileGridView.setOnItemSelectedListener(new ItemSelectedListener());
        mFileGridView.setOnItemLongClickListener(new ItemLongClickListener());

        adapter = new FileAdapter(getContext(), items, true);
        mFileGridView.setAdapter(adapter);

        RadioGroup orderRadio = (RadioGroup) this.findViewById(R.id.remote_file_fragmen_tab);
        orderRadio.setOnCheckedChangeListener(this);

        RadioButton nameRadioButton = (RadioButton) this.findViewById(R.id.remote_file_capture_img);
        nameRadioButton.setChecked(true);

        refreshDefaultFiles();
    }

    private void refreshDefaultFiles() {
        refreshCaptureImgFiles();
    }

    private void refreshCaptureImgFiles() {
        LogUtils.v("NvtRemoteFileView", "refreshCaptureImgPathFiles");
        runFileList(1);
    }

    private void refreshCaptureVideoFiles() {
        LogUtils.v("NvtRemoteFileView", "refreshCaptureVideoPathFiles");
        runFileList(2);
    }

    private void refreshLockVideoFiles() {
        LogUtils.v("NvtRemoteFileView", "refreshLockVideoPathFiles");
        runFileList(3);
    }

    /**
     * Clears every item's selected flag before turning on the selectable adapter, so no earlier
     * ticks show up when check boxes appear.
     */
    public void enterSelectMode() {
        mSelectMode = true;
        mSelectedItems.clear();

        Iterator<FileItem> it = items.iterator();
        while (it.hasNext()) {
            FileItem fileinfo = it.next();
            fileinfo.selected = false;
        }
        adapter.setSelectable(true);
    }

    /**
     * Same reset as enterSelectMode but with selection off, and it also tells the callback that
     * the selection was cleared.
     */
    public void exitSelectMode() {
        mSelectMode = false;
        mSelectedItems.clear();

        Iterator<FileItem> it = items.iterator();
        while (it.hasNext()) {
            FileItem fileinfo = it.next();
            fileinfo.selected = false;
        }

        adapter.setSelectable(false);
        if (selectionCallback != null) {
            selectionCallback.onSelectionCleared();
        }
    }

    /**
     * Does nothing on an empty list, and no callback fires. The contains check keeps
     * mSelectedItems free of duplicates when select-all is pressed twice.
     */
    public void selectAll(boolean isChecked) {
        if (items.size() < 1) {
            return;
        }

        if (isChecked) {
            Iterator it = items.iterator();
            while (it.hasNext()) {
                FileItem fileinfo = (FileItem) it.next();
                fileinfo.selected = true;
                adapter.notifyDataSetChanged();
                if (!mSelectedItems.contains(fileinfo)) {
                    mSelectedItems.add(fileinfo);
                }
            }

            notifySelectAll(true);
        } else {
            Iterator it = items.iterator();
            while (it.hasNext()) {
                FileItem fileinfo = (FileItem) it.next();
                fileinfo.selected = false;
                adapter.notifyDataSetChanged();
            }

            mSelectedItems.clear();
            notifySelectAll(false);
        }
    }

    /**
     * The download runs before mSelectedItems is cleared, because downloadFiles iterates that same
     * list. Select mode is left whether or not anything was selected.
     */
    public void downloadSelected() {
        if (mSelectedItems.size() < 1) {
            Toast.makeText(this.getContext(), "未选中任何文件", Toast.LENGTH_SHORT).show();
        } else {
            downloadFiles(mSelectedItems);
        }
        mSelectMode = false;
        mSelectedItems.clear();
        Iterator<FileItem> it = items.iterator();
        while(it.hasNext()){
            FileItem fileinfo = it.next();
            fileinfo.selected = false;
        }
        adapter.setSelectable(false);
        if (selectionCallback != null) {
            selectionCallback.onSelectionCleared();
        }
    }

    /**
     * As in downloadSelected, deletion reads mSelectedItems before it is cleared, and select mode
     * ends even when the toast reports an empty selection.
     */
    public void deleteSelected() {
        if (mSelectedItems.size() < 1) {
            Toast.makeText(this.getContext(), "未选中任何文件", Toast.LENGTH_SHORT).show();
        } else {
            deleteFiles(mSelectedItems);
        }
        mSelectMode = false;
        mSelectedItems.clear();
        Iterator<FileItem> it = items.iterator();
        while(it.hasNext()){
            FileItem fileinfo = it.next();
            fileinfo.selected = false;
        }
        adapter.setSelectable(false);
        if (selectionCallback != null) {
            selectionCallback.onSelectionCleared();
        }
    }

    /**
     * fileType 2 matches against the photo list, 3 against the event list and every other type
     * against the video list. Names are compared ignoring case, and every local entry with a matching
     * headline is deleted. The local list is re-read once, after all deletions.
     */
    private void deleteFiles(List<FileItem> deleteFiles) {
        boolean isPic = false;
        if (2 == fileType) {
            isPic = true;
        }

        ArrayList<MediaItem> mLocalFile = null;
        if (isPic) {
            mLocalFile = LocalFileManager.getInstance().getPhotoList();
        } else if (3 == fileType) {
            mLocalFile = LocalFileManager.getInstance().getEventList();
        } else {
            mLocalFile = LocalFileManager.getInstance().getVideoList();
        }

        // Both sizes are read once before the loops. The local list is not re-fetched between
        // deletions.
        int fileSize = mLocalFile.size();
        int deleteFilesSize = deleteFiles.size();
        for (int i = 0; i < deleteFilesSize; i++) {
            String deleteFileName = deleteFiles.get(i).name;
            for (int j = 0; j < fileSize; j++) {
                if (deleteFileName.equalsIgnoreCase(mLocalFile.get(j).getHeadline())) {
                    LocalFileManager.getInstance().deleteFile(mLocalFile.get(j).getFilePath());
                    // Removes the selected FileItem itself from the grid list. A second matching
                    // local entry for the same name deletes that file too, but finds nothing more
                    // to remove here.
                    items.remove(deleteFiles.get(i));
                    adapter.notifyDataSetChanged();
                }
            }
        }
        LocalFileManager.getInstance().refreshFileList();
    }

    /**
     * Posts both messages to the handler instead of changing the list directly. removeMessages
     * drops any not-yet-handled message of the same kind, so on rapid tab switches only the latest
     * scan reaches the grid. If LocalFileManager has no instance, only SCAN_START is posted, and
     * the grid stays empty with the loading text.
     */
    private void runFileList(int type) {
        LogUtils.v("NvtRemoteFileView", "runFileList");
        // Set before the messages are handled, so SCAN_START and SCAN_FINISHED read the new tab's
        // type.
        fileType = type;

        handler.removeMessages(SCAN_START);
        handler.sendEmptyMessage(SCAN_START);

        if (null != LocalFileManager.getInstance()) {
            // This local list shadows the items field. It is only handed over through the
            // SCAN_FINISHED message.
            List<FileItem> items = buildFileList(type);

            // 排序操作;
            Collections.sort(items, FileSorter.getComparator(3));
            FileSorter.sortList(items);
            handler.removeMessages(SCAN_FINISHED);
            Message msg = handler.obtainMessage(SCAN_FINISHED, items);
            handler.sendMessage(msg);
        }
    }

    /**
     * Type 1 reads the video list, 2 the photo list and 3 the event list. Any other code, or an
     * empty source list, yields an empty result.
     */
    private List<FileItem> buildFileList(int type) {
        List<FileItem> res = new ArrayList<>();

        ArrayList<MediaItem> localFiles = null;
        if (1 == type) {
            localFiles = LocalFileManager.getInstance().getVideoList();
        } else if (2 == type){
            localFiles = LocalFileManager.getInstance().getPhotoList();
        }else if (3 == type) {
            localFiles = LocalFileManager.getInstance().getEventList();
        }

        if (null != localFiles && localFiles.size() >= 1) {
            ArrayList<MediaItem> mediaItems = localFiles;
            for (MediaItem mediaItem : mediaItems) {
                String createTime = mediaItem.getTime();
                String mediaPath = mediaItem.getName();
                String headline = mediaItem.getHeadline();

                FileItem fileinfo = new FileItem();
                long datetime = 0;
                // Item type 1 is given only to entries built for tab type 1, and every other entry
                // gets 2. ItemClickListener uses this value to pick which activity opens the item.
                int file_type = 2;
                if (1 == type) {
                    file_type = 1;
                }

                // Falls back to 0 when the time string cannot be parsed, so such items sort as the
                // oldest time value.
                datetime = parseTimestamp(createTime);
                fileinfo.type = file_type;
                fileinfo.time = (datetime);
                fileinfo.name = (headline);
                // The lock list gets its own path prefix. Download-task lookups in
                // SCAN_FINISHED use the local download path, not this prefix.
                if (3 == type) {
                    fileinfo.path = "/nvt/lock/";
                } else {
                    fileinfo.path = "/nvt/";
                }

                // url and sourceUrl both come from the media item's name; sourceUrl is what
                // downloadFile passes to the DownloadTask.
                fileinfo.url = mediaPath;
                fileinfo.sourceUrl = mediaPath;
                fileinfo.size = mediaItem.getSize();
                fileinfo.thumbUrl = mediaItem.getFolder();
                fileinfo.remote = true;
                res.add(fileinfo);
            }
        }

        return res;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Each radio id maps to one tab code through its refresh method: capture_img to 1,
        // capture_video to 2 and lock to 3.
        if (id == R.id.remote_file_capture_img) {
            refreshCaptureImgFiles();
        } else if (id == R.id.remote_file_capture_video) {
            refreshCaptureVideoFiles();
        } else if (id == R.id.remote_file_lock) {
            refreshLockVideoFiles();
        }
    }

    /**
     * Message codes for the handler below. runFileList posts SCAN_START and SCAN_FINISHED.
     */
    private final int SCAN_START = 999;
    private final int SCAN_FINISHED = 998;
    private final int NO_ANYFILE = 1000;
    private final int DOWNLOAD_FILE = 1001;
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Clears downloadTasks along with the list. Listener callbacks for tasks that are
                // not reattached later find no item and change nothing.
                case SCAN_START: {
                    showLoading(1 == fileType);
                    items.clear();
                    downloadTasks.clear();
                    adapter.notifyDataSetChanged();
                    break;
                }
                // Replaces the whole list, so selection is reset here. Items whose local download
                // path (the fileType directory + "/" + name, as in downloadFile) matches a running
                // task are reattached to it, and they keep showing that task's progress.
                case SCAN_FINISHED: {
                    items.clear();
                    downloadTasks.clear();

                    List<FileItem> rearfolder = (List<FileItem>) msg.obj;
                    // The empty text is chosen from the new list's size. Tab 1 uses the image view
                    // and the other tabs use the video view.
                    updateNoFileView(rearfolder.size() < 1, 1 == fileType);
                    items.addAll(rearfolder);

                    LogUtils.i("NvtRemoteFileView", "mHandler:SCAN_FINISHED");
                    LogUtils.i("NvtRemoteFileView", "==========================");
                    for (FileItem info : items) {
                        LogUtils.i("NvtRemoteFileView", "" + info.name);
                        info.downloading = false;
                        info.progress = 0;
                        // This path must be built the same way as in downloadFile, or running
                        // tasks will not be found again after a rescan.
                        String fullPath = getLocalDir() + "/" + info.name;
                        DownloadTask task = DownloadManager.getInstance().findTask(fullPath);
                        if (task != null) {
                            task.setListener(downloadListener);
                            downloadTasks.put(task, info);
                            info.downloading = true;
                            info.progress = task.getProgress();
                        }
                    }
                    LogUtils.i("NvtRemoteFileView", "==========================");
                    adapter.notifyDataSetChanged();

                    mSelectMode = false;
                    mSelectedItems.clear();

                    Iterator<FileItem> it = items.iterator();
                    while(it.hasNext()){
                        FileItem fileinfo = it.next();
                        fileinfo.selected = false;
                    }

                    adapter.setSelectable(false);
                    notifySelectionCleared();
                    break;
                }
                case NO_ANYFILE: {
                    // Reshows or hides the empty text for the current list and tab without
                    // rescanning.
                    updateNoFileView(items.size() < 1, 1 == fileType);
                    break;
                }
                case DOWNLOAD_FILE: {
                    // Runs the same non-directory download loop as downloadSelected, for a list
                    // carried in the message.
                    List<FileItem> files = (List<FileItem>) msg.obj;
                    downloadFiles(files);
                    break;
                }
            }
        }
    };

    /**
     * Reuses the empty-text view of the current kind to show loading text and hides the other one.
     */
    private void showLoading(boolean isImage) {
        if (isImage) {
            noFileImgView.setText(getResources().getString(R.string.data_loading));
            noFileVideoView.setVisibility(GONE);
            noFileImgView.setVisibility(VISIBLE);
        } else {
            noFileVideoView.setText(getResources().getString(R.string.data_loading));
            noFileImgView.setVisibility(GONE);
            noFileVideoView.setVisibility(VISIBLE);
        }
    }

    /**
     * At most one of the two text views is visible at a time. When there are files, both are
     * hidden.
     */
    private void updateNoFileView(boolean isShow, boolean isImg) {
        LogUtils.v("NvtRemoteFileView", "updateNoFile");
        LogUtils.v("NvtRemoteFileView", "isShow:" + isShow);
        LogUtils.v("NvtRemoteFileView", "isImg:" + isImg);
        if (isShow) {
            if (isImg) {
                noFileImgView.setVisibility(VISIBLE);
                noFileImgView.setText(getResources().getString(R.string.no_files_img));
                noFileVideoView.setVisibility(GONE);
            } else {
                noFileImgView.setVisibility(GONE);
                noFileVideoView.setVisibility(VISIBLE);
                noFileVideoView.setText(getResources().getString(R.string.no_files_video));
            }
        } else {
            noFileImgView.setVisibility(GONE);
            noFileVideoView.setVisibility(GONE);
        }
    }

    /**
     * Directory entries are skipped. Each file gets its own task through downloadFile.
     */
    private void downloadFiles(List<FileItem> files) {
        Iterator<FileItem> it = files.iterator();
        while (it.hasNext()) {
            FileItem fileInfo = it.next();
            if (!fileInfo.dir) {
                downloadFile(fileInfo);
            }
        }
    }

    /** The download directory of the current tab: any unknown type goes to baseDir. */
    private String getLocalDir() {
        if (1 == fileType) {
            return AppDirectories.captureDir;
        } else if (3 == fileType) {
            return AppDirectories.lockDir;
        }
        return AppDirectories.baseDir;
    }

    /**
     * Any existing task for the same local path is removed and its item reset first, so a file is
     * never fetched by two tasks at once. The new task is mapped to fileInfo before it is added to
     * the manager, so the first listener callback can already find the item.
     */
    public void downloadFile(FileItem fileInfo) {
        if (!fileInfo.dir) {
            // Rejects names that would leave the download directory or be empty, as
            // isPlainFileName checks below.
            if (!isPlainFileName(fileInfo.name)) {
                LogUtils.i("NvtRemoteFileView", "downloadFile: invalid file name " + fileInfo.name);
                return;
            }
            String fullPath = getLocalDir() + "/" + fileInfo.name;
            DownloadTask task = DownloadManager.getInstance().findTask(fullPath);
            if (task != null) {
                DownloadManager.getInstance().removeTask(task);
                FileItem info = downloadTasks.get(task);
                if (info != null) {
                    info.downloading = false;
                    info.progress = 0;
                    adapter.notifyDataSetChanged();
                }
            }

            task = new DownloadTask(fullPath, downloadListener, fileInfo.sourceUrl);
            downloadTasks.put(task, fileInfo);
            fileInfo.downloading = true;
            fileInfo.progress = task.getProgress();
            DownloadManager.getInstance().addTask(task);
        }
    }

    /**
     * A name passes only if it has no path part. For example, "clip.mp4" passes, while
     * "sub/clip.mp4" fails because File.getName returns "clip.mp4", which differs from the input.
     * ".", ".." and empty names are rejected explicitly.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * Each callback posts its work to the handler, so downloadTasks, items and the adapter are
     * only touched on the handler's thread, whichever thread the download manager reports from.
     */
    private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public void onStart(final DownloadTask task) {
            LogUtils.i("NvtRemoteFileView", "onDownloadStart()");
            NvtRemoteFileView.this.handler.post(() -> markDownloading(task));
        }

        private void markDownloading(DownloadTask task) {
            FileItem info = downloadTasks.get(task);
            if (info != null) {
                info.downloading = true;
                info.progress = task.getProgress();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinish(final DownloadTask task, final boolean success) {
            LogUtils.i("NvtRemoteFileView", "onDownloadEnd:succeed = " + success);
            NvtRemoteFileView.this.handler.post(() -> finishDownload(success, task));
        }

        // On success the task's map entry stays, but its item's downloading flag is now false. The
        // success toast shows only once no mapped item is still downloading. For example, with
        // tasks A and B running, A finishing shows nothing and B finishing shows the toast.
        private void finishDownload(boolean success, DownloadTask task) {
            if (success) {
                FileItem info = downloadTasks.get(task);
                if (info != null) {
                    info.downloading = false;
                    info.progress = 0;
                    adapter.notifyDataSetChanged();
                    FileUtils.scanFile(task.getFilePath());
                }

                DownloadManager.getInstance().removeTask(task);
                FileListManager.getInstance().refreshDownloading();
                boolean allOver = true;
                Iterator<FileItem> it = downloadTasks.values().iterator();
                while (it.hasNext()) {
                    info = it.next();
                    if (info.downloading) {
                        allOver = false;
                    }
                }
                if (allOver) {
                    Toast.makeText(getContext(), R.string.tip_download_success, Toast.LENGTH_LONG).show();
                }
            } else {
                // On failure the entry is dropped from the map, and a failure toast shows for each
                // failed task.
                FileItem info = downloadTasks.get(task);
                if (info != null) {
                    info.downloading = false;
                    info.progress = 0;
                    adapter.notifyDataSetChanged();
                    downloadTasks.remove(task);
                }

                DownloadManager.getInstance().removeTask(task);
                Toast.makeText(getContext(), R.string.tip_download_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(DownloadTask task) {
        }

        @Override
        public void onProgress(final DownloadTask task, final int progress) {
            LogUtils.i("NvtRemoteFileView", "onDownloadProgress:progress = " + progress);
            NvtRemoteFileView.this.handler.post(() -> updateProgress(task, progress));
        }

        // Also sets downloading to true, so a progress event marks an item busy even if onStart
        // was never seen for it.
        private void updateProgress(DownloadTask task, int progress) {
            FileItem info = downloadTasks.get(task);
            if (info != null) {
                info.downloading = true;
                info.progress = progress;
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Outside select mode a tap opens the item. In select mode the tap toggles the item and
     * reports whether every item is now selected.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guards against a position that no longer fits the list after a rescan cleared or
            // replaced it.
            if (position < 0 || position >= items.size()) {
                return;
            }

            FileItem fileinfo = items.get(position);

            if (!mSelectMode) {
                if (!fileinfo.dir) {
                    // Item type 1 opens PhotoBrowActivity with the item's url and time text. Item
                    // type 2 first reports a playback event and then opens UrlVideoBrowActivity
                    // with url type 0.
                    if (fileinfo.type == 1) {
                        // 跳转查看图片
                        Intent mintent = new Intent(getContext(), PhotoBrowActivity.class);
                        mintent.putExtra("push_img_url", fileinfo.url);
                        mintent.putExtra("push_img_time", fileinfo.timeText);
                        mintent.putExtra("push_img_position", "");
                        getContext().startActivity(mintent);
                    } else if (fileinfo.type == 2) {

                        // 跳转查看视频
                        UploadMPaaSManager.getInstance().reportDvrPlayBackVideoEvent("NVT","WiFi","无法统计");
                        Intent mintent = new Intent(getContext(), UrlVideoBrowActivity.class);
                        mintent.putExtra(UrlVideoBrowActivity.EXTRA_VIDEO_URL, fileinfo.url);
                        mintent.putExtra(UrlVideoBrowActivity.EXTRA_URL_TYPE, 0);
                        getContext().startActivity(mintent);
                    }
                }
            } else {
                // A ".." entry can never be selected.
                if(fileinfo.name.equals("..")){
                    return;
                }

                if (mSelectedItems.contains(fileinfo)) {
                    fileinfo.selected = false;
                    mSelectedItems.remove(fileinfo);
                    adapter.notifyDataSetChanged();
                } else {
                    fileinfo.selected = true;
                    mSelectedItems.add(fileinfo);
                    adapter.notifyDataSetChanged();
                }

                boolean isSelectAll = false;
                // Select-all is reported as true only when the counts match, for example 5
                // selected of 5 items. Unselecting one makes it false again.
                if (items.size() == mSelectedItems.size()) {
                    isSelectAll = true;
                }
                notifySelectAll(isSelectAll);
            }

        }
    }

    private class ItemSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * A long press toggles select mode. Entering select mode also selects the pressed item.
     * Returning true consumes the long press, so no click follows it.
     */
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
            if (position >= 0 && position < items.size()) {
                FileItem info = items.get(position);

                if (mSelectMode) {
                    mSelectMode = false;
                    mSelectedItems.clear();

                    Iterator<FileItem> it = items.iterator();
                    while (it.hasNext()) {
                        FileItem fileinfo = it.next();
                        fileinfo.selected = false;
                    }

                    adapter.setSelectable(false);
                    notifySelectionCleared();
                } else {
                    mSelectMode = true;
                    mSelectedItems.clear();

                    Iterator<FileItem> it = items.iterator();
                    while (it.hasNext()) {
                        FileItem fileinfo = it.next();
                        fileinfo.selected = false;
                    }

                    adapter.setSelectable(true);
                    info.selected = true;
                    mSelectedItems.add(info);
                    adapter.notifyDataSetChanged();
                    notifySelectionStarted();
                }
            }

            return true;
        }
    }

    /**
     * Returns true when it consumed the back press by leaving select mode. Unlike exitSelectMode,
     * it does not call the selection callback.
     */
    public boolean onBackPressed() {
        LogUtils.i("NvtRemoteFileView", "onBackPressed()");
        if (mSelectMode) {
            mSelectMode = false;
            mSelectedItems.clear();
            Iterator<FileItem> it = items.iterator();
            while(it.hasNext()) {
                FileItem info = it.next();
                info.selected = false;
            }
            adapter.setSelectable(false);
            return true;
        }
        return false;
    }

    private SelectionCallback selectionCallback;
    public void setSelectionCallback(SelectionCallback callback) {
        selectionCallback = callback;
    }

    private void notifySelectionCleared() {
        if (selectionCallback != null) {
            selectionCallback.onSelectionCleared();
        }
    }
    private void notifySelectionStarted() {
        if (selectionCallback != null) {
            selectionCallback.onSelectionStarted();
        }
    }
    private void notifySelectAll(boolean isAll) {
        if (selectionCallback != null) {
            selectionCallback.onSelectAll(isAll);
        }
    }
    /**
     * Lets the host update its own controls. onSelectionStarted fires on a long press into select
     * mode, onSelectionCleared when the selection is dropped, and onSelectAll whenever the
     * all-selected state is reported.
     */
    public interface SelectionCallback {
        void onSelectAll(boolean isAll);
        void onSelectionCleared();
        void onSelectionStarted();
    }

    /**
     * Removes every non-digit and requires exactly 14 digits, read as year, month, day, hour,
     * minute and second in the device's default time zone. Any other digit count, or a parse
     * failure, returns 0.
     */
    private long parseTimestamp(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return 0L;
        }
        try {
            String digits = timestamp.replaceAll("[^0-9]", "");
            if (digits.length() != 14) {
                return 0L;
            }
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = fmt.parse(digits);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Rescans the current tab. The scan's selection reset and download reattachment happen again.
     */
    public void refresh() {
        runFileList(fileType);
    }
}
