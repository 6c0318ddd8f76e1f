/*
 * Shows a grid of the phone's recorded files from one of three app directories, chosen by a radio
 * tab, and opens a tapped file in a matching activity. A tab change calls setMode, which records
 * the mode and asks a single, lazily created FileSorter to load that directory. The sorter's
 * callback posts the result list to a handler, and dispatchMessage then refills fileItems in
 * place, switches the empty-state labels and clears any selection. MessageHandler reaches the view
 * only through a weak reference. The capture-video tab is checked and loaded during construction.
 */
package com.branefen.aicar.ui.fragment.travels;

import android.app.ProgressDialog;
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
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.travel.VideoTailorToolActivity;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.collection.FileTypeUtil;
import com.branefen.libnet.file.activity.PhotoActivity;
import com.branefen.aicar.ui.fragment.hc.FileGridAdapter;
import com.branefen.libnet.file.sort.FileSorter;
import com.branefen.libnet.file.worker.AppDirectories;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhoneFilesForTravelsView extends RelativeLayout {

    /**
     * Log tag, taken from the class's simple name.
     */
    private static final String TAG = PhoneFilesForTravelsView.class.getSimpleName();

    //锁定、视频、拍照文件夹目录
    private static final String lockPath = AppDirectories.lockDir;
    /**
     * Public, and also handed to PhotoActivity as the photo directory for every photo opened from
     * this view.
     */
    public static final String capturePath = AppDirectories.captureDir;
    private static final String loopPath = AppDirectories.baseDir;
    private ProgressDialog progressDialog;
    private TextView noImageText;
    private TextView noVideoText;

    /**
     * Created as a field initializer, so it exists before initView starts the first load. Its
     * handler thread is the looper of the thread that constructs the view.
     */
    private final Handler handler = new PhoneFilesForTravelsView.MessageHandler(this);
    /**
     * The list handed to the adapter at construction; loads clear and refill this same object
     * instead of assigning a new list.
     */
    private List<FileItem> fileItems = new ArrayList<>();
    /**
     * Items marked while selectionMode is on; emptied on every reload so it never holds items from
     * another directory.
     */
    private List<FileItem> selectedItems = new ArrayList<>();
    private FileGridAdapter fileAdapter;
    /**
     * When true, a tap toggles an item's selection instead of opening it; each list load resets it
     * to false.
     */
    private boolean selectionMode = false;
    //视频文件管理对象
    private FileSorter fileLister;
    /**
     * Last mode passed to setMode; dispatchMessage reads it when the list arrives to choose the
     * empty-state label.
     */
    private int currentMode;

    /**
     * Tab modes, each mapped by setMode to one directory: loop to the base dir, locked to the lock
     * dir, capture video to the capture dir.
     */
    private static final int CAMERA_MODE_LOOP = 1;
    private static final int CAMERA_MODE_LOCKED = 2;
    private static final int CAMERA_MODE_CAPTURE_VIDEO = 4;

    /**
     * Each constructor ends in initView, so the view works the same whether built in code or
     * inflated from XML.
     */
    public PhoneFilesForTravelsView(Context context) {
        super(context);
        initView();
    }

    public PhoneFilesForTravelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhoneFilesForTravelsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates the layout into this view, wires the grid to an adapter over fileItems and builds a
     * non-cancelable progress dialog before loading the default tab.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.phone_files_list_for_travels, this);

        noImageText = findViewById(R.id.phone_no_file_img);
        noVideoText = findViewById(R.id.phone_no_file_video);
        StickyGridHeadersGridView gridView = findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new PhoneFilesForTravelsView.ItemClickListener());
        gridView.setOnItemSelectedListener(new PhoneFilesForTravelsView.ItemSelectedListener());

        fileAdapter = new FileGridAdapter(getContext(), fileItems, false);
        gridView.setAdapter(fileAdapter);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.deleting_files));
        progressDialog.setCancelable(false);

        RadioGroup group = findViewById(R.id.phone_file_fragmen_tab);
        RadioButton rb = findViewById(R.id.phone_file_capture_video);
        // The tab is checked before the listener is attached, so this does not fire onTabChecked.
        // The explicit setMode below then performs the only initial load.
        rb.setChecked(true);
        group.setOnCheckedChangeListener((group1, checkedId) -> onTabChecked(group1, checkedId));
        setMode(CAMERA_MODE_CAPTURE_VIDEO);
    }

    /**
     * Maps the checked radio id to a mode; any other id is ignored and leaves the current list on
     * screen.
     */
    private void onTabChecked(RadioGroup group1, int checkedId) {
        if (checkedId == R.id.phone_file_lock) {
            setMode(CAMERA_MODE_LOCKED);
        } else if (checkedId == R.id.phone_file_capture_video) {
            setMode(CAMERA_MODE_CAPTURE_VIDEO);
        } else if (checkedId == R.id.phone_file_loop) {
            setMode(CAMERA_MODE_LOOP);

        }
    }

    /**
     * The mode is stored before the load starts, so the asynchronous result is labelled by the tab
     * that requested it. An unrecognised mode is stored but loads nothing.
     */
    private void setMode(int mode) {
        currentMode = mode;
        if (CAMERA_MODE_LOCKED == mode) {
            loadFileList(lockPath);
        } else if (CAMERA_MODE_LOOP == mode) {
            loadFileList(loopPath);
        } else if (CAMERA_MODE_CAPTURE_VIDEO == mode) {
            loadFileList(capturePath);
        }
    }

    /**
     * Returns at once for a null or empty path. One FileSorter is created on the first call and
     * reused for every later directory.
     */
    private void loadFileList(String path) {
        if (TextUtils.isEmpty(path))
            return;

        LogUtils.d(new Object[]{TAG, "runFileList, path=" + path});
        if (fileLister == null) {
            fileLister = new FileSorter() {
                @Override
                public void onFileListLoaded(int reciept, String errMsg, ArrayList<FileItem> items) {
                    // Drops any list message still waiting in the queue, so at most one pending
                    // list is applied when loads overlap.
                    handler.removeMessages(MSG_SET_FILE_LIST);
                    // The list travels as msg.obj and is applied in dispatchMessage on the
                    // handler's thread, not inside this callback.
                    Message msg = handler.obtainMessage(MSG_SET_FILE_LIST, items);
                    handler.sendMessage(msg);
                }
            };
        }
        fileLister.loadFiles(path, 2, false);
    }

    /**
     * Chooses the target by fileItem.type. Type 1 opens PhotoActivity with the capture directory
     * and the file name. Type 2 opens VideoTailorToolActivity with the path and name. Any other
     * type is sent as an ACTION_VIEW of a file Uri, with the MIME type from FileTypeUtil, a
     * new-task flag and a read-permission grant.
     */
    private void openFile(FileItem fileItem) {

        File file = new File(fileItem.getPath());
        Intent intent;

        if (fileItem.type == 1) {
            intent = new Intent(getContext(), PhotoActivity.class);
            intent.putExtra("key_photo_path", capturePath);
            intent.putExtra("key_photo_current", fileItem.name);

        } else if (fileItem.type == 2) {

            intent = new Intent(getContext(), VideoTailorToolActivity.class);
            intent.putExtra("filepath", fileItem.path);
            intent.putExtra("filename", fileItem.name);

        } else {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), FileTypeUtil.getMimeType(fileItem.type));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
        // Any failure to start the activity, such as no app handling the ACTION_VIEW, is caught
        // and printed, so a tap cannot crash the view.
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions outside fileItems are ignored. In normal mode, the ".." entry and directories do
     * nothing and other files are opened, with their position then marked in the adapter. In
     * selection mode, a tap toggles the item.
     */
    private class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (i < 0 || i >= fileItems.size())
                return;
            FileItem fileItem = fileItems.get(i);
            if (!selectionMode) {
                if (fileItem.name.equals(".."))
                    return;

                String name = fileItem.getPath();
                File file = new File(name);
                if (!file.isDirectory()) {
                    openFile(fileItem);
                    fileAdapter.setSelectedPosition(i);
                }
            } else {
                // Keeps each item's selected flag and its membership in selectedItems in step,
                // then redraws the grid.
                if (selectedItems.contains(fileItem)) {
                    fileItem.selected = false;
                    selectedItems.remove(fileItem);
                    fileAdapter.notifyDataSetChanged();
                } else {
                    fileItem.selected = true;
                    selectedItems.add(fileItem);
                    fileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private class ItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Message codes for the handler. Each has a distinct what value, so removeMessages on the list
     * code leaves progress messages alone.
     */
    private static final int MSG_SET_FILE_LIST = 998;
    private static final int MSG_START_PROGRESS = 999;
    private static final int MSG_FINISH_PROGRESS = 1000;

    /**
     * Called only through MessageHandler. For a new list, the empty labels are updated from the
     * incoming items before they are copied into fileItems. The adapter is then notified, and
     * selection state is cleared on both the list and the adapter.
     */
    public void dispatchMessage(Message msg) {

        switch (msg.what) {
            case MSG_SET_FILE_LIST:
                fileItems.clear();

                List<FileItem> items = (List<FileItem>) msg.obj;
                // A list with fewer than one item counts as empty. The photo flag is true only
                // when currentMode equals 3.
                updateEmptyViews(items.size() < 1, 3 == currentMode);

                fileItems.addAll(items);
                fileAdapter.notifyDataSetChanged();
                selectionMode = false;
                selectedItems.clear();
                for (FileItem fileItem : fileItems)
                    fileItem.selected = false;
                fileAdapter.setSelectMode(selectionMode);


                break;
            case MSG_START_PROGRESS:
                progressDialog.show();
                break;

            case MSG_FINISH_PROGRESS:
                progressDialog.dismiss();
                break;

        }
    }

    /**
     * Shows at most one label. With empty=true and photo=false, the video label is visible and the
     * image label hidden. With empty=false, both are hidden whatever photo is.
     */
    private void updateEmptyViews(boolean empty, boolean photo) {

        if (empty) {
            if (photo) {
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
     * Static and holding only a weak reference, so queued messages do not keep the view or its
     * context alive. Once the view is collected, messages are dropped.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<PhoneFilesForTravelsView> viewRef;

        MessageHandler(PhoneFilesForTravelsView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            PhoneFilesForTravelsView view = viewRef.get();
            if (view != null) {
                view.dispatchMessage(msg);
            }
        }
    }
}
