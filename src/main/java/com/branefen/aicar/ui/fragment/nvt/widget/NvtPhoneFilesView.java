/*
 * Shows the phone's locally stored captures in a sticky-header grid with three tabs: images (code
 * 3), videos (code 4) and locked videos (code 5). Choosing a tab records an analytics event and
 * asks one shared FileSorter to list a directory. Its callback sorts the result and posts it as
 * message 998 to a handler, and dispatchMessage then swaps the grid contents, sets the empty
 * placeholders and resets multi-select state. Tapping a cell either opens the file in a photo or
 * video browser or, in multi-select mode, toggles its selection.
 */
package com.branefen.aicar.ui.fragment.nvt.widget;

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
import com.branefen.libnet.file.sort.FileSorter;
import com.branefen.libnet.file.worker.AppDirectories;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NvtPhoneFilesView extends RelativeLayout {
    private static final String logTag = NvtPhoneFilesView.class.getSimpleName();

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the view, and load results reach dispatchMessage on that thread.
     */
    private final Handler messageHandler = new ViewHandler(this);

    /**
     * Holds the view only weakly so queued messages do not keep it alive; once the view has been
     * collected, arriving messages are dropped.
     */
    static class ViewHandler extends Handler {
        private final WeakReference<NvtPhoneFilesView> viewRef;

        ViewHandler(NvtPhoneFilesView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message message) {
            NvtPhoneFilesView view = viewRef.get();
            if (view != null) {
                view.dispatchMessage(message);
            }
        }
    }

    private TextView noFileVideoView;
    private TextView noFileImageView;
    /**
     * Tab code last passed to showTab (3, 4 or 5); dispatchMessage reads it to pick which empty
     * placeholder to show.
     */
    private int currentTab;

    /**
     * List the grid displays; dispatchMessage clears and refills this same instance on each load,
     * then notifies the adapter.
     */
    private List<FileItem> fileItems = new ArrayList<>();

    /**
     * Items toggled in multi-select mode, kept in step with each item's selected flag and emptied
     * on every reload.
     */
    private List<FileItem> selectedItems = new ArrayList<>();
    private boolean multiSelectMode = false;

    private FileAdapter fileAdapter;
    private ProgressDialog progressDialog;

    /**
     * Created lazily by whichever load method runs first and then reused by the other two, so
     * every tab goes through that first callback.
     */
    private FileSorter fileLister;

    public NvtPhoneFilesView(Context context) {
        super(context);
        initViews();
    }

    public NvtPhoneFilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NvtPhoneFilesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_nvt_phone_file_list, this);
        noFileImageView = findViewById(R.id.phone_no_file_img);
        noFileVideoView = findViewById(R.id.phone_no_file_video);

        StickyGridHeadersGridView fileList = findViewById(R.id.gridview);
        fileList.setOnItemClickListener(new FileItemClickListener());
        fileList.setOnItemSelectedListener(new NoOpItemSelectedListener());
        fileAdapter = new FileAdapter(getContext(), fileItems, false);
        fileList.setAdapter(fileAdapter);

        // Not cancelable, so the user cannot close it; in this view it is dismissed only on
        // message 1000.
        progressDialog = new ProgressDialog(this.getContext());
        progressDialog.setMessage(this.getContext().getString(R.string.deleting_files));
        progressDialog.setCancelable(false);

        RadioGroup radioGroup = findViewById(R.id.phone_file_fragmen_tab);
        RadioButton btnCaptureImg = findViewById(R.id.phone_file_capture_img);
        // The image tab is checked before the change listener is attached, so no callback fires
        // here; the first load comes from the explicit showTab(3) call below.
        btnCaptureImg.setChecked(true);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onTabChecked(group, checkedId);
        });

        // 图片
        showTab(3);
    }

    /**
     * Maps a radio button id to a tab code; an id matching none of the three buttons leaves the
     * tab and the list unchanged.
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.phone_file_capture_img) {
            showTab(3);
        } else if (checkedId == R.id.phone_file_capture_video) {
            showTab(4);
        } else if (checkedId == R.id.phone_file_lock) {
            showTab(5);
        }
    }

    /**
     * The tab is stored before the load starts, so the later 998 message is matched against the
     * tab now shown. Tabs 4 and 5 record the same event name.
     */
    private void showTab(int pos) {
        currentTab = pos;
        if (3 == pos) {
            AnalyticsCollector.getInstance().trackEvent("mine_video_tab_picture");
            loadImageFiles();
        } else if (4 == pos) {
            AnalyticsCollector.getInstance().trackEvent("mine_video_tab_video");
            loadVideoFiles();
        } else if (5 == pos) {
            AnalyticsCollector.getInstance().trackEvent("mine_video_tab_video");
            loadLockedVideoFiles();
        }
    }

    private void loadImageFiles() {
        LogUtils.d(logTag, "runImageFileList, path=" + AppDirectories.captureDir);
        if (fileLister == null) {
            fileLister = new FileSorter() {
                @Override
                public void onFileListLoaded(int total, String parent, ArrayList<FileItem> items) {
                    // Sorts with comparator 3 and then FileSorter.sortList before posting. Any 998
                    // still queued is removed first, so if listings for images and then videos are
                    // both waiting, only the video list is applied.
                    Collections.sort(items, FileSorter.getComparator(3));
                    FileSorter.sortList(items);

                    messageHandler.removeMessages(998);
                    Message msg = messageHandler.obtainMessage(998, items);
                    messageHandler.sendMessage(msg);
                }
            };
        }
        // Apart from the directory, the second argument (1 here, 2 and 65535 in the other loads)
        // is the only thing that differs between the three tabs.
        fileLister.loadFiles(AppDirectories.captureDir, 1, false);
    }

    private void loadVideoFiles() {
        LogUtils.d(logTag, "runVideoFileList, path=" + AppDirectories.baseDir);
        if (fileLister == null) {
            fileLister = new FileSorter() {
                @Override
                public void onFileListLoaded(int total, String parent, ArrayList<FileItem> items) {
                    Collections.sort(items, FileSorter.getComparator(3));
                    FileSorter.sortList(items);

                    messageHandler.removeMessages(998);
                    Message msg = messageHandler.obtainMessage(998, items);
                    messageHandler.sendMessage(msg);
                }
            };
        }
        fileLister.loadFiles(AppDirectories.baseDir, 2, false);
    }

    private void loadLockedVideoFiles() {
        LogUtils.d(logTag, "runLockVideoFileList, path=" + AppDirectories.lockDir);
        if (fileLister == null) {
            fileLister = new FileSorter() {
                @Override
                public void onFileListLoaded(int total, String parent, ArrayList<FileItem> items) {
                    Collections.sort(items, FileSorter.getComparator(3));
                    FileSorter.sortList(items);

                    messageHandler.removeMessages(998);
                    Message msg = messageHandler.obtainMessage(998, items);
                    messageHandler.sendMessage(msg);
                }
            };
        }
        fileLister.loadFiles(AppDirectories.lockDir, 65535, false);
    }

    private void openFile(FileItem item) {
        File file = new File(item.getPath());
        if (1 == item.type) {
            Intent intent = new Intent(getContext(), PhotoBrowActivity.class);
            intent.putExtra("push_img_url", "file://" + item.getPath());
            intent.putExtra("push_img_time", item.timeText);
            intent.putExtra("push_img_position", "");
            LogUtils.i(logTag, "PhotoBrowActivity push_img_url =" + "file://" + item.getPath());
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), UrlVideoBrowActivity.class);
            intent.putExtra(UrlVideoBrowActivity.EXTRA_VIDEO_URL, "file://" + item.getPath());
            intent.putExtra(UrlVideoBrowActivity.EXTRA_URL_TYPE,0);
            LogUtils.i(logTag, "UrlVideoBrowActivity video_url =" + item.getPath());
            getContext().startActivity(intent);
        }
    }

    /**
     * Called by ViewHandler for each message: 998 replaces the list, 999 and 1000 show and hide
     * the progress dialog, and any other code is ignored.
     */
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 998:
                fileItems.clear();
                List<FileItem> files = (List<FileItem>) (msg.obj);

                // The placeholder choice uses the incoming list: tab 3 shows the image
                // placeholder, tabs 4 and 5 the video one, and a non-empty list hides both.
                updateEmptyViews(files.size() < 1, 3 == currentTab ? true : false);
                fileItems.addAll(files);
                fileAdapter.notifyDataSetChanged();

                // Every reload leaves multi-select mode and clears all selection flags, so no
                // selection carries over between tabs or loads.
                multiSelectMode = false;
                selectedItems.clear();
                for (FileItem item : fileItems) {
                    item.selected = false;
                }
                fileAdapter.setSelectable(multiSelectMode);
                break;
            case 999:
                progressDialog.show();
                break;
            case 1000:
                progressDialog.dismiss();
                break;
        }
    }

    private void updateEmptyViews(boolean noFiles, boolean isFitmap) {
        if (noFiles) {
            if (isFitmap) {
                noFileImageView.setVisibility(View.VISIBLE);
                noFileVideoView.setVisibility(View.GONE);
            } else {
                noFileImageView.setVisibility(View.GONE);
                noFileVideoView.setVisibility(View.VISIBLE);
            }
        } else {
            noFileImageView.setVisibility(View.GONE);
            noFileVideoView.setVisibility(View.GONE);
        }
    }

    private class FileItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // Ignores positions outside the current list, such as -1, or a position past the end
            // after a reload shrank the list.
            if (pos < 0 || pos >= fileItems.size()) {
                return;
            }

            FileItem clickedItem = fileItems.get(pos);
            if (!multiSelectMode) {
                // Parent entries named ".." and directories are not opened; only plain files are,
                // after which refresh(pos) redraws that cell.
                if (clickedItem.name.equals("..")) {
                    return;
                }

                String path = clickedItem.getPath();
                File file = new File(path);

                if (!file.isDirectory()) {
                    openFile(clickedItem);
                    fileAdapter.refresh(pos);
                }
            } else {
                // Toggles the item: the selected flag and membership in selectedItems always
                // change together, then the whole grid is redrawn.
                if (selectedItems.contains(clickedItem)) {
                    clickedItem.selected = false;
                    selectedItems.remove(clickedItem);
                    fileAdapter.notifyDataSetChanged();
                } else {
                    clickedItem.selected = true;
                    selectedItems.add(clickedItem);
                    fileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Selection events are ignored; all interaction goes through FileItemClickListener.
     */
    private class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
