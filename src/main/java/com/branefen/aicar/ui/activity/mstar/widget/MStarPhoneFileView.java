/*
 * Shows photos and videos saved on the phone in a sticky-header grid with three tabs (pictures,
 * videos, locked videos), chosen through a radio group. Picking a tab records currentTab and asks
 * one shared FileSorter to scan the matching directory. The scanner's callback sorts the list and
 * posts message 998 to a weakly bound handler, which replaces the grid contents on the handler's
 * thread, resets selection state and shows the right empty-list hint. Tapping a grid item either
 * opens it in a photo or video browser activity or, while selectMode is on, toggles it in
 * selectedFiles. Messages 999 and 1000 show and hide a non-cancelable progress dialog.
 */
package com.branefen.aicar.ui.activity.mstar.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.ui.activity.brow.PhotoBrowActivity;
import com.branefen.aicar.ui.activity.brow.UrlVideoBrowActivity;
import com.branefen.aicar.ui.fragment.nvt.adapter.FileAdapter;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.libnet.file.sort.FileSorter;
import com.branefen.libnet.file.worker.AppDirectories;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 手机本地视频/图片浏览
 */
public class MStarPhoneFileView extends RelativeLayout{
    private static final String TAG = MStarPhoneFileView.class.getSimpleName();
    /**
     * Bound to the looper of the thread that constructs the view. The scanner callback posts its
     * results here, so the adapter and the empty hints are only touched on that thread.
     */
    private final Handler handler = new WeakHandler(this);
    private FileAdapter fileAdapter;
    /**
     * Backing list handed to FileAdapter in initView. It is cleared and refilled in place on each
     * scan result and never reassigned, so the adapter keeps working on the same list.
     */
    private List<FileItem> fileList = new ArrayList<>();
    private TextView noImageView, noVideoView; // 无文件时的提示
    /**
     * Tab code 3 (pictures), 4 (videos) or 5 (locked videos), set by switchTab. handleMessage2 and
     * the fast-click check in onTabChecked read it.
     */
    private int currentTab;
    /**
     * Kept in step with each FileItem.selected flag by the item click handler, and emptied
     * whenever a new scan result arrives.
     */
    private List<FileItem> selectedFiles = new ArrayList<>(); // 选中的文件
    private ProgressDialog progressDialog; // 文件删除进度弹窗
    /**
     * Created lazily by whichever load method runs first, then reused for every tab, so only that
     * first anonymous subclass is ever used. The three subclasses have identical callbacks, so
     * which one is created makes no difference.
     */
    private FileSorter fileScanner;
    /**
     * When false, item taps open files; when true, they toggle selection. Each new scan result
     * resets it to false.
     */
    private boolean selectMode = false; // 是否可多选

    public MStarPhoneFileView(Context context) {
        super(context);
        initView();
    }

