/*
 * A grid of remote media files in four tabs (captured photos, captured videos, loop videos, locked
 * videos), with browsing, multi-selection and download. Switching tabs or pulling to refresh asks
 * for a list: RemoteMediaListManager supplies most lists, and RemoteApiManager is queried in
 * two-hour windows for loop videos. Change callbacks from the manager go to refreshFileList, which
 * sorts the list and posts it to mHandler on the main thread, where fileList, the adapter and the
 * download bookkeeping are rebuilt. Downloads run through the shared DownloadManager, and its
 * listener posts every update to mHandler as well. onBackPressed4 removes the manager registration
 * that initViews adds.
 */
package com.branefen.aicar.ui.fragment.hc.live;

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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.RemoteMediaListManager;
import com.branefen.aicar.live.AppLogger;
import com.branefen.aicar.ui.activity.brow.PhotoBrowActivity;
import com.branefen.aicar.ui.activity.brow.UrlVideoBrowActivity;
import com.branefen.aicar.ui.fragment.hc.HCVideoPlayerActivity;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.FileUtils;
import com.branefen.commonres.util.OverdueStateCallback;
import com.branefen.commonres.widget.PullToRefreshView;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.inface.dvr4G.OnRemoteFileList2Change;
import com.branefen.libaccount.http.inface.dvr4G.RemoteLookBackListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteLookBackVideoUrlCallBack;
import com.branefen.aicar.ui.fragment.hc.FileGridAdapter;
import com.branefen.libnet.file.manager.DownloadManager;
import com.branefen.libnet.file.sort.FileSorter;
import com.branefen.libnet.file.task.DownloadTask;
import com.branefen.libnet.file.worker.AppDirectories;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HCRemoteFileListView extends RelativeLayout implements RadioGroup.OnCheckedChangeListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, OnRemoteFileList2Change, RemoteLookBackListCallBack, RemoteLookBackVideoUrlCallBack {

    /**
     * Static so that other code can set it. When true, the next paging call of requestLookBackList
     * continues from the older window edge kept in date instead of rewinding to date_temp. Each
     * call to requestLookBackList clears it.
     */
    public static boolean loopTimeReset;

    private TextView noFileImageView, noFileVideoView;
    private PullToRefreshView refreshView;
    private ProgressBar loadingProgress;
    private RadioButton captureImgTab, captureVideoTab, loopTab, lockTab;
    private int cameraId;
    private boolean pickMode = false;
    private String beginTime, endTime;
    private OverdueStateCallback pickConfig;

    /**
     * initViews hands this same list instance to FileGridAdapter and the field is never
     * reassigned, so every update changes it in place and then refreshes the adapter.
     */
    private List<FileItem> fileList = new ArrayList<FileItem>();
    /**
     * Items the user has marked in selection mode. Each one also has its selected flag set, and
     * the code clears the list and the flags together.
     */
    private List<FileItem> seletedFiles = new ArrayList<FileItem>();
    private FileGridAdapter fileAdapter;

    /**
     * Maps each live task to the item shown for it, because the listener callbacks receive only
     * the task. Successful tasks stay here with downloading set to false, while failed and
     * replaced tasks are removed.
     */
    private Map<DownloadTask, FileItem> downloadingItems = new HashMap<>();
    /**
     * Items in the order their downloads were started. onStart compares its item with the head of
     * this list, and both finished and failed items are removed from it.
     */
    private List<FileItem> downloadingList = new ArrayList<>();
    private DownloadActionListener actionListener;


    /**
     * date and date_temp hold the edges of the loop-video windows used by requestLookBackList; the
     * trace there shows how they move.
     */
    private Date date;
    private Date date_temp;
    // 1: loop videos, 2: locked videos, 3: captured photos, 4: captured videos
    private int fileType;
    private boolean isMultiSelected = false;
    /**
     * Index of the checked tab: 0 photos, 1 captured videos, 2 loop videos, 3 locked videos. It is
     * -1 before the first tab is checked and when an unknown id arrives.
     */
    private int tabIndex = -1;

    private FileSelectionListener selectionListener;

    /**
     * True while a loop-video request cycle is running. While false, requestLookBackList clears
     * the cached loop list and asks for the newest two-hour window; while true, it pages to an
     * older window. It is cleared by a tab switch, a pull-down, a tap on the empty view, the 15
     * second timeout when the list is still empty, and onRemoteFileList2NoChange.
     */
    private boolean loopReq = false;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every task this view creates or re-adopts. Each callback posts its work to
     * mHandler, so item fields and the adapter are touched only on the main thread, whatever
     * thread DownloadManager reports from.
     */
    private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public void onStart(final DownloadTask task) {
            LogUtils.i(new Object[]{"RemoteFileActivity","onDownloadStart()"});
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FileItem item = downloadingItems.get(task);
                    // Tells the action listener when the item at the head of downloadingList
                    // starts. actionListener is used here and in onFinish without a null check, so
                    // setActionListener must run before any download begins.
                    if (downloadingList.indexOf(item) == 0) {
                        actionListener.onDownloadingChanged(false);
                    }
                    if (item != null) {
                        item.downloading = true;
                        item.progress = task.getProgress();
                        fileAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onFinish(final DownloadTask task, boolean result) {
            final boolean success = result;
            LogUtils.i(new Object[]{"RemoteFileActivity","onDownloadEnd:succeed = " + success});
            mHandler.post(new Runnable() {
                public void run() {
                    if (success) {
                        // On success the item stays in downloadingItems with downloading set to
                        // false, so the loop below sees only tasks still running. Example: with
                        // three files queued, the first two successes find the third still
                        // downloading and show no toast; the third success finds none running and
                        // shows the toast.
                        FileItem item = downloadingItems.get(task);
                        downloadingList.remove(item);
                        actionListener.onDownloadCompleted(true);

                        if (item != null) {
                            item.downloading = false;
                            item.progress = 0;
                            fileAdapter.notifyDataSetChanged();
                            FileUtils.scanFile(task.getFilePath());
                        }
                        // Removing the finished task from the shared manager keeps findTask from
                        // returning it when message 998 rebuilds the download tracking after a
                        // reload.
                        DownloadManager.getInstance().removeTask(task);

                        boolean isAllComplete = true;
                        for (FileItem i : downloadingItems.values()) {
                            if (i.downloading) {
                                isAllComplete = false;
                            }
                        }
                        if (isAllComplete) {
                            Toast.makeText(getContext(), R.string.tip_download_success, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Unlike a success, a failed task is dropped from both collections, and
                        // its row goes back to the idle state.
                        FileItem item = downloadingItems.get(task);
                        if (item != null) {
                            item.downloading = false;
                            item.progress = 0;
                            fileAdapter.notifyDataSetChanged();
                            downloadingItems.remove(task);
                            downloadingList.remove(item);
                        }
                        DownloadManager.getInstance().removeTask(task);
                        Toast.makeText(getContext(), R.string.tip_download_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onError(DownloadTask task) {
        }

        @Override
        public void onProgress(final DownloadTask task, final int progress) {
            LogUtils.i(new Object[]{"RemoteFileActivity","onDownloadProgress:progress = " + progress});
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If no item maps to the task, for example after a reload that dropped it, the
                    // progress event is ignored.
                    FileItem item = downloadingItems.get(task);
                    if (item != null) {
                        item.downloading = true;
                        item.progress = progress;
                        fileAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };
    /**
     * Main-thread handler that puts list updates in order. 999 shows the loading state and empties
     * the grid; 998 installs a new list; 1000 rechecks the empty view for an unchanged list; 1002
     * is the loop-request timeout armed by requestLookBackList. Senders remove pending messages
     * with the same code first, so only the latest one runs.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // file list loaded
                case 998: {
                    // Download tracking is rebuilt below from DownloadManager's tasks, so links
                    // from the previous list are dropped first.
                    fileList.clear();
                    downloadingItems.clear();
                    downloadingList.clear();
                    List<FileItem> list;
                    // The message object is the list handed to refreshFileList, usually one of
                    // RemoteMediaListManager's lists. Its items are added to fileList by
                    // reference.
                    list = (List) msg.obj;
                    // Only the photo tab (fileType 3) uses the image empty view; every other tab
                    // uses the video one.
                    updateNoFileView(list.size() < 1, 3 == fileType);
                    if (1 == fileType) {
                        // A loop list has arrived, so the pending 15 second timeout must not clear
                        // loopReq.
                        mHandler.removeMessages(1002);
                    }
                    fileList.addAll(list);
                    isMultiSelected = false;
                    seletedFiles.clear();
                    LogUtils.i(new Object[]{"RemoteFileActivity","mHandler:SCAN_FINISHED"});
                    LogUtils.i(new Object[]{"RemoteFileActivity","=========================="});
                    LogUtils.i(new Object[]{"RemoteFileActivity","mFileList size =" + fileList.size()});
                    // Every item is reset, then matched by the save path that downloadFile gives its
                    // task against tasks DownloadManager still holds. A match gets this view's listener
                    // again and is re-tracked, so progress survives a reload.
                    for (FileItem item : fileList) {
                        item.selected = false;
                        item.downloading = false;
                        item.progress = 0;

                        // This path must be built exactly as downloadFile builds it, using
                        // getSaveDir for the current fileType, or running tasks would not be
                        // found.
                        String path = getSaveDir() + "/" + item.name;
                        DownloadTask task = DownloadManager.getInstance().findTask(path);
                        if (task != null) {
                            task.setListener(downloadListener);
                            downloadingItems.put(task, item);
                            downloadingList.add(item);
                            item.downloading = true;
                            item.progress = task.getProgress();
                        }
                    }
                    LogUtils.i(new Object[]{"RemoteFileActivity","=========================="});

                    fileAdapter.setSelectMode(false);

                    notifySelectionCleared();
                    break;
                }

                // list unchanged
                case 1000:
                    // Rechecks the empty view against the current fileList. An unchanged but empty
                    // list therefore replaces the loading text with the reload prompt.
                    updateNoFileView(fileList.size() < 1, 3 == fileType);
                    break;

                // list is being loaded
                case 999:
                    setLoadingState(3 == fileType);
                    fileList.clear();
                    downloadingItems.clear();
                    downloadingList.clear();
                    // Clearing fileList alone would leave the grid showing stale rows until the
                    // adapter is notified.
                    fileAdapter.notifyDataSetChanged();
                    break;
                // loop video request timed out
                case 1002:
                    //列表仍为空时允许重新请求
                    if (fileList.size() == 0) {
                        // With loopReq false, the next request from a pull, a tap or a tab switch
                        // starts again at the newest window instead of paging older.
                        loopReq = false;
                    }
                    break;


                default:
                    break;
            }
        }
    };
    /**
     * Each constructor builds the view through initViews, which also opens the photo tab.
     */
    public HCRemoteFileListView(Context context) {
        super(context);
        initViews();
    }

    public HCRemoteFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HCRemoteFileListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setActionListener(DownloadActionListener _actionListener) {
        this.actionListener = _actionListener;
    }

    /**
     * Disabling the tabs also blocks normal item taps, because ItemClickListener returns early
     * when both the loop tab and the photo tab are disabled.
     */
    public void setRadioEnable(Boolean isEnable){
        captureImgTab.setEnabled(isEnable);
        captureVideoTab.setEnabled(isEnable);
        loopTab.setEnabled(isEnable);
        lockTab.setEnabled(isEnable);
    }

    protected void initViews() {
        // Inflates the layout into this view itself, so the views found below are its children.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_remote_file, this);

        noFileImageView = (TextView) findViewById(R.id.remote_no_file_img);
        noFileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image empty view reloads only while the photo tab is active.
                if(tabIndex ==0){
                    HCRemoteFileListView.this.noFileImageView.setText(getResources().getString(R.string.data_loading));
                    RemoteMediaListManager.getInstance().refreshPhotos();
                }
            }
        });
        noFileVideoView = (TextView) findViewById(R.id.remote_no_file_video);

        noFileVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HCRemoteFileListView.this.noFileVideoView.setText(getResources().getString(R.string.data_loading));

                // Reloads the list for the active tab. Clearing loopReq for the loop tab makes
                // requestLookBackList clear the cached loop list and ask for the newest window.
                switch (tabIndex){
                    case 1:
                        RemoteMediaListManager.getInstance().refreshVideos();
                        break;
                    case 2:
                        loopReq = false;
                        requestLookBackList();
                        break;
                    case 3:
                        RemoteMediaListManager.getInstance().refreshLocked();
                        break;



                }
            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.files_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        captureImgTab = (RadioButton) findViewById(R.id.remote_file_capture_img);
        captureVideoTab = (RadioButton) findViewById(R.id.remote_file_capture_video);
        loopTab = (RadioButton) findViewById(R.id.remote_file_loop);
        lockTab = (RadioButton) findViewById(R.id.remote_file_lock);
        StickyGridHeadersGridView gridview = (StickyGridHeadersGridView) findViewById(R.id.remote_file_gridview);

        gridview.setOnItemClickListener(new ItemClickListener());
        gridview.setOnItemSelectedListener(new ItemSelectedListener());
        gridview.setOnItemLongClickListener(new ItemLongClickListener());

        fileAdapter = new FileGridAdapter(getContext(), fileList, true);
        gridview.setAdapter(fileAdapter);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.remote_file_fragmen_tab);
        radioGroup.setOnCheckedChangeListener(this);

        loadingProgress = (ProgressBar) findViewById(R.id.remote_file_progressbar);

        // Checking the photo tab fires onCheckedChanged through the group listener set above, so a
        // new view at once shows cached photos or starts loading them. The listener must be
        // registered before this call.
        checkDefaultTab();
        // Registers for list change callbacks; onBackPressed4 removes the registration.
        RemoteMediaListManager.getInstance().addListener(this);
        // Leaves the loop tab set to start at the newest window when it is first opened.
        loopReq = false;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // A pull-up loads older entries. The spinner is closed after a fixed 500 ms whether or not
        // the request has answered, and the results come later through onRemoteFileList2Change.
        loadOlderFiles();
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onFooterRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull-down reloads the newest entries, with the same fixed 500 ms spinner.
        loadNewerFiles();
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onHeaderRefreshComplete();
            }
        }, 500);
    }

    private void loadNewerFiles() {
        switch (tabIndex) {
            case 0:
                RemoteMediaListManager.getInstance().refreshPhotos();
                break;
            case 1:
                RemoteMediaListManager.getInstance().refreshVideos();
                break;
            case 2:
                // Loop tab: clearing loopReq restarts the request at the newest two-hour window.
                loopReq = false;
                requestLookBackList();
                break;
            case 3:
                RemoteMediaListManager.getInstance().refreshLocked();
                break;
        }
    }

    private void loadOlderFiles() {
        switch (tabIndex) {
            case 0:
                RemoteMediaListManager.getInstance().loadMorePhotos();
                break;
            case 1:
                RemoteMediaListManager.getInstance().loadMoreVideos();
                break;
            case 2:
                // Loop tab: loopReq is left as it is, so a running cycle pages to the next older
                // window. If the timeout or a no-change callback has cleared loopReq, this call
                // restarts at the newest window instead.
                requestLookBackList();
                break;
            case 3:
                RemoteMediaListManager.getInstance().loadMoreLocked();
                break;
        }
    }

    private void checkDefaultTab() {
        RadioButton captureImageTab = (RadioButton) findViewById(R.id.remote_file_capture_img);
        captureImageTab.setChecked(true);
    }

    /**
     * Starts selection mode with nothing selected. Unlike the long-press path, it does not notify
     * selectionListener.
     */
    public void enterSelectionMode() {
        isMultiSelected = true;
        seletedFiles.clear();
        for (FileItem item : fileList) {
            item.selected = false;
        }
        fileAdapter.setSelectMode(true);
    }

    /**
     * Ends selection mode, unmarks every item and tells selectionListener.
     */
    public void exitSelectionMode() {
        isMultiSelected = false;
        seletedFiles.clear();
        for (FileItem item : fileList) {
            item.selected = false;
        }
        fileAdapter.setSelectMode(false);
        if (selectionListener != null) {
            selectionListener.onSelectionExit();
        }
    }

    /**
     * Does nothing and sends no notification when the list is empty. Selecting all adds each item
     * only once, and either branch reports the new all-selected state.
     */
    public void selectAll(boolean selectAll) {
        if (fileList.size() < 1) {
            return;
        }
        if (selectAll) {
            for (FileItem item : fileList) {
                item.selected = true;
                fileAdapter.notifyDataSetChanged();
                if (!seletedFiles.contains(item)) {
                    seletedFiles.add(item);
                }
            }
            notifyAllSelectedChanged(true);
        } else {
            for (FileItem item : fileList) {
                item.selected = false;
                fileAdapter.notifyDataSetChanged();
            }
            seletedFiles.clear();
            notifyAllSelectedChanged(false);
        }

    }

    /**
     * Downloads only when both storage permissions are held. Otherwise it asks for them and does
     * not download, so the user has to tap download again.
     */
    public void onDownloadClicked(){
        if (hasStoragePermission()) {
            downloadSelectedFiles();
        } else {
            requestStoragePermission();
        }
    }



    /**
     * A null context counts as granted; otherwise both read and write permission are required.
     */
    private boolean hasStoragePermission() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        Permissions.requestStoragePermissions(getContext());
    }

    /**
     * downloadSelectedFiles skips loop videos (tab 2), and all other tabs go through
     * downloadFiles. In every case, including an empty selection, selection mode then ends and
     * selectionListener is told.
     */
    private void downloadSelectedFiles(){
        if (seletedFiles.size() < 1) {
            Toast.makeText(getContext(), "未选中任何文件", Toast.LENGTH_SHORT).show();
        } else {
            switch (tabIndex) {
                case 0:
                    downloadFiles(seletedFiles);
                    break;
                case 1:
                    downloadFiles(seletedFiles);
                    break;
                case 2:
                    // loop videos are not downloaded from here
                    break;
                case 3:
                    downloadFiles(seletedFiles);
                    break;
                default:
                    downloadFiles(seletedFiles);
                    break;
            }
        }
        isMultiSelected = false;
        seletedFiles.clear();
        for (FileItem item : fileList) {
            item.selected = false;
        }
        fileAdapter.setSelectMode(false);
        if (selectionListener != null) {
            selectionListener.onSelectionExit();
        }
    }

    /**
     * The toast is only a notice: the selection is cleared and the listener is told even when
     * nothing was selected.
     */
    public void clearSelection() {
        if (seletedFiles.size() < 1) {
            Toast.makeText(getContext(), "未选中任何文件", Toast.LENGTH_SHORT).show();

        }
        isMultiSelected = false;
        seletedFiles.clear();
        for (FileItem item : fileList) {
            item.selected = false;
        }
        fileAdapter.setSelectMode(false);
        if (selectionListener != null) {
            selectionListener.onSelectionExit();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        tabIndex = -1;
        if (checkedId == R.id.remote_file_lock) {
            tabIndex = 3;
            notifyFileTypeChanged(3);
            if (RemoteMediaListManager.getInstance().lockList.size() != 0) {
                refreshFileList(2, RemoteMediaListManager.getInstance().lockList);
            } else {
                fileType = 2;
                mHandler.removeMessages(999);
                mHandler.sendEmptyMessage(999);
                RemoteMediaListManager.getInstance().refreshLocked();
            }
        } else if (checkedId == R.id.remote_file_capture_img) {
            tabIndex = 0;
            notifyFileTypeChanged(0);
            if (RemoteMediaListManager.getInstance().photoList.size() != 0) {
                refreshFileList(3, RemoteMediaListManager.getInstance().photoList);
            } else {
                fileType = 3;
                mHandler.removeMessages(999);
                mHandler.sendEmptyMessage(999);
                RemoteMediaListManager.getInstance().refreshPhotos();
            }
        } else if (checkedId == R.id.remote_file_capture_video) {
            tabIndex = 1;
            notifyFileTypeChanged(1);
            if (RemoteMediaListManager.getInstance().videoList.size() != 0) {
                refreshFileList(4, RemoteMediaListManager.getInstance().videoList);
            } else {
                fileType = 4;
                mHandler.removeMessages(999);
                mHandler.sendEmptyMessage(999);
                RemoteMediaListManager.getInstance().refreshVideos();
            }
        } else if (checkedId == R.id.remote_file_loop) {
            tabIndex = 2;
            notifyFileTypeChanged(2);
            // The loop tab re-requests on every switch. Clearing loopReq makes requestLookBackList
            // clear lookBackList and query the newest window. Unless that request refills the list
            // first, refreshFileList then takes its empty branch, and because loopReq is now true,
            // the video empty view shows the loading text.
            loopReq = false;
            requestLookBackList();
            fileType = 1;
            mHandler.removeMessages(999);
            mHandler.sendEmptyMessage(999);
            refreshFileList(1, RemoteMediaListManager.getInstance().lookBackList);
        }
    }

    /**
     * Inverse of the tab-to-fileType mapping in onCheckedChanged. It returns -1 while fileType
     * still has its initial value 0.
     */
    public int getListFileType() {
        if (fileType == 3) {
            return 0;
        } else if (fileType == 4) {
            return 1;
        } else if (fileType == 1) {
            return 2;
        } else if (fileType == 2) {
            return 3;
        }
        return -1;
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
            // Positions outside fileList are ignored.
            if (pos < 0 || pos >= fileList.size()) {
                return;
            }

            final FileItem selectedFile = fileList.get(pos);
            if (!isMultiSelected) {
                // While setRadioEnable(false) has disabled both of these tabs, taps do not open
                // files.
                if (!loopTab.isEnabled() && !captureImgTab.isEnabled()) {
                    return;
                }
                if (!selectedFile.dir) {
                    // Items of type 1 open in the photo browser with their URL and begin time.
                    // Every other non-directory item plays as a video.
                    if(selectedFile.type==1) {
                        Intent intent = new Intent(HCRemoteFileListView.this.getContext(), PhotoBrowActivity.class);
                        intent.putExtra("push_img_url", selectedFile.url);
                        intent.putExtra("push_img_time", selectedFile.beginTime);
                        intent.putExtra("push_img_position", "");
                        HCRemoteFileListView.this.getContext().startActivity(intent);
                    }else {
                        UploadMPaaSManager.getInstance().reportDvrPlayBackVideoEvent(BindDevicesManager.getInstance().getCurrentDeviceTypeId(), "4G", "无法统计");
                        // Captured and locked videos open with the item's own URL, while loop
                        // videos first need a URL fetched.
                        if (tabIndex != 2) {
                            openVideo(selectedFile.url, 0);
                        } else {
                            // Loop video: the player opens first without a URL. The item's time
                            // range and camera are stored because onRemoteLoopFilePlay needs them
                            // when the URL arrives; a second tap before then overwrites them.
                            openVideo("", -1);
                            beginTime = selectedFile.beginTime;
                            endTime = selectedFile.endTime;
                            cameraId = selectedFile.cameraId;
                            RemoteApiManager.getInstance().getRemoteLookBackVideoUrl2("1", selectedFile.beginTime, selectedFile.endTime, String.valueOf(cameraId), HCRemoteFileListView.this);
                        }
                    }
                }
            } else {
                // The parent-directory entry cannot be selected.
                if (selectedFile.name.equals("..")) {
                    return;
                }
                if (seletedFiles.contains(selectedFile)) {
                    selectedFile.selected = false;
                    seletedFiles.remove(selectedFile);
                    fileAdapter.notifyDataSetChanged();
                } else {
                    selectedFile.selected = true;
                    seletedFiles.add(selectedFile);
                    fileAdapter.notifyDataSetChanged();
                }
                // Example: with 5 files and all 5 selected this reports true; deselecting one of
                // them reports false.
                notifyAllSelectedChanged(fileList.size() == seletedFiles.size());
            }
        }
    }

    /**
     * Shows the loading text in the photo empty view when isImgTab is true, otherwise in the video
     * empty view, and hides the other view.
     */
    private void setLoadingState(boolean isImgTab) {
        if (isImgTab) {
            noFileImageView.setText(getResources().getString(R.string.data_loading));
            noFileVideoView.setVisibility(View.GONE);
            noFileImageView.setVisibility(View.VISIBLE);
        } else {
            noFileVideoView.setText(getResources().getString(R.string.data_loading));
            noFileImageView.setVisibility(View.GONE);
            noFileVideoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isShow is true when the list is empty, and isImg is true for the photo tab. On the loop tab
     * with loopReq still true, the video view shows the loading text instead of the reload prompt,
     * because a request may still answer.
     */
    private void updateNoFileView(boolean isShow, boolean isImg) {
        LogUtils.v(new Object[]{"RemoteFileActivity","updateNoFile"});
        LogUtils.v(new Object[]{"RemoteFileActivity","isShow:" + isShow});
        LogUtils.v(new Object[]{"RemoteFileActivity","isImg:" + isImg});
        if (isShow) {
            if (isImg) {
                noFileImageView.setVisibility(View.VISIBLE);
                noFileImageView.setText(getResources().getString(R.string.no_files_img_reroad));
                noFileVideoView.setVisibility(View.GONE);
            } else {
                noFileImageView.setVisibility(View.GONE);
                noFileVideoView.setVisibility(View.VISIBLE);
                if ((fileType == 1) && (loopReq)) {
                    noFileVideoView.setText(getResources().getString(R.string.data_loading));
                } else {
                    noFileVideoView.setText(getResources().getString(R.string.no_files_video_reroad));
                }
            }
        } else {
            noFileImageView.setVisibility(View.GONE);
            noFileVideoView.setVisibility(View.GONE);
        }
    }

    private class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returns true in every case, consuming the press. Positions out of range and the loop
            // tab do nothing.
            if (position < 0 || position >= fileList.size()) {
                return true;
            }

            if(2 == tabIndex){
                return true;
            }

            FileItem selectedFile = fileList.get(position);
            // A long press toggles selection mode: inside it, the press clears and exits; outside
            // it, the press enters with the pressed item already selected.
            if (isMultiSelected) {
                isMultiSelected = false;
                seletedFiles.clear();
                for (FileItem item : fileList) {
                    item.selected = false;
                }
                fileAdapter.setSelectMode(false);
                notifySelectionCleared();
            } else {
                isMultiSelected = true;
                seletedFiles.clear();
                for (FileItem item : fileList) {
                    item.selected = false;
                }
                fileAdapter.setSelectMode(true);
                selectedFile.selected = true;
                seletedFiles.add(selectedFile);
                fileAdapter.notifyDataSetChanged();
                notifySelectionEntered();
            }
            return true;
        }
    }

    /**
     * Directory entries are skipped; every other item gets its own task.
     */
    private void downloadFiles(List<FileItem> fileItems) {

        for (FileItem item : fileItems) {
            if (item.dir) {
                continue;
            }
            downloadFile(item);

        }
    }

    /**
     * Photos and captured videos share captureDir, locked videos use lockDir, and loop videos or
     * any other type use baseDir. The result depends on fileType at the time of the call, which
     * message 998 also relies on.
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
        // The path is the save directory plus the item name, so two items with the same name in
        // one tab map to one path.
        String savePath = getSaveDir() + "/" + item.name;

        // Check for existing tasks
        LogUtils.d(new Object[]{"RemoteFileActivity","downloadFile,filePath=" + savePath});
        // A task already registered for the same path is removed from the manager and its row
        // reset. Tapping download twice therefore starts one fresh task rather than two tasks on
        // one path.
        DownloadTask pendingTask = DownloadManager.getInstance().findTask(savePath);
        if (pendingTask != null) {
            DownloadManager.getInstance().removeTask(pendingTask);
            FileItem pendingItem = downloadingItems.remove(pendingTask);
            if (pendingItem != null) {
                downloadingList.remove(pendingItem);
                pendingItem.downloading = false;
                pendingItem.progress = 0;
                fileAdapter.notifyDataSetChanged();
            }
        }

        // The task goes into both collections before addTask, so any callback, even an immediate
        // onStart, finds its item.
        DownloadTask task = new DownloadTask(savePath, downloadListener, item.url);
        downloadingItems.put(task, item);
        downloadingList.add(item);
        item.downloading = true;
        item.progress = task.getProgress();
        DownloadManager.getInstance().addTask(task);

    }

    /**
     * Type 1 (loop) with a null or empty list skips sorting and message 998 and shows the video
     * empty view directly. Other types with an empty list still go through 998, which clears the
     * grid. Sorting runs on the caller's thread and reorders the passed list in place, including
     * the manager's cached list.
     */
    private void refreshFileList(int type, List<FileItem> data) {
        LogUtils.v(new Object[]{"RemoteFileActivity","refreshRemoteFileList"});
        fileType = type;
        if ((type == 1) && ((null == data) || (0 == data.size()))) {
            // 空了
            updateNoFileView(true, false);
            return;
        }

        try {
            // Sort errors are only printed, and the list is then posted in whatever order it has.
            Collections.sort(data, FileSorter.getComparator(3));
            FileSorter.sortList(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the newest pending list is kept; an older queued 998 is dropped.
        mHandler.removeMessages(998);
        Message message = mHandler.obtainMessage(998, data);
        mHandler.sendMessage(message);

    }

    private void requestLookBackList() {
        // A new cycle arms the timeout, clears the cached loop list and asks for the range from
        // two hours ago to now. A running cycle asks for the two hours before its window edge.
        if (!loopReq) {
            loopReq = true;
            loopTimeReset = false;

            mHandler.removeMessages(1002);
            // If no loop list arrives within 15 seconds and the list is still empty, message 1002
            // clears loopReq.
            mHandler.sendEmptyMessageDelayed(1002, 1000 * 15);

            RemoteMediaListManager.getInstance().lookBackList.clear();
            date = get2HourBeforeNowTime2();
            date_temp = date;
            String beginTime = CommonUtils.formatDateTime(date);
            String endTime = CommonUtils.currentDateTime();
            LogUtils.v(new Object[]{"RemoteFileActivity","isLoopVideoRequest=false  beginTime=" + beginTime + " endTime=" + endTime});
            RemoteApiManager.getInstance().getRemoteLookBackList2(beginTime, endTime, "1", this);
            // Devices that can switch camera get a second request for camera "2", and both
            // requests answer through this view.
            if(BindDevicesManager.getInstance().isCurDeviceCanSwitchCamera())
                RemoteApiManager.getInstance().getRemoteLookBackList2(beginTime, endTime, "2", this);
        } else {
            // 继续请求更早两小时的循环视频
            mHandler.removeMessages(1002);
            mHandler.sendEmptyMessageDelayed(1002, 1000*15);
            // Example: a first call at 12:00 sets date and date_temp to 10:00 and asks for
            // 10:00–12:00. The next call asks for 08:00–10:00, leaving date at 08:00 and date_temp
            // at 10:00. A third call with loopTimeReset false rewinds to 10:00 and asks for
            // 08:00–10:00 again; with loopTimeReset true it asks for 06:00–08:00.
            if (!loopTimeReset) {
                date = date_temp;
            }
            loopTimeReset = false;

            date_temp = date;
            String beginTime = formatTwoHoursBefore(date_temp);
            String endTime = CommonUtils.formatDateTime(date);
            date = twoHoursBefore(date);
            LogUtils.v(new Object[]{"RemoteFileActivity","isLoopVideoRequest=true  beginTime=" + beginTime + " endTime=" + endTime});
            RemoteApiManager.getInstance().getRemoteLookBackList2(beginTime, endTime, "1", this);
            if(BindDevicesManager.getInstance().isCurDeviceCanSwitchCamera())
                RemoteApiManager.getInstance().getRemoteLookBackList2(beginTime, endTime, "2", this);
        }
    }

    /**
     * 获取当前时间两小时前的时间
     *
     * @return 2个小时前的时间
     */
    private static Date get2HourBeforeNowTime2() {
        // Relies on Calendar being lenient by default: at 01:30 the hour becomes -1 and rolls to
        // 23:30 of the previous day.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY) - 2);
        return now.getTime();

    }

    /***
     * 获取给定时间两小时前的时间并格式化
     *
     * @param date
     *            基准时间
     * @return 2个小时前的时间字符串
     */
    private static String formatTwoHoursBefore(Date date) {
        // Subtracts two hours with the same lenient rollover across midnight, then formats the
        // result with CommonUtils.formatDateTime.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - 2);
        return CommonUtils.formatDateTime(calendar.getTime());
    }

    /***
     * 获取给定时间两小时前的时间
     *
     * @param date
     *            基准时间
     * @return 2个小时前的时间
     */
    private static Date twoHoursBefore(Date date) {
        // Computes the same instant as formatTwoHoursBefore without formatting, so the next window
        // starts where this one began.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - 2);
        return calendar.getTime();
    }

    @Override
    public void onRemoteFileList2Change(int type, List<FileItem> data) {
        // The manager's type codes differ from fileType: 0 photos, 1 captured videos, 2 loop, 3
        // locked. A change is shown only when it matches the list currently displayed, and the
        // manager's own list is read instead of the data argument.
        if (type == 0 && 3 == fileType) {
            refreshFileList(3, RemoteMediaListManager.getInstance().photoList);
        } else if (type == 1 && 4 == fileType) {
            refreshFileList(4, RemoteMediaListManager.getInstance().videoList);
        } else if (type == 2 && 1 == fileType) {
            refreshFileList(1, RemoteMediaListManager.getInstance().lookBackList);
        } else if(type == 3 && 2 == fileType){
            refreshFileList(2, RemoteMediaListManager.getInstance().lockList);
        }
    }

    @Override
    public void onRemoteLookBackListSuccess(String response) {

    }

    @Override
    public void onRemoteLookBackListFailure(int errorCode, String msg) {

    }

    @Override
    public void onRemoteFileList2NoChange() {
        // A no-change answer ends the loop request cycle and rechecks the empty view against the
        // current list.
        loopReq = false;
        mHandler.removeMessages(1000);
        mHandler.sendEmptyMessage(1000);
    }

    @Override
    public void onRemoteLookBackVideoUrlSuccess(String data) {

    }

    @Override
    public void onRemoteLookBackVideoUrlFailure(int errorCode, String msg) {

    }

    @Override
    public void onRemoteLoopFilePlay(String ur) {
        // Answer to the getRemoteLookBackVideoUrl2 call made on a loop item tap. It plays using
        // the time range and camera stored at that tap.
        LogUtils.d(new Object[]{"RemoteFileActivity","onRemoteLoopFilePlay ur;=" + ur});
        playVideo(ur, 2, beginTime, endTime, cameraId);

    }

    public void onBackPressed4() {
        // Clears the selection without telling selectionListener. It also unregisters from
        // RemoteMediaListManager, so list changes stop reaching this view, though tab switches
        // still call the manager.
        if (isMultiSelected) {
            isMultiSelected = false;
            seletedFiles.clear();
            for (FileItem item : fileList) {
                item.selected = false;
            }
            fileAdapter.setSelectMode(false);
        }

        LogUtils.i(new Object[]{"RemoteFileActivity","onBackPressed()"});
        RemoteMediaListManager.getInstance().removeListener(this);
    }

    /**
     * onSelectionEnter comes only from a long press. onSelectionExit comes from exitSelectionMode,
     * downloadSelectedFiles, clearSelection, a long press that leaves selection and each newly
     * loaded list. onFileTypeChanged gets the tab index 0–3.
     */
    public interface FileSelectionListener {

        void onSelectionExit();

        void onSelectionEnter();

        void onFileTypeChanged(int type);

        void onAllSelectedChanged(boolean selectAll);
    }

    /**
     * onDownloadingChanged is called with false when the head of downloadingList starts, and
     * onDownloadCompleted with true after each successful file.
     */
    public interface DownloadActionListener {
        void onDownloadingChanged(boolean wait);
        void onDownloadCompleted(boolean success);
    }
    public void setSelectionListener(FileSelectionListener listener) {
        this.selectionListener = listener;
    }

    private void playVideo(String url, int urlType, String beginTime, String endTime, int cameraId) {
        // In this class it is called only from onRemoteLoopFilePlay with urlType 2.
        // FLAG_ACTIVITY_SINGLE_TOP lets a player already on top, such as the one opened at the
        // tap, receive the URL as a new intent.
        if (urlType == 2) {
            Intent intent = new Intent(getContext(), UrlVideoBrowActivity.class);
            intent.putExtra(UrlVideoBrowActivity.EXTRA_VIDEO_URL, url);
            intent.putExtra(UrlVideoBrowActivity.EXTRA_URL_TYPE, urlType);
            intent.putExtra(UrlVideoBrowActivity.EXTRA_CAMERA_ID, String.valueOf(cameraId));
            if (!TextUtils.isEmpty(beginTime)) {
                intent.putExtra(UrlVideoBrowActivity.EXTRA_BEGIN_TIME, beginTime);
            }
            if (!TextUtils.isEmpty(endTime)) {
                intent.putExtra(UrlVideoBrowActivity.EXTRA_END_TIME, endTime);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
        } else {
            AppLogger.INSTANCE.writeLog("播放视频  url=" + url + "  urlTye=" + urlType + " beginTime=" + beginTime + " endTime=" + endTime + " cameraId=" + cameraId);
            Intent intent = new Intent(getContext(), HCVideoPlayerActivity.class);
            intent.putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL, url);
            intent.putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL_TYPE, urlType);
            intent.putExtra(HCVideoPlayerActivity.EXTRA_CAMERA_ID, String.valueOf(cameraId));
            if (!TextUtils.isEmpty(beginTime)) {
                intent.putExtra(HCVideoPlayerActivity.EXTRA_BEGIN_TIME, beginTime);
            }
            if (!TextUtils.isEmpty(endTime)) {
                intent.putExtra(HCVideoPlayerActivity.EXTRA_END_TIME, endTime);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
        }
    }

    private void openVideo(String url, int urlType) {
        // urlType -1 opens UrlVideoBrowActivity with at most a URL. Any other type opens
        // HCVideoPlayerActivity with the URL and type. Empty URLs are left out of the intent.
        if (urlType == -1) {
            Intent intent = new Intent(getContext(), UrlVideoBrowActivity.class);
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra(UrlVideoBrowActivity.EXTRA_VIDEO_URL, url);
            }
            if (-1 != urlType) {
                intent.putExtra(UrlVideoBrowActivity.EXTRA_URL_TYPE, urlType);
            }
            getContext().startActivity(intent);
        } else {
            AppLogger.INSTANCE.writeLog("播放视频  url=" + url + "  urlTye=" + urlType);
            Intent intent = new Intent(getContext(), HCVideoPlayerActivity.class);
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL, url);
            }
            if (-1 != urlType) {
                intent.putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL_TYPE, urlType);
            }
            getContext().startActivity(intent);
        }
    }

    /**
     * These helpers forward events to selectionListener and do nothing when it is unset.
     */
    private void notifySelectionCleared() {
        if (selectionListener != null) selectionListener.onSelectionExit();
    }

    private void notifySelectionEntered() {
        if (selectionListener != null) selectionListener.onSelectionEnter();
    }

    private void notifyFileTypeChanged(int newType) {
        if (selectionListener != null) selectionListener.onFileTypeChanged(newType);
    }

    private void notifyAllSelectedChanged(boolean allSelected) {
        if (selectionListener != null) selectionListener.onAllSelectedChanged(allSelected);
    }

    public void setPickMode(boolean pickMode, OverdueStateCallback pickConfig) {
        this.pickMode = pickMode;
        this.pickConfig = pickConfig;
    }
}
