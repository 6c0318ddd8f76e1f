/*
 * A RelativeLayout that shows local recordings and captures in a tabbed grid, loads the list for
 * the checked tab through a FileSorter, and opens a tapped file in a viewer. A tab change goes
 * from onTabChecked to switchTab, which records fileType and asks the shared loader for a
 * directory. The loader's callback posts message 998 to a Handler that holds this view weakly, and
 * dispatchMessage then refills items, resets selection and toggles the empty-state labels on the
 * Handler's thread. Messages 999 and 1000 show and hide a non-cancellable progress dialog. A click
 * either opens a file or, while editMode is true, toggles it in selectedItems.
 */
package com.branefen.libnet.file.widget;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.collection.FileTypeUtil;
import com.branefen.libnet.R;
import com.branefen.libnet.file.activity.PhotoActivity;
import com.branefen.aicar.ui.fragment.hc.FileGridAdapter;
import com.branefen.libnet.file.worker.AppDirectories;
import com.branefen.libnet.file.sort.FileSorter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表的GridView，支持文件浏览，选择
 */
public class PhoneFileListView extends RelativeLayout {

    private final static String TAG = PhoneFileListView.class.getSimpleName();


    /**
     * switchTab maps tab types to these directories, and runFileList compares a path
     * case-insensitively against PATH_LOCK to pick its load type.
     */
    private final static String PATH_LOCK = AppDirectories.lockDir;
    public final static String PATH_CAPTURE = AppDirectories.captureDir;
    private final static String PATH_LOOP = AppDirectories.baseDir;

    /**
     * Created during field initialisation, so it is bound to the Looper of the thread that
     * constructs the view; it holds the view only weakly, so a queued message does not keep a
     * detached view alive.
     */
    private final Handler handler = new MessageHandler(this);

    /**
     * Created lazily by whichever load method runs first and then reused for every tab; both
     * methods install the same callback.
     */
    private FileSorter loader;

    private FileGridAdapter adapter;

    /**
     * The same list object is handed to the adapter in initViews, so dispatchMessage only clears
     * and refills it in place and then notifies the adapter, instead of assigning a new list.
     */
    private List<FileItem> items = new ArrayList<>();

    /**
     * Holds the items toggled in edit mode; every list reload empties it and clears each item's
     * selected flag.
     */
    private List<FileItem> selectedItems = new ArrayList<>();

    /**
     * Chooses between opening a clicked file and toggling its selection; every list reload sets it
     * back to false.
     */
    private boolean editMode = false;

    private ProgressDialog progressDialog;

    private RadioButton imgRadio;
    private RadioButton videoRadio;
    private RadioButton loopRadio;
    private RadioButton lockRadio;
    private TextView noImageText;
    private TextView noVideoText;
    /**
     * The last type given to switchTab: 1 for the loop tab, 2 for lock, 3 for captured images, 4
     * for captured videos; dispatchMessage reads it to decide which empty-state label to show.
     */
    private int fileType;


    /**
     * Each constructor inflates the layout and loads the default tab through initViews.
     */
    public PhoneFileListView(Context context) {
        super(context);
        initViews();
    }

    public PhoneFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PhoneFileListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Enables or disables all four tab buttons together; a null argument throws
     * NullPointerException when it is unboxed.
     */
    public void setRadioEnable(Boolean enable) {
        imgRadio.setEnabled(enable);
        videoRadio.setEnabled(enable);
        loopRadio.setEnabled(enable);
        lockRadio.setEnabled(enable);
    }

