/*
 * Shows files from local directories in a sticky-header grid, split across four radio tabs:
 * capture images, capture videos, loop recordings and locked files. Choosing a tab sets currentTab
 * and asks a shared FileSorter to load the matching directory. The result comes back through a
 * weak-referenced handler as message 998, which replaces the item list, updates the empty-state
 * text and clears any selection. A tap opens a file according to its type, or toggles it while in
 * selection mode, and selected files can be deleted from disk and removed from the list. An
 * optional listener is told about tab changes and about entering or leaving selection mode.
 */
package com.branefen.aicar.ui.fragment.hc;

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
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.collection.FileTypeUtil;
import com.branefen.aicar.ui.fragment.hc.FileGridAdapter;
import com.branefen.libnet.file.activity.PhotoActivity;
import com.branefen.libnet.file.sort.FileSorter;
import com.branefen.libnet.file.worker.AppDirectories;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机视频回放的文件管理列表
 */

public class HCPhoneFileListView extends RelativeLayout
{
    private static final String TAG = HCPhoneFileListView.class.getSimpleName();

    private RadioButton lockRadio;
    private RadioButton loopRadio;
    private RadioButton captureImageRadio;
    private RadioButton captureVideoRadio;
    private FileGridAdapter adapter;
    private FileSorter loader;
    /**
     * Optional. Every call through it is null-checked, so the view works without a listener.
     */
    private HCWifiRemoteFileView.FileViewCallback listener;
    private TextView noFileImgTxt;
    private TextView noFileVideoTxt;
    private ProgressDialog progressDlg;
    /**
     * Receives the loader's results and forwards them to handleMessage3 on this view, while
     * holding the view only weakly.
     */
    private final Handler handler = new FileListHandler(this);
    private static final String LOCK_PATH = AppDirectories.lockDir;//锁定文件
    public final static String CAPTURE_PATH = AppDirectories.captureDir;//抓拍文件
    private static final String LOOP_PATH = AppDirectories.baseDir;//循环录像文件
    /**
     * Internal tab code: 1 loop, 2 lock, 3 capture images, 4 capture videos. It differs from the
     * value sent through notifyTab.
     */
    private int currentTab;
    /**
     * Backing list shared with the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<FileItem> items = new ArrayList<>();
    /**
     * Items chosen in selection mode. Each entry also has its selected flag set, and the list and
     * the flags are kept in step.
     */
    private List<FileItem> selectedItems = new ArrayList<>();
    private boolean selectMode = false;

    public HCPhoneFileListView(Context context)
    {
        super(context);
        init(context, null, 0);
    }

    public HCPhoneFileListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HCPhoneFileListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void setListener(HCWifiRemoteFileView.FileViewCallback listener)
    {
        this.listener = listener;
    }

