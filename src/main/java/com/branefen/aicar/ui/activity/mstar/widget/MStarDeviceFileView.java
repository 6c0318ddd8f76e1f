/*
 * Shows a remote device's files in a sticky-header grid with three tabs: captured photos (type 1),
 * loop videos (type 2) and locked videos (type 3). Picking a tab sets mFileType and reads that
 * category from the FileListManager singleton. The result goes through ViewHandler message 999,
 * which clears the grid and shows loading, then message 998, which fills it, re-attaches running
 * downloads and leaves select mode. A long press toggles select mode; the host then calls
 * selectAll, downloadSelected or deleteSelected and hears back through FileViewListener. Downloads
 * are DownloadManager tasks tied to grid items through downloadMap, whose callbacks update
 * progress on the handler's thread.
 */
package com.branefen.aicar.ui.activity.mstar.widget;

import android.app.Activity;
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
import com.branefen.aicar.ui.activity.mstar.FileListManager;
import com.branefen.aicar.ui.activity.mstar.video.MStarVideoPlayerActivity;
import com.branefen.aicar.ui.fragment.nvt.adapter.FileAdapter;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.commonres.util.FileUtils;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libnet.file.worker.AppDirectories;
import com.branefen.libnet.file.task.DownloadTask;
import com.branefen.libnet.file.sort.FileSorter;
import com.branefen.libnet.file.manager.DownloadManager;
import com.branefen.mstar.config.WifiDvrConfig;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：mstar设备文件列表页面
 */
public class MStarDeviceFileView extends RelativeLayout implements RadioGroup.OnCheckedChangeListener, FileListManager.FileListListener {

    private static final String TAG = MStarDeviceFileView.class.getSimpleName();

    /**
     * Created in init, so it is bound to the looper of the thread that builds the view; every list
     * reload and download callback runs through it.
     */
    private ViewHandler mHandler;
    private TextView noFileImgView;
    private TextView noFileVideoView;
    /**
     * Renders mFileList directly, so any change to that list or to an item's selected, downloading
     * or progress fields needs notifyDataSetChanged to show.
     */
    private FileAdapter mAdapter;
    private List<FileItem> mFileList = new ArrayList<>();
    /**
     * Holds the same FileItem objects as mFileList, not copies, so an item's selected flag and its
     * membership here must be changed together.
     */
    private List<FileItem> mSelectedList = new ArrayList<>();
    private boolean mSelectMode = false;

    //1:抓拍图片 2:循环录像 3:加锁录像
    private int mFileType = 1;
    /**
     * May be null; every notify helper checks it before calling.
     */
    private FileViewListener mListener;
    private Activity mActivity;

    /**
     * Snapshot of the selection when a download starts; finished entries are removed by name in
     * onFinish, and failed ones in onError.
     */
    private List<FileItem> mDownloadQueue = new ArrayList<>();
    /**
     * Callbacks for the hosting screen: whether every file is selected, when select mode ends, and
     * when a long press has just entered select mode.
     */
    public interface FileViewListener {
        void onSelectAllChanged(boolean isAll);
        void onExitSelectMode();

        void onDownloadRequested();
    }

    public MStarDeviceFileView(Context context) {
        super(context);
        init();
    }

    public MStarDeviceFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MStarDeviceFileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The listener is registered before the capture button is checked. If that button starts
     * unchecked, checking it fires onCheckedChanged and loads type 1, and refreshDefaultList loads
     * type 1 again.
     */
    protected void init() {
        mHandler = new ViewHandler(this);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_nvt_remote_file, this);
        noFileImgView = findViewById(R.id.remote_no_file_img);
        noFileVideoView = findViewById(R.id.remote_no_file_video);
        StickyGridHeadersGridView mGridView = findViewById(R.id.remote_file_gridview);
        mGridView.setOnItemClickListener(new ItemClickListener());
        mGridView.setOnItemSelectedListener(new ItemSelectedListener());
        mGridView.setOnItemLongClickListener(new ItemLongClickListener());
        mAdapter = new FileAdapter(getContext(), mFileList, true);
        mGridView.setAdapter(mAdapter);

        // Second load trace: the first loadFileList leaves 999 and 998 queued; the second removes
        // both and queues a fresh pair, so the handler runs one clear and one fill.
        RadioGroup radioGroup = findViewById(R.id.remote_file_fragmen_tab);
        radioGroup.setOnCheckedChangeListener(this);
        RadioButton radioButton = findViewById(R.id.remote_file_capture_img);
        radioButton.setChecked(true);