    public MStarPhoneFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MStarPhoneFileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates the layout into this view, wires the grid to fileAdapter, and prepares the deletion
     * dialog and the tab listener. It then loads the pictures tab.
     */
    private void initView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_nvt_phone_file_list, this);
        noImageView = this.findViewById(R.id.phone_no_file_img);
        noVideoView = this.findViewById(R.id.phone_no_file_video);
        StickyGridHeadersGridView gridView = this.findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new ItemClickListener());
        gridView.setOnItemSelectedListener(new NoopItemSelectedListener());
        fileAdapter = new FileAdapter(getContext(), fileList, false);
        gridView.setAdapter(fileAdapter);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.deleting_files));
        progressDialog.setCancelable(false);
        RadioGroup fgLayout = findViewById(R.id.phone_file_fragmen_tab);
        RadioButton cameraRButton = findViewById(R.id.phone_file_capture_img);
        // The picture button is checked before the group listener is attached, so onTabChecked
        // does not fire here. The explicit switchTab(3) below does the first load instead.
        cameraRButton.setChecked(true);
        fgLayout.setOnCheckedChangeListener((radioGroup, checkId) -> {
            onTabChecked(radioGroup, checkId);
        });
        switchTab(3);
    }

    private void onTabChecked(RadioGroup tabGroup, int checkId) {
        // Check changes inside the short fast-click window are not loaded; the check goes back to
        // the tab whose files are shown.
        if (ClickUtils.isFastClickShort()) {
            // Maps currentTab back to its button: 4 to videos, 5 to locked videos, and anything
            // else, including 3, to pictures.
            int shownId = 4 == currentTab ? R.id.phone_file_capture_video
                    : 5 == currentTab ? R.id.phone_file_lock : R.id.phone_file_capture_img;
            // The group is re-checked only when it moved away from the shown tab, so a tap on the
            // already shown tab changes nothing.
            if (checkId != shownId) {
                tabGroup.check(shownId);
            }
            return;
        }

        if (checkId == R.id.phone_file_capture_img) { // 操作"图片"页签
            switchTab(3);
        } else if (checkId == R.id.phone_file_capture_video) { // 操作"视频"页签
            switchTab(4);
        } else if (checkId == R.id.phone_file_lock) { // 操作"加锁视频"页签
            switchTab(5);
        }
    }

    private void switchTab(int tabIndex) {
        // Stored before the scan starts, so the result handler picks the picture or video empty
        // hint for the tab now shown.
        currentTab = tabIndex;
        if (3 == tabIndex) {
            //查看图片的时机
            AnalyticsCollector.getInstance().trackEvent("mine_video_tab_picture");
            loadImageFiles();
        } else if (4 == tabIndex) {
            //查看视频的时机
            AnalyticsCollector.getInstance().trackEvent("mine_video_tab_video");
            loadVideoFiles();
        } else if (5 == tabIndex) {
            //查看视频的时机
            AnalyticsCollector.getInstance().trackEvent("mine_video_tab_video");
            loadLockedVideoFiles();
        }
    }

    /**
     * 加载图片列表，
     */
    private void loadImageFiles() {
        LogUtils.d(TAG, "runImageFileList, path=" + AppDirectories.captureDir);

        if (fileScanner == null) {
            fileScanner = new FileSorter() {
                @Override
                public void onFileListLoaded(int state, String msg, ArrayList<FileItem> fileList) {
                    // Sorts with comparator 3 and then passes the sorted list through sortList
                    // before handing it over. The state and msg arguments are ignored.
                    Collections.sort(fileList, FileSorter.getComparator(3));
                    FileSorter.sortList(fileList);
                    // Drops a result from an earlier scan that is still queued, so only the newest
                    // list is applied after quick tab switches.
                    handler.removeMessages(998);
                    Message message = handler.obtainMessage(998, fileList);
                    handler.sendMessage(message);
                }
            };
        }

        // Starts a scan of the capture directory. The result arrives through the shared scanner's
        // onFileListLoaded.
        fileScanner.loadFiles(AppDirectories.captureDir, 1, false);
    }

    /**
     * 加载视频列表，
     */
    private void loadVideoFiles() {
        LogUtils.d(TAG, "runVideoFileList, path=" + AppDirectories.baseDir);

        if (fileScanner == null) {
            fileScanner = new FileSorter() {
                @Override
                public void onFileListLoaded(int state, String msg, ArrayList<FileItem> fileList) {
                    Collections.sort(fileList, FileSorter.getComparator(3));
                    FileSorter.sortList(fileList);
                    handler.removeMessages(998);
                    Message message = handler.obtainMessage(998, fileList);
                    handler.sendMessage(message);
                }
            };
        }

        fileScanner.loadFiles(AppDirectories.baseDir, 2, false);
    }

    /**
     * 加载加锁视频列表，
     */
    private void loadLockedVideoFiles() {
        LogUtils.d(TAG, "runLockVideoFileList, path=" + AppDirectories.lockDir);

        if (fileScanner == null) {
            fileScanner = new FileSorter() {
                @Override
                public void onFileListLoaded(int state, String msg, ArrayList<FileItem> fileList) {
                    Collections.sort(fileList, FileSorter.getComparator(3));
                    FileSorter.sortList(fileList);
                    handler.removeMessages(998);
                    Message message = handler.obtainMessage(998, fileList);
                    handler.sendMessage(message);
                }
            };
        }

        fileScanner.loadFiles(AppDirectories.lockDir, 65535, false);
    }

    private void openFile(FileItem fileItem) {
        File file = new File(fileItem.getPath());

        if (1 == fileItem.type) { // 文件为图片，定位到浏览图片Activity
            Intent intent = new Intent(getContext(), PhotoBrowActivity.class);
            intent.putExtra("push_img_url", "file://" + fileItem.getPath());
            intent.putExtra("push_img_time", fileItem.timeText);
            intent.putExtra("push_img_position", "");
            LogUtils.i(TAG, "PhotoBrowActivity push_img_url =" + "file://" + fileItem.getPath());
            getContext().startActivity(intent);
        } else { // 文件为视频，定位到浏览Activity
            Intent intent = new Intent(getContext(), UrlVideoBrowActivity.class);
            intent.putExtra(UrlVideoBrowActivity.EXTRA_VIDEO_URL, "file://" + fileItem.getPath());
            intent.putExtra(UrlVideoBrowActivity.EXTRA_URL_TYPE, 0);
            LogUtils.i(TAG, "UrlVideoBrowActivity video_url =" + fileItem.getPath());
            getContext().startActivity(intent);
        }
    }

    /**
     * Holds the view only weakly, so queued messages do not keep a detached view alive. A message
     * that arrives after the view is collected is dropped.
     */
    static class WeakHandler extends Handler {
        private final WeakReference<MStarPhoneFileView> viewRef;

        WeakHandler(MStarPhoneFileView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MStarPhoneFileView view = viewRef.get();

            if (view != null)
                view.handleMessage2(msg);
        }
    }

    /**
     * Message codes: 998 carries a scanned, sorted file list; 999 shows the deletion dialog and
     * 1000 dismisses it. The handler delivers these on its own thread, where touching the views is
     * allowed.
     */
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 998: // 文件扫描完成，
                fileList.clear();
                // This local list shadows the field. The field is cleared first and then filled
                // from it.
                List<FileItem> fileList = (List<FileItem>) msg.obj;
                // The empty hint is chosen from currentTab at delivery time: tab 3 shows the
                // picture hint, and tabs 4 or 5 show the video hint.
                updateEmptyView(fileList.size() < 1, 3 == currentTab);
                this.fileList.addAll(fileList);
                fileAdapter.notifyDataSetChanged();
                // Any new list ends select mode and clears every selection flag, so selectedFiles
                // never holds items from an earlier list.
                selectMode = false;
                selectedFiles.clear();

                for (FileItem f : this.fileList)
                    f.selected = false;

                fileAdapter.setSelectable(selectMode);
                break;
            case 999: // 开始删除文件，显示无法取消的进度框
                progressDialog.show();
                break;
            case 1000: // 删除文件完成，
                progressDialog.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Shows at most one hint: none when the list has items, otherwise the picture hint or the
     * video hint according to isShowImgFile.
     */
    private void updateEmptyView(boolean empty, boolean isShowImgFile) {
        if (empty) {
            if (isShowImgFile) {
                noImageView.setVisibility(VISIBLE);
                noVideoView.setVisibility(GONE);
            } else {
                noImageView.setVisibility(GONE);
                noVideoView.setVisibility(VISIBLE);
            }
        } else {
            noImageView.setVisibility(GONE);
            noVideoView.setVisibility(GONE);
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> gridView, View itemView, int position, long id) {
            // Out-of-range positions are ignored rather than throwing from fileList.get.
            if (position < 0 || position >= fileList.size())
                return;

            FileItem item = fileList.get(position);

            if (!selectMode) {
                // 点击列表条目，打开文件
                if (item.name.equals("..")) // ".." 条目不处理
                    return;

                String filePath = item.getPath();
                File file = new File(filePath);

                // Entries whose path is a directory are skipped; only other paths reach openFile.
                if (file.isDirectory())
                    return;

                openFile(item);
                fileAdapter.refresh(position);
            } else {
                // 点击是为了选择条目
                if (selectedFiles.contains(item)) {
                    item.selected = false;
                    selectedFiles.remove(item);
                } else {
                    item.selected = true;
                    selectedFiles.add(item);
                }

                fileAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Accepts selection events from the grid and ignores them.
     */
    private class NoopItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> gridView, View itemView, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> gridView) {
        }
    }


}
