/*
 * Shows a remote device's media in four tabs (photos, videos, loop recordings, locked files) in a
 * sticky-header grid, lets the user select and download entries, and opens photo or video viewers.
 * Tab changes and pull-to-refresh ask the RemoteMediaListManager singleton for data, and its
 * onRemoteFileList2Change callback feeds refreshRemoteFileList. That method sorts the list and
 * posts SCAN_FINISHED to mHandler, which refills mFileList on the main thread and reattaches
 * running downloads. remoteModeFilePage (0–3) tracks the tab, while mType (TYPE_REMOTE_FILE_*
 * values) filters incoming updates and picks the save directory. Selection state lives in
 * mSelectMode, mSelectFileList, each item's selected flag and the adapter's select mode, and every
 * path that leaves select mode resets all four.
 */
package com.branefen.aicar.ui.fragment.remote.file;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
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

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.RemoteMediaListManager;
import com.branefen.aicar.ui.activity.brow.PhotoBrowActivity;
import com.branefen.aicar.ui.activity.brow.UrlVideoBrowActivity;
import com.branefen.aicar.ui.fragment.hc.HCVideoPlayerActivity;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.file.Permissions;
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
import com.branefen.libnet.file.task.DownloadTask;
import com.branefen.libnet.file.sort.FileSorter;
import com.branefen.libnet.file.manager.DownloadManager;
import com.branefen.libnet.file.worker.AppDirectories;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteFileListView extends RelativeLayout implements RadioGroup.OnCheckedChangeListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, OnRemoteFileList2Change, RemoteLookBackListCallBack, RemoteLookBackVideoUrlCallBack {
    private static final String TAG = "RemoteFileActivity";

    /**
     * Message codes handled by mHandler; the delayed timeout uses MSG_LOOP_VIDEO_REQUEST_TIMEOUT.
     */
    private static final int SCAN_FINISHED = 998;
    private static final int SHOW_PROGRESSBAR = 999;
    private static final int DISMISS_PROGRESSBAR = 1000;
    private static final int MSG_LOOP_VIDEO_REQUEST_TIMEOUT = 1002;
    /**
     * Values stored in mType: loop tab 1, locked 2, photos 3, videos 4. They are numbered
     * differently from remoteModeFilePage.
     */
    public static final int TYPE_REMOTE_FILE_LOOP = 1;
    public static final int TYPE_REMOTE_FILE_LOCK = 2;
    public static final int TYPE_REMOTE_FILE_CAPTURE_IMG = 3;
    public static final int TYPE_REMOTE_FILE_CAPTURE_VIDEO = 4;
    public static final int TYPE_REMOTE_FILE_DOWNLOADING = 5;
    public static final String KEY_TYPE_REMOTE_FILE = "key_type_remote_file";
    private FileGridAdapter mAdapter;
    /**
     * Current list type (1–4), set in onCheckedChanged and refreshRemoteFileList; 3 selects the
     * image empty-state label and 3/4 select the capture save directory.
     */
    private int mType;
    private static final int DOWNLOAD_FILE_IN_DIR=1001;

    /**
     * This exact list instance is handed to the adapter in initView, so it is only cleared and
     * refilled, never reassigned.
     */
    private List<FileItem> mFileList = new ArrayList<FileItem>();//listview显示的list
    /**
     * Mirrors the items whose selected flag is true; select-all state is derived by comparing its
     * size with mFileList's.
     */
    private List<FileItem> mSelectFileList = new ArrayList<FileItem>();
    /**
     * Maps each download task to the grid item that shows its progress; it is emptied on every
     * reload and rebuilt from DownloadManager in SCAN_FINISHED.
     */
    private Map<DownloadTask, FileItem> mDownloadList = new HashMap<DownloadTask, FileItem>();
    private boolean mSelectMode = false;
    private ProgressBar mProgressBar;
    private TextView mNoFileImg;
    private TextView mNoFileVideo;
    /**
     * Tab index: 0 photos, 1 videos, 2 loop, 3 locked, -1 before any tab is chosen; it is also the
     * index passed to switchMenuRemote.
     */
    private int remoteModeFilePage = -1;
    private IFileActionMenuRemote mFileMenu;
    private PullToRefreshView mRefreshView;


    /**
     * True while a loop-list request is pending; updateNoFile then shows the loading text instead
     * of "no files".
     */
    private boolean isLoopVideoRequest = false;
    /**
     * Saved from the tapped loop item so onRemoteLoopFilePlay can pass them to the player when the
     * URL arrives.
     */
    private String remoteBenginTime;
    private String remoteEndTime;
    private int playFileCameraId;
    private OverdueStateCallback overdueStateCallback;

    /**
     * Each constructor builds the view through initView; field initializers such as mHandler have
     * already run by then.
     */
    public RemoteFileListView(Context context) {
        super(context);
        initView();
    }

    public RemoteFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RemoteFileListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    /**
     * Asks the system media scanner to index one path; the completion callback does nothing and
     * exceptions are only printed.
     */
    public void scanFile(String path) {
        try {
            MediaScannerConnection.scanFile(getContext(), new String[]{path}, null, (scannedPath, uri) -> {

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Listener order matters: the radio group listener is set before initShowList, because
     * checking the photo button fires onCheckedChanged at once and loads the photo tab into the
     * already attached adapter.
     */
    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_remote_file, this);
        mNoFileImg = (TextView) findViewById(R.id.remote_no_file_img);
        mNoFileImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image empty label only reloads on the photo tab.
                if (remoteModeFilePage == 0) {
                    mNoFileImg.setText(getResources().getString(R.string.data_loading));
                    RemoteMediaListManager.getInstance().refreshPhotos();
                }

            }
        });
        mNoFileVideo = (TextView) findViewById(R.id.remote_no_file_video);
        mNoFileVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label switches to loading text on every tab, and a reload request follows
                // only for pages 1–3.
                mNoFileVideo.setText(getResources().getString(R.string.data_loading));
                switch (remoteModeFilePage) {
                    case 1:
                        RemoteMediaListManager.getInstance().refreshVideos();
                        break;
                    case 2:
                        // Clearing the pending flag first forces requetRemoteLiveLoopList to send
                        // a new request instead of returning early.
                        isLoopVideoRequest=false;
                        requetRemoteLiveLoopList();
                        break;
                    case 3:
                        RemoteMediaListManager.getInstance().refreshLocked();
                        break;
                    default:
                        break;
                }
            }
        });

        mRefreshView = (PullToRefreshView) findViewById(R.id.files_refresh_view);
        mRefreshView.setOnHeaderRefreshListener(this);
        mRefreshView.setOnFooterRefreshListener(this);
        StickyGridHeadersGridView mGridView = (StickyGridHeadersGridView) findViewById(R.id.remote_file_gridview);
        mGridView.setOnItemClickListener(new ItemClickListener());
        mGridView.setOnItemSelectedListener(new ItemSelectedListener());//当item被选中时触发
        mGridView.setOnItemLongClickListener(new ItemLongClickListener());
        mAdapter = new FileGridAdapter(getContext(), mFileList, true);
        mGridView.setAdapter(mAdapter);
        RadioGroup rg = (RadioGroup) findViewById(R.id.remote_file_fragmen_tab);
        rg.setOnCheckedChangeListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.remote_file_progressbar);
        initShowList();
        // Registers for list updates after the first tab is chosen; onBackPressed removes this
        // registration.
        RemoteMediaListManager.getInstance().addListener(this);
        isLoopVideoRequest = false;
    }

    /**
     * Asks for the next page and hides the footer spinner after a fixed 500 ms, whether or not
     * data has arrived by then.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshListFooter();
        mRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshView.onFooterRefreshComplete();
            }
        }, 500);
    }

    /**
     * Pull-down reload; the header spinner is hidden after 500 ms regardless of the reply.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshListHeader();
        mRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshView.onHeaderRefreshComplete();
            }
        }, 500);
    }

    /**
     * Maps the tab to a full reload; the loop tab resends its request rather than using the
     * manager's refresh methods.
     */
    private void refreshListHeader() {
        switch (remoteModeFilePage) {
            case 0:
                RemoteMediaListManager.getInstance().refreshPhotos();
                break;
            case 1:
                RemoteMediaListManager.getInstance().refreshVideos();
                break;
            case 2:
                isLoopVideoRequest=false;
                requetRemoteLiveLoopList();
                break;
            case 3:
                RemoteMediaListManager.getInstance().refreshLocked();
                break;
        }
    }

    private void refreshListFooter() {
        switch (remoteModeFilePage) {
            case 0:
                RemoteMediaListManager.getInstance().loadMorePhotos();
                break;
            case 1:
                RemoteMediaListManager.getInstance().loadMoreVideos();
                break;
            // Loop recordings have no paging, so pulling up does nothing on this tab.
            case 2:
                break;
            case 3:
                RemoteMediaListManager.getInstance().loadMoreLocked();
                break;
        }
    }

    /**
     * Checking the photo button triggers onCheckedChanged, which shows the photo tab as the
     * default.
     */
    private void initShowList() {
        RadioButton rb = (RadioButton) findViewById(R.id.remote_file_capture_img);
        rb.setChecked(true);
    }

    /**
     * Enters select mode with nothing selected.
     */
    public void doMenuSelect() {
        mSelectMode = true;
        mSelectFileList.clear();
        for (FileItem item : mFileList) {
            item.selected = false;
        }
        mAdapter.setSelectMode(true);
    }

    public void doMenuCancel() {
        mSelectMode = false;
        mSelectFileList.clear();
        for (FileItem item : mFileList) {
            item.selected = false;
        }
        mAdapter.setSelectMode(false);
        if (mFileMenu != null) {
            mFileMenu.showSelectMenuRemote();
        }
    }

    /**
     * No-op on an empty list. The contains check avoids duplicates when some items were already
     * picked before select-all.
     */
    public void doMenuSelectAll(boolean selectAll) {
        if (mFileList.size() < 1) {
            return;
        }
        if (selectAll) {
            for (FileItem item : mFileList) {
                item.selected = true;
                mAdapter.notifyDataSetChanged();
                if (!mSelectFileList.contains(item)) {
                    mSelectFileList.add(item);
                }
            }
            switchSelectAllMode(true);
        } else {
            for (FileItem item : mFileList) {
                item.selected = false;
                mAdapter.notifyDataSetChanged();
            }
            mSelectFileList.clear();
            switchSelectAllMode(false);
        }
    }

    /**
     * Downloads run only after storage permission is granted; a refusal shows a toast and keeps
     * the selection.
     */
    public void doMenuDownload() {
        Permissions.requestStoragePermissionsOrRun(getContext(), () -> {
            dealMenuDownload();
        }, () -> {
            Toast.makeText(getContext(), "未授权存储权限，无法下载文件", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * 0 is PackageManager.PERMISSION_GRANTED; since && binds tighter than ||, this is true when
     * there is no context or when both permissions are granted.
     */
    private boolean hadRequestPermission() {
        Context context = getContext();
        return context == null || androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == 0
                && androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }


    public void requestPermissionStorage(){
        Permissions.requestStoragePermissions(getContext());
    }


    /**
     * Whether the selection is empty or not, the method ends by leaving select mode and restoring
     * the select menu.
     */
    private void dealMenuDownload() {
        if (mSelectFileList.size() < 1) {
            Toast.makeText(getContext(), "未选中任何文件", Toast.LENGTH_SHORT).show();
            mSelectMode = false;
            mSelectFileList.clear();
            for (FileItem item : mFileList) {
                item.selected = false;
            }
            mAdapter.setSelectMode(false);
            if (mFileMenu != null) {
                mFileMenu.showSelectMenuRemote();
            }
            return;
        }
        // Selected loop recordings are not downloaded; the selection is still cleared below.
        if (remoteModeFilePage != 2) {
            downloadFileList(mSelectFileList);
        }
        mSelectMode = false;
        mSelectFileList.clear();
        for (FileItem item : mFileList) {
            item.selected = false;
        }
        mAdapter.setSelectMode(false);
        if (mFileMenu != null) {
            mFileMenu.showSelectMenuRemote();
        }
    }

    /**
     * Shows a toast when nothing is selected, then leaves select mode, clears every flag and
     * restores the select menu; no download or list request is made here.
     */
    public void doMenuDeleteFiles() {
        if (mSelectFileList.size() < 1) {
            Toast.makeText(getContext(), "未选中任何文件", Toast.LENGTH_SHORT).show();
        }
        mSelectMode = false;
        mSelectFileList.clear();
        for (FileItem item : mFileList) {
            item.selected = false;
        }
        mAdapter.setSelectMode(false);
        if (mFileMenu != null) {
            mFileMenu.showSelectMenuRemote();
        }
    }


    /**
     * Each tab shows the manager's cached list if it is non-empty, otherwise it shows loading and
     * asks for a refresh. mType is set first because onRemoteFileList2Change only accepts updates
     * for the shown type. Example: choosing Locked with an empty lockList sets mType 2, clears the
     * grid, and the later update of type 3 matches TYPE_REMOTE_FILE_LOCK and fills it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reset so that an unknown id leaves no tab marked active.
        remoteModeFilePage = -1;
        if (checkedId == R.id.remote_file_lock) {
            remoteModeFilePage = 3;
            switchMenu(3);
            if (RemoteMediaListManager.getInstance().lockList.size() != 0) {
                refreshRemoteFileList(2, RemoteMediaListManager.getInstance().lockList);
            } else {
                mType = 2;
                // Removing before sending keeps at most one pending loading message.
                mHandler.removeMessages(SHOW_PROGRESSBAR);
                mHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
                RemoteMediaListManager.getInstance().refreshLocked();
            }
        } else if (checkedId == R.id.remote_file_capture_img) {
            remoteModeFilePage = 0;
            switchMenu(0);
            if (RemoteMediaListManager.getInstance().photoList.size() != 0) {
                refreshRemoteFileList(3, RemoteMediaListManager.getInstance().photoList);
            } else {
                mType = 3;
                mHandler.removeMessages(SHOW_PROGRESSBAR);
                mHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
                RemoteMediaListManager.getInstance().refreshPhotos();
            }
        } else if (checkedId == R.id.remote_file_capture_video) {
            remoteModeFilePage = 1;
            switchMenu(1);
            if (RemoteMediaListManager.getInstance().videoList.size() != 0) {
                refreshRemoteFileList(4, RemoteMediaListManager.getInstance().videoList);
            } else {
                mType = 4;
                mHandler.removeMessages(SHOW_PROGRESSBAR);
                mHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
                RemoteMediaListManager.getInstance().refreshVideos();
            }
        } else if (checkedId == R.id.remote_file_loop) {
            // The loop tab always re-requests. requetRemoteLiveLoopList empties lookBackList, so
            // refreshRemoteFileList sees an empty loop list, and with the request pending
            // updateNoFile keeps showing loading text until data or the timeout arrives.
            remoteModeFilePage = 2;
            switchMenu(2);
            requetRemoteLiveLoopList();
            mType = 1;
            mHandler.removeMessages(SHOW_PROGRESSBAR);
            mHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
            refreshRemoteFileList(1, RemoteMediaListManager.getInstance().lookBackList);
        }

    }

    /**
     * Main-looper handler; list replacement, loading state and download callbacks all go through
     * it, so mFileList, mDownloadList and the adapter change only on the main thread.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCAN_FINISHED:
                    // msg.obj is the manager's own list; its entries are copied into mFileList
                    // instead of the adapter switching lists.
                    mFileList.clear();
                    mDownloadList.clear();
                    List<FileItem> tempFileItems = (List) msg.obj;
                    // The image empty label is used only for mType 3; every other type uses the
                    // video label.
                    updateNoFile(tempFileItems.size() < 1, 3 == mType ? true : false);
                    // A delivered loop list ends the pending request's timeout and clears
                    // isLoopVideoRequest.
                    if (1 == mType) {
                        isLoopVideoRequest = false;
                        mHandler.removeMessages(MSG_LOOP_VIDEO_REQUEST_TIMEOUT);
                    }
                    //更新 mFileList
                    mFileList.addAll(tempFileItems);
                    // A reload always leaves select mode and drops the selection.
                    mSelectMode = false;
                    mSelectFileList.clear();
                    LogUtils.i(TAG,"mHandler:SCAN_FINISHED");
                    LogUtils.i(TAG, "==========================");
                    LogUtils.i(TAG,"mFileList size ="+mFileList.size());
                    for (FileItem item : mFileList) {
                        item.selected = false;
                        item.downloading = false;
                        item.progress = 0;
                        // Running tasks are looked up by the save path that downloadFile uses, and
                        // this view is reattached as their listener. A reloaded list therefore
                        // picks up progress from downloads started before the reload.
                        String path = getSaveDir() + "/" + item.name;
                        DownloadTask task = DownloadManager.getInstance().findTask(path);
                        if (task != null) {
                            task.setListener(mOnDownloadListener);
                            mDownloadList.put(task, item);
                            item.downloading = true;
                            item.progress = task.getProgress();
                        }
                    }
                    LogUtils.i(TAG, "==========================");
                    mAdapter.setSelectMode(false);
                    showSelectMenu();
                    break;
                // Clears the grid and the task map while loading; running downloads continue and
                // are found again on the next SCAN_FINISHED.
                case SHOW_PROGRESSBAR:
                    showLoading(3 == mType ? true : false);
                    mFileList.clear();
                    mDownloadList.clear();
                    mAdapter.notifyDataSetChanged();
                    break;
                // Sent when no new data arrived: the empty label shows only if the grid is still
                // empty.
                case DISMISS_PROGRESSBAR:
                    updateNoFile(mFileList.size() < 1, 3 == mType ? true : false);
                    break;
                // Fires 15 s after a loop request with no list; clearing the flag makes
                // updateNoFile show "no files" instead of loading.
                case MSG_LOOP_VIDEO_REQUEST_TIMEOUT:
                    isLoopVideoRequest=false;
                    if (1 == mType) {
                        updateNoFile(mFileList.size() < 1, false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only one of the two labels is visible at a time; the image one is used for the photo tab.
     */
    private void showLoading(boolean isShowImg) {
        if (isShowImg) {
            mNoFileImg.setText(getResources().getString(R.string.data_loading));
            mNoFileVideo.setVisibility(GONE);
            mNoFileImg.setVisibility(VISIBLE);
        } else {
            mNoFileVideo.setText(getResources().getString(R.string.data_loading));
            mNoFileImg.setVisibility(GONE);
            mNoFileVideo.setVisibility(VISIBLE);
        }
    }

    /**
     * isShow false hides both labels; for the loop tab with a pending request the video label
     * keeps the loading text.
     */
    private void updateNoFile(boolean isShow, boolean isImg) {
        LogUtils.v("RemoteFileActivity", "updateNoFile");
        LogUtils.v("RemoteFileActivity", "isShow:" + isShow);
        LogUtils.v("RemoteFileActivity", "isImg:" + isImg);
        if (isShow) {
            if (isImg) {
                mNoFileImg.setVisibility(VISIBLE);
                mNoFileImg.setText(getResources().getString(R.string.no_files_img_reroad));
                mNoFileVideo.setVisibility(GONE);
            } else {
                mNoFileImg.setVisibility(GONE);
                mNoFileVideo.setVisibility(VISIBLE);
                if(mType == 1 && isLoopVideoRequest){
                    mNoFileVideo.setText(getResources().getString(R.string.data_loading));
                }else{
                    mNoFileVideo.setText(getResources().getString(R.string.no_files_video_reroad));
                }
            }
        } else {
            mNoFileImg.setVisibility(GONE);
            mNoFileVideo.setVisibility(GONE);
        }
    }


    /**
     * Items marked local are skipped; each remote one starts its own task.
     */
    private void downloadFileList(List<FileItem> list) {
        for (FileItem item : list) {
            // 判断是否本地文件
            if (!item.local) {
                downloadFile(item);
            }
        }
    }

    /**
     * Each callback posts its work to mHandler, so item fields and the map are changed only on the
     * main looper thread.
     */
    private DownloadManager.DownloadListener mOnDownloadListener = new DownloadManager.DownloadListener() {

        // Tasks missing from the map are ignored, for example ones started before a reload that no
        // longer match a shown item.
        private void handleStart(DownloadTask task) {
            FileItem item = mDownloadList.get(task);
            if (item != null) {
                item.downloading = true;
                item.progress = task.getProgress();
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onStart(final DownloadTask task) {
            LogUtils.i(TAG, "onDownloadStart()");
            mHandler.post(() -> handleStart(task));
        }

        private void handleProgress(DownloadTask task, int progress) {
            FileItem item = mDownloadList.get(task);
            if (item != null) {
                item.downloading = true;
                item.progress = progress;
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onProgress(final DownloadTask task, final int progress) {
            LogUtils.i(TAG, "onDownloadProgress:progress = " + progress);
            mHandler.post(() -> handleProgress(task, progress));
        }

        @Override
        public void onError(final DownloadTask task) {

        }

        // On success the item stays mapped with downloading false, and the toast appears only when
        // no mapped item is still downloading. Example: with A and B running, A finishing shows
        // nothing; B finishing then shows the success toast. A failure unmaps the item and toasts
        // each time.
        private void handleFinish(boolean success, DownloadTask task) {
            boolean allFinish = true;
            if (success) {
                FileItem item = mDownloadList.get(task);
                if (item != null) {
                    item.downloading = false;
                    item.progress = 0;
                    mAdapter.notifyDataSetChanged();
                    // Indexes the saved file so it appears in the device's media store.
                    FileUtils.scanFile(task.getFilePath());
                }
                DownloadManager.getInstance().removeTask(task);
                for (FileItem i : mDownloadList.values()) {
                    if (i.downloading) {
                        allFinish = false;
                    }
                }
                if (allFinish) {
                    Toast.makeText(getContext(), R.string.tip_download_success, Toast.LENGTH_LONG).show();

                }
            } else {
                FileItem item = mDownloadList.get(task);
                if (item != null) {
                    item.downloading = false;
                    item.progress = 0;
                    mAdapter.notifyDataSetChanged();
                    mDownloadList.remove(task);
                }
                DownloadManager.getInstance().removeTask(task);
                Toast.makeText(getContext(), R.string.tip_download_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish(final DownloadTask task, final boolean success) {
            LogUtils.i(TAG, "onDownloadEnd:succeed =" + " " + success);
            mHandler.post(() -> handleFinish(success, task));
        }
    };


    /**
     * Target path is save dir + "/" + name, e.g. mType 3 and "a.jpg" give captureDir/a.jpg. An
     * existing task for the same path is removed and its item reset, so downloading the same file
     * again restarts it.
     */
    public void downloadFile(FileItem item) {
        // 判断是否本地文件
        if (!item.local) {
            // 开启后台下载
            String path=null;
            String dir = getSaveDir();
            path=dir+ "/" + item.name;
            LogUtils.d(TAG, "downloadFile,filePath=" + path);
            // Stops when the name resolves outside the directory or to the directory itself, such
            // as "../x" or an empty name.
            if (!isPathInsideDir(dir, path)) {
                return;
            }
            DownloadTask task = DownloadManager.getInstance().findTask(path);
            if (task != null) {
                DownloadManager.getInstance().removeTask(task);
                FileItem downloadfileItem = mDownloadList.get(task);
                if (downloadfileItem != null) {
                    downloadfileItem.downloading = false;
                    downloadfileItem.progress = 0;
                    mAdapter.notifyDataSetChanged();
                }
            }
            task = new DownloadTask(path, mOnDownloadListener, item.downloadUrl);
            mDownloadList.put(task, item);
            item.downloading = true;
            item.progress = task.getProgress();
            DownloadManager.getInstance().addTask(task);
        }
    }

    /**
     * Both paths are made canonical, and base gets a trailing separator so "/d/cap" does not match
     * "/d/cap2/f". The length test rejects the directory itself. Example: dir "/d/cap", path
     * "/d/cap/../x" gives "/d/x", which lacks the prefix "/d/cap/", so false. IOException also
     * gives false.
     */
    private static boolean isPathInsideDir(String dir, String path) {
        try {
            String base = new File(dir + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base) && target.length() > base.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Depends on the current mType. SCAN_FINISHED uses it to find running tasks, so the same type
     * must be active when downloads start and when they are looked up.
     */
    private String getSaveDir() {
        if (3 == mType || 4 == mType) {
            return AppDirectories.captureDir;
        } else if (2 == mType) {
            return AppDirectories.lockDir;
        }
        return AppDirectories.baseDir;
    }

    /**
     * A loop type with an empty list shows the empty state and posts nothing. The caller's list is
     * sorted in place, and a sort exception is printed while the list is still posted. Older
     * pending SCAN_FINISHED messages are dropped so that only the latest list is applied.
     */
    private void refreshRemoteFileList(int type, List<FileItem> fileList) {
        LogUtils.v(TAG, "refreshRemoteFileList");
        mType=type;
        if(type==TYPE_REMOTE_FILE_LOOP){
            if(fileList==null || fileList.size()==0){
                updateNoFile(true,false);
                return;
            }
        }
        try {
            Collections.sort(fileList, FileSorter.getComparator(3));
            FileSorter.sortList(fileList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.removeMessages(SCAN_FINISHED);
        Message msg = mHandler.obtainMessage(SCAN_FINISHED, fileList);
        mHandler.sendMessage(msg);
    }

    private void requetRemoteLiveLoopList(){
        // At most one loop-list request is in flight. The flag is cleared by
        // onRemoteFileList2NoChange, by a delivered list, by a manual refresh, or by the timeout.
        if(isLoopVideoRequest){
          return;
        }
        isLoopVideoRequest=true;
        // Restarts the 15,000 ms timeout for this request.
        mHandler.removeMessages(MSG_LOOP_VIDEO_REQUEST_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_LOOP_VIDEO_REQUEST_TIMEOUT, 15*1000);
        // Empties the cached loop list so that results from an earlier request are not shown.
        RemoteMediaListManager.getInstance().lookBackList.clear();
        // Camera "1" is always queried; camera "2" is queried only when the bound device can
        // switch cameras.
        RemoteApiManager.getInstance().getRemoteLookBackList2("","","1",this);
        if(BindDevicesManager.getInstance().isCurDeviceCanSwitchCamera()) {
            RemoteApiManager.getInstance().getRemoteLookBackList2("", "", "2", this);
        }

    }

    /**
     * The manager numbers types 0 photos, 1 videos, 2 loop, 3 locked. An update is applied only
     * when it matches mType, e.g. type 0 while mType is 4 is ignored. The passed list is not used;
     * the manager's field is read again.
     */
    @Override
    public void onRemoteFileList2Change(int type, List<FileItem> borkeFileList) {
        if (type == 0 && TYPE_REMOTE_FILE_CAPTURE_IMG == mType) {
            refreshRemoteFileList(TYPE_REMOTE_FILE_CAPTURE_IMG, RemoteMediaListManager.getInstance().photoList);
        } else if (type == 1 && TYPE_REMOTE_FILE_CAPTURE_VIDEO == mType) {
            refreshRemoteFileList(TYPE_REMOTE_FILE_CAPTURE_VIDEO, RemoteMediaListManager.getInstance().videoList);
        } else if (type == 2 && TYPE_REMOTE_FILE_LOOP == mType) {
            refreshRemoteFileList(TYPE_REMOTE_FILE_LOOP, RemoteMediaListManager.getInstance().lookBackList);
        } else if (type == 3  && TYPE_REMOTE_FILE_LOCK == mType) {
            refreshRemoteFileList(TYPE_REMOTE_FILE_LOCK, RemoteMediaListManager.getInstance().lockList);
        }
    }

    /**
     * No new data: the request is no longer pending, and the empty state is re-evaluated on the
     * main thread.
     */
    @Override
    public void onRemoteFileList2NoChange() {
        isLoopVideoRequest=false;
        mHandler.removeMessages(DISMISS_PROGRESSBAR);
        mHandler.sendEmptyMessage(DISMISS_PROGRESSBAR);
    }


    @Override
    public void onRemoteLookBackListSuccess(String result) {
    }

    @Override
    public void onRemoteLookBackListFailure(int code, String msg) {

    }


    @Override
    public void onRemoteLookBackVideoUrlSuccess(String url) {
    }

    @Override
    public void onRemoteLookBackVideoUrlFailure(int code, String msg) {

    }


    /**
     * Delivers the requested loop URL with the times and camera saved at tap time; urlType 2
     * routes to UrlVideoBrowActivity.
     */
    @Override
    public void onRemoteLoopFilePlay(String url){
        LogUtils.d(TAG,"onRemoteLoopFilePlay ur;="+url);
        startVideoShowActivity(url,2,remoteBenginTime,remoteEndTime,playFileCameraId);
    }


    /**
     * Leaves select mode and stops receiving list updates; the host must call this, since the view
     * does not unregister itself elsewhere.
     */
    public void onBackPressed() {
        if (mSelectMode) {
            mSelectMode = false;
            mSelectFileList.clear();
            for (FileItem item : mFileList) {
                item.selected = false;
            }
            mAdapter.setSelectMode(false);
        }
        LogUtils.i(TAG, "onBackPressed()");
        RemoteMediaListManager.getInstance().removeListener(this);
    }

    /**
     * Host menu callbacks; switchMenuRemote gets the remoteModeFilePage index.
     */
    public interface IFileActionMenuRemote {
        public void switchMenuRemote(int index);

        public void showSelectMenuRemote();

        public void showCancelMenuRemote();

        public void switchSelectAllModeRemote(boolean isAll);

    }

    /**
     * Holds a single listener; a later call replaces it.
     */
    public void registerFileMenuListener(IFileActionMenuRemote callback) {
        mFileMenu = callback;
    }

    /**
     * Outside select mode, remote photos (type 1) open the photo viewer, other remote items open a
     * player, and local items do nothing. In select mode a tap toggles the item, ".." is ignored,
     * and select-all is on when every item is selected.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (i >= 0 && i < mFileList.size()) {
                FileItem item = mFileList.get(i);
                if (!mSelectMode) {
                    // 判断是否本地文件
                    if (!item.local) {
                        if (item.type == 1) {
                            Intent intent = new Intent(getContext(), PhotoBrowActivity.class);
                            intent.putExtra("push_img_url", item.url);
                            intent.putExtra("push_img_time", item.beginTime);
                            intent.putExtra("push_img_position", "");
                            getContext().startActivity(intent);
                        } else {
                            UploadMPaaSManager.getInstance().reportDvrPlayBackVideoEvent(BindDevicesManager.getInstance().getCurrentDeviceTypeId(), "4G", "无法统计");
                            if(remoteModeFilePage!=2) {
                                startVideoShowActivity(item.url,0);
                            }else{
                                // The player is opened first without a URL; the URL comes later
                                // through onRemoteLoopFilePlay, whose SINGLE_TOP intent reaches
                                // the same activity when it is still on top.
                                startVideoShowActivity("",-1);
                                remoteBenginTime = item.beginTime;
                                remoteEndTime = item.endTime;
                                playFileCameraId = item.cameraId;
                                RemoteApiManager.getInstance().getRemoteLookBackVideoUrl2("1", item.beginTime, item.endTime, String.valueOf(playFileCameraId), RemoteFileListView.this);
                            }
                        }
                    }
                } else {
                    if (item.name.equals("..")) {
                        return;
                    } else if (mSelectFileList.contains(item)) {
                        item.selected = false;
                        mSelectFileList.remove(item);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        item.selected = true;
                        mSelectFileList.add(item);
                        mAdapter.notifyDataSetChanged();

                    }
                    switchSelectAllMode(mFileList.size() == mSelectFileList.size() ? true : false);
                }
            }
        }
    }

    /**
     * urlType 2 opens UrlVideoBrowActivity and every other type opens HCVideoPlayerActivity. Times
     * are added only when non-empty, the camera id is sent as a string, and SINGLE_TOP reuses an
     * instance already on top.
     */
    private void startVideoShowActivity(String url, int urlType,String startTime,String endTime,int cameId) {
        if(urlType==2) {
            Intent intent = new Intent(getContext(), UrlVideoBrowActivity.class);
            intent.putExtra(UrlVideoBrowActivity.EXTRA_VIDEO_URL, url);
            intent.putExtra(UrlVideoBrowActivity.EXTRA_URL_TYPE, urlType);
            intent.putExtra(UrlVideoBrowActivity.EXTRA_CAMERA_ID, String.valueOf(cameId));
            if (!TextUtils.isEmpty(startTime)) {
                intent.putExtra(UrlVideoBrowActivity.EXTRA_BEGIN_TIME, startTime);
            }
            if (!TextUtils.isEmpty(endTime)) {
                intent.putExtra(UrlVideoBrowActivity.EXTRA_END_TIME, endTime);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
        }else{
            Intent intent = new Intent(getContext(), HCVideoPlayerActivity.class);
            intent.putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL, url);
            intent.putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL_TYPE, urlType);
            intent.putExtra(HCVideoPlayerActivity.EXTRA_CAMERA_ID, String.valueOf(cameId));
            if (!TextUtils.isEmpty(startTime)) {
                intent.putExtra(HCVideoPlayerActivity.EXTRA_BEGIN_TIME, startTime);
            }
            if (!TextUtils.isEmpty(endTime)) {
                intent.putExtra(HCVideoPlayerActivity.EXTRA_END_TIME, endTime);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
        }
    }



    /**
     * -1 opens UrlVideoBrowActivity, with the URL only when it is non-empty; other types open
     * HCVideoPlayerActivity with the type attached.
     */
    private void startVideoShowActivity(String url, int urlType) {
        if (-1 == urlType) {
            Intent intent = new Intent(getContext(), UrlVideoBrowActivity.class);
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra(UrlVideoBrowActivity.EXTRA_VIDEO_URL, url);
            }
            getContext().startActivity(intent);
        } else {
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

    private void showSelectMenu() {
        if (mFileMenu != null) {
            mFileMenu.showSelectMenuRemote();
        }
    }

    private void showCancelMenu() {
        if (mFileMenu != null) {
            mFileMenu.showCancelMenuRemote();

        }
    }

    private void switchMenu(int index) {
        if (mFileMenu != null) {
            mFileMenu.switchMenuRemote(index);

        }

    }

    private void switchSelectAllMode(boolean isAll) {
        if (mFileMenu != null) {
            mFileMenu.switchSelectAllModeRemote(isAll);

        }
    }

    private class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Stores the overdue flag and callback passed in by the host.
     */
    public void updateOverdueState(boolean isFlowCardOverdue, OverdueStateCallback onFlowCardOverdueCallback) {
        this.isFlowCardOverdue = isFlowCardOverdue;
        this.overdueStateCallback = onFlowCardOverdueCallback;
    }

    private boolean isFlowCardOverdue = false;

    /**
     * On the loop tab a long press is consumed and does nothing. Elsewhere it toggles select mode:
     * entering selects the pressed item and shows the cancel menu, and leaving clears everything
     * and shows the select menu. Returning true keeps a click from following.
     */
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (i >= 0 && i < mFileList.size()) {

                if(2== remoteModeFilePage){
                    return true;
                }

                FileItem item = mFileList.get(i);
                if (mSelectMode) {
                    mSelectMode = false;
                    mSelectFileList.clear();
                    for (FileItem item2 : mFileList) {
                        item2.selected = false;
                    }
                    mAdapter.setSelectMode(false);
                    showSelectMenu();
                } else {
                    mSelectMode = true;
                    mSelectFileList.clear();
                    for (FileItem item2 : mFileList) {
                        item2.selected = false;
                    }
                    mAdapter.setSelectMode(true);
                    item.selected = true;
                    mSelectFileList.add(item);
                    mAdapter.notifyDataSetChanged();
                    showCancelMenu();
                }
            }
            return true;
        }
    }
}