    /**
     * Sets up every view field that the other methods use, so it has to finish before any tab
     * switch or message is handled.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.phone_files_list_view, this);

        noImageText = (TextView) findViewById(R.id.phone_no_file_img);
        noVideoText = (TextView) findViewById(R.id.phone_no_file_video);
        StickyGridHeadersGridView gridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);

        imgRadio = (RadioButton) findViewById(R.id.phone_file_capture_img);
        videoRadio = (RadioButton) findViewById(R.id.phone_file_capture_video);
        loopRadio = (RadioButton) findViewById(R.id.phone_file_loop);
        lockRadio = (RadioButton) findViewById(R.id.phone_file_lock);

        gridView.setOnItemClickListener(new ItemClickListener());
        gridView.setOnItemSelectedListener(new ItemSelectedListener());
        adapter = new FileGridAdapter(getContext(), items, false);
        gridView.setAdapter(adapter);

        // Built once and reused; it cannot be cancelled by the user, so only message 1000
        // dismisses it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.deleting_files));
        progressDialog.setCancelable(false);

        RadioGroup mRadioGroup = findViewById(R.id.phone_file_fragmen_tab);
        RadioButton mImgCapture = findViewById(R.id.phone_file_capture_img);
        // The image tab is checked before the listener is attached, so no onTabChecked call fires
        // for it; switchTab(3) loads that first tab explicitly.
        mImgCapture.setChecked(true);
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));
        switchTab(3);

    }

    /**
     * Maps the checked radio id to a tab type; any other id is ignored and the current list stays.
     */
    private void onTabChecked(RadioGroup group, int checkId) {
        if (checkId == R.id.phone_file_lock) {
            switchTab(2);
        } else if (checkId == R.id.phone_file_capture_img) {
            switchTab(3);
        } else if (checkId == R.id.phone_file_capture_video) {
            switchTab(4);
        } else if (checkId == R.id.phone_file_loop) {
            switchTab(1);
        }
    }

    /**
     * fileType is stored before the load starts so the later 998 message can pick the right empty
     * label. Types 3 and 4 both read PATH_CAPTURE and differ only in the type passed to loadFiles
     * (1 versus 2); any value outside 1 to 4 is recorded but loads nothing.
     */
    private void switchTab(int type) {
        fileType = type;
        if (2 == type) { //紧急视频
            runFileList(PATH_LOCK);
        } else if (1 == type) {
            runFileList(PATH_LOOP);//循环视频
        } else if (3 == type) { //车辆抓拍
            runCaptureList();
        } else if (4 == type) { //车辆抓拍
            runFileList(PATH_CAPTURE);
        }
    }

    /**
     * An empty path returns before any load, leaving the current list on screen.
     */
    private void runFileList(String path) {
        if (TextUtils.isEmpty(path)) return;
        LogUtils.d(TAG, "runFileList, path=" + path);
        if (loader == null) {
            loader = new FileSorter() {
                @Override
                public void onFileListLoaded(int type, String orderBy, ArrayList<FileItem> list) {
                    // Drops any list result still waiting in the queue so that only the one just
                    // delivered gets applied.
                    handler.removeMessages(998);
                    Message msg = handler.obtainMessage(998, list);
                    handler.sendMessage(msg);
                }
            };
        }
        // The lock directory is loaded with type 65535; every other path uses 2. For example,
        // switchTab(1) loads PATH_LOOP with type 2.
        int type = 2;
        if (PATH_LOCK.equalsIgnoreCase(path))
            type = 65535;
        loader.loadFiles(path, type, false);
    }

    /**
     * Loads the capture directory with type 1, whereas the video capture tab reads the same
     * directory with type 2.
     */
    private void runCaptureList() {

        LogUtils.d(TAG, "runFileList, path=" + PATH_CAPTURE);
        if (loader == null) {
            loader = new FileSorter() {
                @Override
                public void onFileListLoaded(int type, String orderBy, ArrayList<FileItem> list) {
                    handler.removeMessages(998);
                    Message msg = handler.obtainMessage(998, list);
                    handler.sendMessage(msg);
                }
            };
        }
        loader.loadFiles(PATH_CAPTURE, 1, false);
    }