        //注册FileListManager监听
        FileListManager.getInstance().setListener(this);
        //刷新列表
        refreshDefaultList();
    }

    private void refreshDefaultList() {
        refreshCaptureImgFiles();
    }

    private void refreshCaptureImgFiles() {
        LogUtils.v(TAG, "refreshCaptureImgPathFiles");
        loadFileList(1);
    }
    private void refreshCaptureVideoFiles() {
        LogUtils.v(TAG, "refreshCaptureVideoPathFiles");
        loadFileList(2);
    }
    private void refreshLockVideoFiles() {
        LogUtils.v(TAG, "refreshLockVideoPathFiles");
        loadFileList(3);
    }
    /**
     * Starts with nothing selected, clearing flags left from earlier use, so mSelectedList and the
     * item flags agree.
     */
    public void enterSelectMode() {
        mSelectMode = true;
        mSelectedList.clear();
        for (FileItem item : mFileList) {
            item.selected = false;
        }
        mAdapter.setSelectable(true);
    }

    /**
     * Unlike enterSelectMode, this also tells the listener, so the host's selection controls can
     * close.
     */
    public void exitSelectMode() {
        mSelectMode = false;
        mSelectedList.clear();
        for (FileItem item : mFileList) {
            item.selected = false;
        }
        mAdapter.setSelectable(false);

        if (mListener != null) {
            mListener.onExitSelectMode();
        }
    }

    /**
     * An empty list returns early, so the listener is not told about select-all. Otherwise every
     * item gets the same flag and mSelectedList ends up holding all items or none; contains()
     * stops an item already selected from being added twice.
     */
    public void selectAll(boolean selectAll) {
        if (mFileList.size() < 1){
            return;
        }

        if (selectAll) {
            for (FileItem item : mFileList) {
                item.selected = true;
                //更新界面状态
                mAdapter.notifyDataSetChanged();
                if (!mSelectedList.contains(item)) {
                    mSelectedList.add(item);
                }
            }
            notifySelectAll(true);
        } else {
            for (FileItem item : mFileList) {
                item.selected = false;
                mAdapter.notifyDataSetChanged();
            }
            mSelectedList.clear();

            notifySelectAll(false);
        }
    }

    /**
     * Select mode is left in both branches, so a tap with nothing selected shows the toast and
     * still closes the selection UI.
     */
    public void downloadSelected() {
        //下载列表选中文件
        if (mSelectedList.size() < 1) {
            Toast.makeText(
                    getContext(),
                    "未选中任何文件",
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            //开启文件下载
            mDownloadQueue.clear();
            // The queue gets its own copy of the selection because mSelectedList is cleared just
            // below.
            mDownloadQueue.addAll(mSelectedList);

            downloadFiles(mSelectedList);
        }

        mSelectMode = false;
        mSelectedList.clear();
        for (FileItem item : mFileList) {
            item.selected = false;
        }
        mAdapter.setSelectable(false);

        if (mListener != null) {
            mListener.onExitSelectMode();
        }
    }

    /**
     * Same flow as downloadSelected: delete what is selected, or show a toast, and always leave
     * select mode afterwards.
     */
    public void deleteSelected() {
        //删除选中文件列表
        if (mSelectedList.size() < 1) {
            Toast.makeText(
                    getContext(),
                    "未选中任何文件",
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            deleteFiles(mSelectedList);
        }

        mSelectMode = false;
        mSelectedList.clear();
        for (FileItem item : mFileList) {
            item.selected = false;
        }
        mAdapter.setSelectable(false);

        if (mListener != null) {
            mListener.onExitSelectMode();
        }
    }

    /**
     * Each item is deleted on the manager by its path and dropped from the local list at once, so
     * the grid updates before the manager refresh below.
     */
    private void deleteFiles(List<FileItem> fileItems) {
        for (FileItem item : fileItems) {
            FileListManager.getInstance().deleteFile(item.getPath());
            mFileList.remove(item);
            //更新界面状态
            mAdapter.notifyDataSetChanged();
        }
        //刷新列表
        FileListManager.getInstance().refresh();
    }

    /**
     * mFileType is set first because the handler, the empty-state view and getDownloadFolderPath
     * all read it when they later run.
     */
    private void loadFileList(int type) {
        LogUtils.v(TAG, "runFileList");
        mFileType = type;

        //999:开始刷新
        mHandler.removeMessages(999);
        // removeMessages before each send keeps at most one pending 999 and one 998, so fast tab
        // switches do not stack reloads. Both go through the same handler, so 999 always runs
        // before its 998.
        mHandler.sendEmptyMessage(999);

        if (FileListManager.getInstance() != null) {
            List<FileItem> fileItemList = getFileListByType(type);
            //处理列表排序
            Collections.sort(fileItemList, FileSorter.getComparator(3));
            FileSorter.sortList(fileItemList);

            //998:刷新完成
            mHandler.removeMessages(998);
            // The sorted list travels in msg.obj and is copied into mFileList only when 998 runs.
            Message message = mHandler.obtainMessage(998, fileItemList);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Maps 1, 2 and 3 to photo, loop and lock files. Any other type, or a null or empty result,
     * gives a new empty list, so callers never get null.
     */
    private List<FileItem> getFileListByType(int type) {
        List<FileItem> fileLists = new ArrayList<>();
        List<FileItem> datas = null;

        if (1 == type) {
            datas = FileListManager.getInstance().getPhotoFiles();
        } else if (2 == type) {
            datas = FileListManager.getInstance().getLoopFiles();
        } else if (3 == type) {
            datas = FileListManager.getInstance().getLockFiles();
        }

        if (datas == null || datas.size() < 1) {
            datas = fileLists;
        }

        return datas;
    }

    /**
     * Each tab reloads its own category; an unknown id does nothing and leaves mFileType as it
     * was.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == (R.id.remote_file_capture_img)) {
            refreshCaptureImgFiles();
        } else if (checkedId == (R.id.remote_file_capture_video)) {
            refreshCaptureVideoFiles();
        } else if (checkedId == (R.id.remote_file_lock)) {
            refreshLockVideoFiles();
        }
    }

    /**
     * true is passed only for the photo tab, which puts the loading text on the photo label and
     * hides the video label. false makes the video label visible and hides the photo label.
     */
    private void showLoadingView(boolean show) {
        if(show){
            noFileImgView.setText(getResources().getString(R.string.data_loading));
            noFileVideoView.setVisibility(GONE);
            noFileImgView.setVisibility(VISIBLE);
        }else{
            noFileVideoView.setText(getResources().getString(R.string.data_loading));
            noFileImgView.setVisibility(GONE);
            noFileVideoView.setVisibility(VISIBLE);
        }
    }

    /**
     * isShow picks between showing a label and hiding both; isImg picks the photo or the video
     * label and its message. For example, an empty loop-video list gives isShow true and isImg
     * false, so the video label shows the no-video text.
     */
    private void updateNoFileView(boolean isShow, boolean isImg) {
        LogUtils.v(TAG, "updateNoFile");
        LogUtils.v(TAG, "isShow:" + isShow);
        LogUtils.v(TAG, "isImg:" + isImg);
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
     * Keeps only a weak reference, so a queued message does not hold the view in memory; messages
     * that arrive after the view is collected are dropped.
     */
    static final class ViewHandler extends Handler {

        private WeakReference<MStarDeviceFileView> viewRef;

        public ViewHandler(MStarDeviceFileView fileView) {
            viewRef = new WeakReference<MStarDeviceFileView>(fileView);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every case needs the view, so a collected view stops handling here.
            MStarDeviceFileView fileView = viewRef.get();
            if (fileView == null) {
                return;
            }

            switch (msg.what) {
                case 999:
                    fileView.showLoadingView(1 == fileView.mFileType);

                    fileView.mFileList.clear();
                    // downloadMap is cleared with the list because its items are about to be
                    // replaced; case 998 rebuilds it from the tasks still running.
                    fileView.downloadMap.clear();
                    //更新界面
                    fileView.mAdapter.notifyDataSetChanged();
                    break;
                case 998:
                    //清空列表
                    fileView.mFileList.clear();
                    // Cleared again because a download callback could have changed the list
                    // between 999 and this message.
                    fileView.downloadMap.clear();

                    //更新列表
                    List<FileItem> fileList = (List<FileItem>) msg.obj;

                    //刷新状态
                    fileView.updateNoFileView(fileList.size() < 1, 1 == fileView.mFileType);
                    fileView.mFileList.addAll(fileList);

                    LogUtils.i(TAG, "mHandler:SCAN_FINISHED");
                    LogUtils.i(TAG, "==========================");
                    // Each item starts idle with progress 0; only a running task found at the
                    // item's local path marks it as downloading again.
                    for (FileItem info : fileView.mFileList) {
                        LogUtils.i(TAG, "" + info.name);
                        info.downloading = false;
                        info.progress = 0;

                        final String filePath;
                        // Running tasks are looked up by the local download path. A match restores
                        // its progress and re-attaches the listener, so progress shows again after
                        // a reload.
                        filePath = fileView.getDownloadFolderPath() + "/" + info.name;
                        //从下载任务列表获取进度
                        DownloadTask downloadTask = DownloadManager.getInstance().findTask(filePath);
                        if (downloadTask != null) {
                            //增加状态监听
                            downloadTask.setListener(fileView.downloadListener);
                            fileView.downloadMap.put(downloadTask, info);

                            info.downloading = true;
                            info.progress = downloadTask.getProgress();
                        }
                    }
                    LogUtils.i(TAG, "==========================");
                    fileView.mAdapter.notifyDataSetChanged();

                    // A reload always ends select mode, because old selections would point at
                    // items that are no longer in the list.
                    fileView.mSelectMode = false;
                    fileView.mSelectedList.clear();
                    for (FileItem item : fileView.mFileList) {
                        item.selected = false;
                    }
                    fileView.mAdapter.setSelectable(false);
                    //退出选择模式，通知界面
                    fileView.notifyExitSelect();
                    break;
                // Only redraws the empty-state label from the current list size.
                case 1000:
                    fileView.updateNoFileView(fileView.mFileList.size() < 1, 1 == fileView.mFileType);
                    break;
                // Takes a list of items in msg.obj and downloads them through downloadFiles.
                case 1001:
                    List<FileItem> downloadFiles = (List<FileItem>) msg.obj;
                    fileView.downloadFiles(downloadFiles);
                    break;
            }
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rejects positions outside mFileList, so a stale click from the grid cannot index
            // past the list.
            if (position < 0 || position >= mFileList.size()) {
                return;
            }
            FileItem item = mFileList.get(position);
            //选中模式
            if (mSelectMode) {
                // ".." entries cannot be selected.
                if (item.name.equals("..")){
                    return;
                }
                if (mSelectedList.contains(item)) {
                    item.selected = false;
                    mSelectedList.remove(item);
                    //更新界面状态
                    mAdapter.notifyDataSetChanged();
                } else {
                    item.selected = true;
                    mSelectedList.add(item);
                    //更新界面状态
                    mAdapter.notifyDataSetChanged();
                }

                // Select-all means every listed item is selected. For example, with 3 files,
                // selecting the third when the other two are already selected gives sizes 3 == 3,
                // so true is reported.
                notifySelectAll(mFileList.size() == mSelectedList.size());
            } else {
                // 正常模式
                if (!item.dir) {
                    if (item.type == 1){
                        //打开文件浏览器
                        Intent photoIntent = new Intent(getContext(), PhotoBrowActivity.class);
                        photoIntent.putExtra("push_img_url", item.url);
                        photoIntent.putExtra("push_img_time", item.time);
                        photoIntent.putExtra("push_img_position", "");
                        LogUtils.i(TAG, "PhotoBrowActivity push_img_url =" + item.url);
                        getContext().startActivity(photoIntent);
                    }else if(item.type == 2) {
                        //打开视频播放
                        UploadMPaaSManager.getInstance().reportDvrPlayBackVideoEvent(getCurrentDeviceTypeId(), "WiFi", "无法统计");
                        LogUtils.i(TAG, "UrlVideoBrowActivity video_url =" + item.url);
                        Intent videoIntent = new Intent(getContext(), MStarVideoPlayerActivity.class);
                        videoIntent.putExtra("url", item.url);
                        getContext().startActivity(videoIntent);
                    }
                }
            }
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

    /**
     * Toggles select mode. Leaving clears every flag; entering selects just the pressed item.
     * Returning true, even for a bad position, consumes the long press, so AdapterView does not
     * also fire a click.
     */
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < 0 || position >= mFileList.size()) {
                return true;
            }

            FileItem item = mFileList.get(position);

            //退出选中模式？
            if (mSelectMode) {
                mSelectMode = false;
                mSelectedList.clear();
                for (FileItem info : mFileList) {
                    info.selected = false;
                }
                mAdapter.setSelectable(mSelectMode);
                //退出选择模式，通知界面
                notifyExitSelect();
            } else {
                //进入选中模式
                mSelectMode = true;
                mSelectedList.clear();
                for (FileItem info : mFileList) {
                    info.selected = false;
                }
                mAdapter.setSelectable(mSelectMode);

                item.selected = true;
                mSelectedList.add(item);

                //更新界面状态
                mAdapter.notifyDataSetChanged();

                //请求下载，通知界面
                notifyDownloadRequested();
            }

            return true;
        }
    }

    /**
     * 下载文件列表
     *
     * @param infos 需要下载的文件列表
     */
    private void downloadFiles(List<FileItem> infos) {
        // Directories are skipped here, and downloadFile checks again because it is public.
        for (FileItem info : infos) {
            //目录不下载，继续下一个
            if (info.dir) {
                continue;
            }

            downloadFile(info);
        }
    }

    /**
     * 下载单个文件
     * @param info 需要下载的文件
     */
    public void downloadFile(FileItem info) {
        if(info.dir){
            return;
        }
        // Refuses empty, ".", ".." and any name with a path separator, so the target stays
        // directly inside the download folder.
        if (!isPlainFileName(info.name)) {
            LogUtils.d(TAG, "downloadFile,invalid name=" + info.name);
            return;
        }
        //准备参数
        String folderPath = getDownloadFolderPath();

        final String filePath = folderPath + "/" + info.name;
        LogUtils.d(TAG, "downloadFile,filePath=" + filePath);

        //获取之前的任务
        DownloadTask oldDownloadTask = DownloadManager.getInstance().findTask(filePath);
        if(oldDownloadTask != null){
            DownloadManager.getInstance().removeTask(oldDownloadTask);

            //更新之前的状态
            FileItem olditem = downloadMap.get(oldDownloadTask);
            if (olditem != null) {
                olditem.progress = 0;

                mAdapter.notifyDataSetChanged();
            }
        }

        //新建下载任务
        DownloadTask downloadTask = new DownloadTask(filePath, downloadListener, info.downloadUrl, true);
        LogUtils.d(TAG, "downloadFile,filePath=" + filePath+"\ninfo.downLoadUrl="+info.downloadUrl);
        // The map entry is added before addTask, so a callback from the new task can already find
        // its item.
        downloadMap.put(downloadTask, info);
        info.downloading = true;
        info.progress = downloadTask.getProgress();
        DownloadManager.getInstance().addTask(downloadTask);
    }

    /**
     * Photos go to captureDir and locked videos to lockDir; type 2 and any other value go to
     * baseDir. downloadFile and the 998 task lookup both use this, so they must agree on the
     * folder.
     */
    private String getDownloadFolderPath() {
        if (1 == mFileType) {
            return AppDirectories.captureDir;
        } else if (3 == mFileType) {
            return AppDirectories.lockDir;
        }
        return AppDirectories.baseDir;
    }

    /**
     * File.getName returns only the last part of a path. For example, "dir/a.mp4" gives "a.mp4",
     * which differs from the name, so the name is refused.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Ties DownloadManager tasks to the grid items they update. Callbacks look items up here, and
     * a task missing from the map changes nothing.
     */
    private Map<DownloadTask, FileItem> downloadMap = new HashMap<>();
    /**
     * DownloadManager calls these with no thread guarantee shown, so every item and adapter change
     * is posted to mHandler, or in onError run through mActivity.
     */
    private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public void onStart(final DownloadTask task) {
            LogUtils.i(TAG, "onDownloadStart()");
            //更新状态
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The task may have left the map because of a reload or a retry, so a missing
                    // item is ignored.
                    FileItem info = downloadMap.get(task);
                    if (info != null) {
                        info.downloading = true;
                        info.progress = task.getProgress();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onFinish(final DownloadTask task, final boolean succeed) {
            LogUtils.i(TAG, "onDownloadEnd:succeed = " + succeed);
            //更新状态
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (succeed) {
                        FileItem info = downloadMap.get(task);
                        if (info != null) {
                            info.downloading = false;
                            info.progress = 0;
                            mAdapter.notifyDataSetChanged();

                            // Once an item is found, it is marked idle, the file at the task's
                            // local path is deleted, and the first queue entry with the same name
                            // is removed. The loop breaks right after the removal, so iteration
                            // does not continue over the changed list.
                            FileUtils.deleteFile(task.getLocalPath());
                            //从下载队列中移除已完成的文件
                            for (FileItem item : mDownloadQueue){
                                if (!TextUtils.isEmpty(info.name) && info.name.equals(item.name)){
                                    mDownloadQueue.remove(item);
                                    break;
                                }
                            }
                        }

                        //从任务列表中删除已完成的任务
                        DownloadManager.getInstance().removeTask(task);

                        com.branefen.libnet.file.manager.FileListManager.getInstance().refreshDownloading();
                        //全部下载完成才提示
                        boolean showTips = true;
                        for (FileItem item : downloadMap.values()){
                            if (item.downloading){
                                showTips = false;
                            }
                        }
                        if (showTips){
                            Toast.makeText(
                                    getContext(),
                                    R.string.tip_download_success,
                                    Toast.LENGTH_LONG
                            ).show();
                        }


                    } else {
                        FileItem info = downloadMap.get(task);
                        if (info != null) {
                            info.downloading = false;
                            info.progress = 0;
                            mAdapter.notifyDataSetChanged();

                            // On failure the task leaves both downloadMap and DownloadManager, so
                            // later callbacks for it find no item.
                            downloadMap.remove(task);
                        }

                        //从任务列表中删除该任务
                        DownloadManager.getInstance().removeTask(task);

                        Toast.makeText(
                                getContext(),
                                R.string.tip_download_failed,
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            });
        }

        @Override
        public void onProgress(final DownloadTask task, final int progress) {
            LogUtils.i(TAG, "onDownloadProgress:progress = " + progress);
            //更新状态
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FileItem info = downloadMap.get(task);
                    if (info != null) {
                        info.downloading = true;
                        info.progress = progress;

                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onError(final DownloadTask task) {
            // Needs setActivity to have been called before any download fails, because mActivity
            // is used here.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter is refreshed even when the task has no item.
                    FileItem info = downloadMap.get(task);
                    if (info != null) {
                        info.downloading = false;
                        info.progress = 0;
                        mDownloadQueue.remove(info);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Ends select mode without telling the listener and always unregisters from FileListManager.
     * It always returns false; after this call the view no longer hears about file list changes.
     */
    public boolean onBackPressed2() {
        LogUtils.i(TAG, "onBackPressed()");
        if (mSelectMode) {
            mSelectMode = false;
            mSelectedList.clear();
            for (FileItem item : mFileList) {
                item.selected = false;
            }
            mAdapter.setSelectable(false);
        }

        //移除监听
        FileListManager.getInstance().removeListener(this);

        return false;
    }

    @Override
    public void onFileListChanged(int type) {
        // Manager categories 0, 1 and 2 match this view's types 1, 2 and 3; only a change to the
        // category on screen triggers a reload.
        switch (type) {
            case 0:
                if (1 == mFileType) {
                    //刷新显示
                    loadFileList(mFileType);
                }
                break;
            case 1:
                if (2 == mFileType) {
                    //刷新显示
                    loadFileList(mFileType);
                }
                break;
            case 2:
                if (3 == mFileType) {
                    //刷新显示
                    loadFileList(mFileType);
                }
                break;
        }
    }

    public void setListener(FileViewListener listener) {
        mListener = listener;
    }

    /**
     * Returns "" for any factory value not listed, and that empty string is what gets reported.
     */
    private String getCurrentDeviceTypeId(){
        switch(WifiDvrConfig.DVR_FACTORY){
            case ONEED:
            return  "ONEED";
            case SHENHANG:
            return  "SHENHANG";
            case ANZHIXIANG:
            return  "ANZHIXIANG";
        }

        return  "";
    }

    private void notifyExitSelect() {
        if (mListener != null) {
            mListener.onExitSelectMode();
        }
    }
    private void notifyDownloadRequested() {
        if (mListener != null) {
            mListener.onDownloadRequested();
        }
    }

    private void notifySelectAll(boolean selectAll) {
        if (mListener != null) {
            mListener.onSelectAllChanged(selectAll);
        }
    }


    /**
     * Used only by the onError callback, so it must be set before any download can fail.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

}