    //设置radioGroup按钮的enable属性
    public void setRadioEnable(Boolean enable)
    {
        captureImageRadio.setEnabled(enable);
        captureVideoRadio.setEnabled(enable);
        loopRadio.setEnabled(enable);
        lockRadio.setEnabled(enable);
    }

    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.phone_files_list_view, this);

        noFileImgTxt = findViewById(R.id.phone_no_file_img);
        noFileVideoTxt = findViewById(R.id.phone_no_file_video);
        StickyGridHeadersGridView list = findViewById(R.id.gridview);
        captureImageRadio = findViewById(R.id.phone_file_capture_img);
        captureVideoRadio = findViewById(R.id.phone_file_capture_video);
        loopRadio = findViewById(R.id.phone_file_loop);
        lockRadio = findViewById(R.id.phone_file_lock);

        list.setOnItemClickListener(new ItemClickListener());
        list.setOnItemSelectedListener(new ItemSelectedListener());

        adapter = new FileGridAdapter(context, items, false);
        list.setAdapter(adapter);

        progressDlg = new ProgressDialog(context);
        progressDlg.setMessage(context.getString(R.string.deleting_files));
        progressDlg.setCancelable(false);

        RadioGroup tabs = findViewById(R.id.phone_file_fragmen_tab);

        RadioButton rbSet = findViewById(R.id.phone_file_capture_img);
        // Checked before the listener is attached, so onTabChecked does not run for it.
        // selectTab(3) below loads the matching capture-image list directly, and no tab change is
        // reported to the listener.
        rbSet.setChecked(true);
        tabs.setOnCheckedChangeListener((group, checkedId)
                        -> HCPhoneFileListView.this.onTabChecked(group,checkedId));

        selectTab(3);
    }

    private void onTabChecked(RadioGroup widget, int checkedId)
    {
        // Each radio maps to a listener value and an internal tab. For example, the lock radio
        // sends 3 to the listener but selects tab 2, which loads LOCK_PATH.
        if (checkedId == R.id.phone_file_lock)
        {
            notifyTab(3);
            selectTab(2);
        }
        else if (checkedId == R.id.phone_file_capture_img)
        {
            notifyTab(0);
            selectTab(3);
        }
        else if (checkedId == R.id.phone_file_capture_video)
        {
            notifyTab(1);
            selectTab(4);
        }
        else if (checkedId == R.id.phone_file_loop)
        {
            notifyTab(2);
            selectTab(1);
        }
    }

    @Override
    public void setVisibility(int visibility)
    {
        // Each time the view becomes visible the current tab is reloaded, so files added or
        // removed while it was hidden show up.
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE)
        {
            refresh();
        }
    }

    private void selectTab(int tab)
    {
        currentTab = tab;
        // Tabs 3 and 4 both read CAPTURE_PATH and differ only in the second loadFiles argument, 1
        // versus 2. Any other code sets currentTab but loads nothing.
        if (2 == tab)
        {
            runFileList(LOCK_PATH);
        }
        else if (1 == tab)
        {
            runFileList(LOOP_PATH);
        }
        else if (3 == tab)
        {
            loadCapturePath();
        }
        else if (4 == tab)
        {
            runFileList(CAPTURE_PATH);
        }
    }

    private void runFileList(String path)
    {
        // An empty directory path loads nothing and leaves the current list on screen.
        if (TextUtils.isEmpty(path))
        {
            return;
        }
        LogUtils.d(TAG, "runFileList, path=" + path);
        // The loader is created once and then reused by loadCapturePath as well, whichever method
        // runs first. Both versions post the same message.
        if (loader == null)
        {
            loader = new FileSorter()
            {

                @Override
                public void onFileListLoaded(int size, String nextpath, ArrayList<FileItem> result)
                {
                    // Dropping an undelivered result before posting means an older list still in
                    // the queue is not applied after this newer one.
                    handler.removeMessages(998);
                    Message msg = handler.obtainMessage(998, result);
                    handler.sendMessage(msg);
                }
            };
        }
        int pic = 2;
        // Only the lock directory changes the second argument; the loop and capture-video tabs
        // keep 2.
        if (LOCK_PATH.equalsIgnoreCase(path))
            pic = 65535;
        loader.loadFiles(path, pic, false);
    }

    private void loadCapturePath(){
        LogUtils.d(TAG,"runFileList, path="+CAPTURE_PATH);
        if(loader==null){
            loader = new FileSorter() {
                @Override
                public void onFileListLoaded(int ret, String path, ArrayList<FileItem> files) {
                    handler.removeMessages(998);
                    Message msg = handler.obtainMessage(998, files);
                    handler.sendMessage(msg);
                }
            };
        }
        loader.loadFiles(CAPTURE_PATH,1,false);
    }

    public void enterSelectionMode()
    {
        // Starts with nothing chosen. Unlike exitSelectionMode, it does not call the listener.
        selectMode = true;
        selectedItems.clear();
        for (FileItem item : items)
        {
            item.selected = false;
        }
        adapter.setSelectMode(true);
    }

    public void exitSelectionMode()
    {
        selectMode = false;
        selectedItems.clear();
        for (FileItem item : items)
        {
            item.selected = false;
        }
        adapter.setSelectMode(false);
        if (listener != null)
        {
            listener.onSelectExit();
        }
    }

    public void selectAll(boolean selected)
    {
        // An empty list has nothing to select, so the listener is not told either.
        if (items.size() < 1)
        {
            return;
        }
        if (selected)
        {
            for (FileItem item : items)
            {
                item.selected = true;
                adapter.notifyDataSetChanged();
                // The contains check keeps selectedItems free of duplicates when some items were
                // already chosen by tap.
                if (!selectedItems.contains(item))
                {
                    selectedItems.add(item);
                }
            }
            notifySelection(true);
        }
        else
        {
            for (FileItem item : items)
            {
                item.selected = false;
                adapter.notifyDataSetChanged();
            }
            selectedItems.clear();
            notifySelection(false);
        }
    }

    private class ItemSelectedListener implements AdapterView.OnItemSelectedListener
    {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The bounds check ignores a position outside items, for example one reported just
            // after the list was replaced.
            if (position >= 0 && position < items.size())
            {
                FileItem item = items.get(position);
                if (!selectMode)
                {
                    // An entry named ".." is never opened.
                    if (item.name.equals(".."))
                    {
                        return;
                    }
                    String path = item.getPath();
                    File file = new File(path);
                    // Directories are ignored. Only non-directory paths are opened, and the tapped
                    // position is then marked in the adapter.
                    if (!file.isDirectory())
                    {
                        openFile(item);
                        adapter.setSelectedPosition(position);
                    }
                }
                else
                {
                    // In selection mode a tap toggles membership, keeping the item's flag and
                    // selectedItems in agreement.
                    if (selectedItems.contains(item))
                    {
                        item.selected = false;
                        selectedItems.remove(item);
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        item.selected = true;
                        selectedItems.add(item);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void notifyTab(int val)
    {
        if (listener != null)
        {
            listener.onFileTypeChanged2(val);
        }
    }

    private void notifySelection(boolean enter)
    {
        if (listener != null)
        {
            listener.onSelectModeChanged(enter);
        }
    }

    public boolean handleBackPressed()
    {
        // Back leaves selection mode and returns true to consume the press; otherwise false lets
        // the caller handle it. The listener is not notified on this path.
        LogUtils.i(TAG, "onBackPressed()");
        if (selectMode)
        {
            selectMode = false;
            selectedItems.clear();
            for (FileItem item : items)
            {
                item.selected = false;
            }
            adapter.setSelectMode(false);
            return true;
        }
        else
        {
            return false;
        }
    }

    //删除选中的文件
    public void deleteSelected()
    {
        // With nothing chosen a toast is shown. Either way, selection mode is then left and the
        // listener gets onSelectExit.
        if (selectedItems.size() < 1)
        {
            Toast.makeText(getContext(), "未选中任何文件", Toast.LENGTH_SHORT).show();
        }
        else
        {
            deleteFiles2(selectedItems);
        }
        selectMode = false;
        selectedItems.clear();
        for (FileItem item : items)
        {
            item.selected = false;
        }
        adapter.setSelectMode(false);
        if (listener != null)
        {
            listener.onSelectExit();
        }
    }

    private void deleteFiles2(List<FileItem> items)
    {
        // Loops over the passed list while removing from this.items, which is a separate list when
        // called from deleteSelected. The size is read once before the loop.
        int size = items.size();
        for (int i=0; i<size; i++)
        {
            String paths = items.get(i).getPath();
            // Removes every "path:" substring. For example, "path:/sdcard/a.mp4" becomes
            // "/sdcard/a.mp4".
            paths = paths.replace("path:","");
            LogUtils.i(TAG, "deleteFiles()   delate path=" + paths);
            File deleteFile = new File(paths);
            // A file that is already missing counts as deleted and also leaves the list. One that
            // fails to delete and still exists stays on screen.
            if (deleteFile.delete() || !deleteFile.exists())
            {
                this.items.remove(items.get(i));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reloads whichever tab is current. Before any tab change that is 3, set by init.
     */
    public void refresh()
    {
        selectTab(currentTab);
    }

    private void openFile(FileItem fileItem)
    {
        File file = new File(fileItem.getPath());
        Intent intent = null;

        // Type 1 opens the photo viewer on CAPTURE_PATH, starting at this file's name. Type 2
        // plays the file in HCVideoPlayerActivity from a file URI. Any other type goes to whatever
        // app handles its MIME type.
        if (1 == fileItem.type)
        {
            intent = new Intent(HCPhoneFileListView.this.getContext(), PhotoActivity.class);
            intent.putExtra("key_photo_path", CAPTURE_PATH);
            intent.putExtra("key_photo_current", fileItem.name);
        }
        else if (fileItem.type == 2)
        {
            String url = Uri.fromFile(file).toString();
            ComponentName componentName = new ComponentName("com.branefen.aicar", "com.branefen.aicar.ui.activity.brow.UrlVideoBrowActivity");
            intent = new Intent(getContext(), HCVideoPlayerActivity.class);
            if (!TextUtils.isEmpty(url))
            {
                intent.putExtra("video_url", url);
            }
            intent.putExtra("video_url_type", 0);
            LogUtils.i(TAG, "UrlVideoBrowActivity video_url =" + url);
        }
        else
        {
            intent = new Intent();
            // A new task, because the view's context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(file), FileTypeUtil.getMimeType(fileItem.type));
            // So the receiving app may read the file URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // A failed launch, such as no app for the MIME type, is only logged.
        try
        {
            getContext().startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void handleMessage3(Message msg)
    {
        switch (msg.what)
        {
            // Codes 999 and 1000 show and dismiss the deleting-files dialog built in init.
            case 999://显示进度条
                progressDlg.show();
                break;
            case 1000://移除进度条
                progressDlg.dismiss();
                break;
            case 998://返回文件列表
                items.clear();
                // Both loader callbacks put an ArrayList of FileItem in obj, which is what this
                // cast expects.
                List<FileItem> result = (List<FileItem>) msg.obj;
                // The empty-state text depends on currentTab: tab 3 shows the image message, and
                // every other tab shows the video one.
                updateEmptyViews(result.size() < 1, 3 == currentTab);
                items.addAll(result);
                adapter.notifyDataSetChanged();

                // Any selection refers to the old list, so it is dropped. The listener hears
                // onSelectExit only if selection mode was actually on.
                boolean wasSelecting = selectMode;
                selectMode = false;
                selectedItems.clear();
                for (FileItem item : items)
                {
                    item.selected = false;
                }
                adapter.setSelectMode(selectMode);
                if (wasSelecting && listener != null)
                {
                    listener.onSelectExit();
                }
                break;
        }
    }

    private void updateEmptyViews(boolean empty, boolean isImg)
    {
        if (empty)
        {
            if (isImg)
            {
                noFileImgTxt.setVisibility(View.VISIBLE);
                noFileVideoTxt.setVisibility(View.GONE);
            }
            else
            {
                noFileImgTxt.setVisibility(View.GONE);
                noFileVideoTxt.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            noFileImgTxt.setVisibility(View.GONE);
            noFileVideoTxt.setVisibility(View.GONE);
        }
    }

    // 静态内部类，防止内存泄漏
    static class FileListHandler extends Handler
    {
        /**
         * A weak reference, so a pending message does not keep this view from being collected.
         * Once the view is gone, messages are dropped.
         */
        private final WeakReference<HCPhoneFileListView> context;

        FileListHandler(HCPhoneFileListView activity)
        {
            this.context = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            HCPhoneFileListView activity = context.get();
            if (activity != null)
            {
                activity.handleMessage3(msg);
            }
        }
    }
}