    /**
     * Type 1 opens PhotoActivity on the capture directory, positioned at the item's name. Type 2
     * starts an explicitly named video activity with the file's URI string and video_url_type 0.
     * Any other type sends a generic ACTION_VIEW with the MIME type from FileTypeUtil and read
     * permission on the URI. A failure in startActivity, such as no matching activity, is caught
     * and only printed.
     */
    private void openFile(FileItem item) {
        File file = new File(item.getPath());
        Intent intent;
        if (1 == item.type) {
            intent = new Intent(getContext(), PhotoActivity.class);
            intent.putExtra("key_photo_path", PATH_CAPTURE);
            intent.putExtra("key_photo_current", item.name);
        } else if (item.type == 2) {
            String uri = Uri.fromFile(file).toString();
            ComponentName component = new ComponentName("com.branefen.aicar",
                    "com.branefen.aicar.ui.activity.brow.UrlVideoBrowActivity");
            intent = new Intent();
            if (!TextUtils.isEmpty(uri)) {
                intent.putExtra("video_url", uri);
            }
            intent.putExtra("video_url_type", 0);
            LogUtils.i(TAG, "UrlVideoBrowActivity video_url =" + uri);
            intent.setComponent(component);
        } else {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), FileTypeUtil.getMimeType(item.type));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each message delivered by MessageHandler. Case 998 expects msg.obj to be a non-null
     * List of FileItem; a null obj would throw when its size is read.
     */
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 998: { //更新文件列表
                items.clear();
                List<FileItem> list = (List<FileItem>) msg.obj;
                // True for an empty list on any tab. For example, an empty result on the loop tab
                // (fileType 1) shows noVideoText, and on the image tab (fileType 3) it shows
                // noImageText.
                boolean isCaptureEmptyList = list.size() < 1;
                updateEmptyView(isCaptureEmptyList, 3 == fileType);
                items.addAll(list);
                adapter.notifyDataSetChanged();
                // Every reload leaves selection mode and clears each item's selected flag, so no
                // selection carries over to the new list.
                editMode = false;
                selectedItems.clear();
                for (FileItem item : items) {
                    item.selected = false;
                }
                adapter.setSelectMode(editMode);
            }
            break;
            case 999: //删除中显示进度
                progressDialog.show();
                break;
            case 1000: //结束删除显示
                progressDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * At most one of the two labels is visible; both are hidden whenever the list has items.
     */
    private void updateEmptyView(boolean isCaptureEmptyList, boolean isCaptureTab) {
        if (isCaptureEmptyList) {
            if (isCaptureTab) {
                noImageText.setVisibility(VISIBLE);
                noVideoText.setVisibility(GONE);
            } else {
                noImageText.setVisibility(GONE);
                noVideoText.setVisibility(VISIBLE);
            }
        } else {
            noImageText.setVisibility(GONE);
            noVideoText.setVisibility(GONE);
        }
    }

    /**
     * Static, so it holds no implicit reference to the outer view; a message that arrives after
     * the view is collected is dropped.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<PhoneFileListView> viewRef;

        MessageHandler(PhoneFileListView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            PhoneFileListView view = viewRef.get();
            if (null != view) {
                view.dispatchMessage(msg);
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
     * Ignores positions outside items and the ".." entry. Outside edit mode it opens only
     * non-directories and marks them in the adapter. In edit mode each click flips the item
     * between selected and unselected.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < 0 || position >= items.size()) return;
            FileItem item = items.get(position);
            if (!editMode) {
                if (item.name.equals("..")) //上层目录
                    return;
                String path = item.getPath();
                File file = new File(path);
                if (!file.isDirectory()) {
                    openFile(item);
                    adapter.setSelectedPosition(position);
                }

            } else {
                // contains and remove rely on FileItem equality; the item's selected flag is kept
                // in step with its membership in selectedItems before the grid redraws.
                if (selectedItems.contains(item)) { //取消选择
                    item.selected = false;
                    selectedItems.remove(item);
                    adapter.notifyDataSetChanged();
                } else { //选择
                    item.selected = true;
                    selectedItems.add(item);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
