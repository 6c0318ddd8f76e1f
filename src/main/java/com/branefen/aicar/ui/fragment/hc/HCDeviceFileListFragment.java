/*
 * Screen that lists recorder files on two tabs, the remote device list and the phone's local list,
 * with a shared select, download and delete menu. Whichever child view is visible is the target of
 * every action. The text of menuText acts as the mode that onClick switches on, and editMode and
 * isOperating guard the menu. onResume asks the FileListManager singleton to load files and shows
 * a blocking progress dialog, which onFileListLoaded or onPause dismisses. Loading and deleting
 * callbacks toggle the dialog and control enabling on the UI thread, and any car connect or
 * disconnect event pops back to MainFragment.
 */
package com.branefen.aicar.ui.fragment.hc;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.live.FileListManager;
import com.branefen.aicar.ui.activity.device.RemoteFileDateActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.main.MainFragment;
import com.branefen.libnet.file.manager.DownloadManager;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

public class HCDeviceFileListFragment extends BaseFragment implements
        View.OnClickListener,
        DeviceConnectionManager.CarListener, FileListManager.FileListCallback,
        HCWifiRemoteFileView.ActionListener, HCWifiRemoteFileView.FileViewCallback {

    private static final String TAG = HCDeviceFileListFragment.class.getSimpleName();


    /**
     * Its text doubles as state: onClick compares it with the select, cancel and more strings to
     * pick an action. Any label set on it must therefore come from exactly those resources.
     */
    private TextView menuText;
    private int checkedCount = 0;
    /**
     * True between enterEditMode and exitEditMode. enterEditMode checks it to skip rebuilding the
     * menu when already editing.
     */
    private boolean editMode = false;
    private View menuLayout;
    private HCWifiRemoteFileView remoteFileView;
    private HCPhoneFileListView phoneFileListView;
    private LinearLayout downloadLayout;
    private LinearLayout deleteLayout;
    private RadioButton remoteTabButton;
    private RadioButton phoneTabButton;
    private TextView selectAllText;
    private TextView unselectAllText;
    /**
     * Created lazily in onResume or onLoadingChanged and then reused. It is not cancelable, so
     * only code in this class dismisses it.
     */
    ProgressDialog progressDialog;

    // 状态标记：是否有操作正在进行中
    private boolean isOperating = false;

    /**
     * Arguments are an empty bundle, so the fragment carries no parameters.
     */
    public static HCDeviceFileListFragment newInstance() {
        HCDeviceFileListFragment fragment = new HCDeviceFileListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_hc_device_file_list, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view){
        View backView = view.findViewById(R.id.filelist_iv_back);
        backView.setOnClickListener(this);

        menuLayout = view.findViewById(R.id.filelist_layout_menu);
        downloadLayout = view.findViewById(R.id.filelist_menu_download);
        downloadLayout.setOnClickListener(this);
        View selectLayout = view.findViewById(R.id.filelist_menu_select);
        selectLayout.setOnClickListener(this);
        deleteLayout = view.findViewById(R.id.filelist_menu_delete);
        deleteLayout.setOnClickListener(this);
        selectAllText = (TextView) view.findViewById(R.id.tv_filelist_select_all);
        selectAllText.setOnClickListener(this);
        unselectAllText = (TextView) view.findViewById(R.id.tv_filelist_unselect_all);
        unselectAllText.setOnClickListener(this);

        remoteFileView = (HCWifiRemoteFileView) view.findViewById(R.id.nvt_file_list_remote);
        remoteFileView.setCallback(this);
        remoteFileView.setActionListener(this);

        phoneFileListView = (HCPhoneFileListView) view.findViewById(R.id.file_list_phone);
        phoneFileListView.setListener(this);

        menuText = (TextView) view.findViewById(R.id.filelist_menu);
        menuText.setOnClickListener(this);

        // Registers this fragment with the singleton for load results; onDestroy sets the callback
        // back to null.
        FileListManager.getInstance().setCallback(this);

        remoteTabButton = (RadioButton) view.findViewById(R.id.title_tab_remote_file);
        phoneTabButton = (RadioButton) view.findViewById(R.id.title_tab_phone_file);

        // The remote list is shown first, before the radio listener is attached, so this initial
        // call does not go through onTabChecked.
        showTab(true);

        RadioGroup fileGroup = view.findViewById(R.id.filelist_tab);

        fileGroup.setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));
    }


    /**
     * Ids other than the two tab buttons are ignored.
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.title_tab_remote_file) {
            showTab(true);
        } else if (checkedId == R.id.title_tab_phone_file) {
            showTab(false);
        }
    }

    /**
     * menuText stays visible on both tabs; only the shown list changes. That visibility is what
     * the other methods later test to choose their target list.
     */
    private void showTab(boolean isRemote) {
        if (isRemote) {
            remoteFileView.setVisibility(View.VISIBLE);
            phoneFileListView.setVisibility(View.GONE);
            menuText.setVisibility(View.VISIBLE);
        } else {
            remoteFileView.setVisibility(View.GONE);
            phoneFileListView.setVisibility(View.VISIBLE);
            menuText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode() {
        // Re-enabling controls here also clears isOperating.
        this.editMode = false;

        menuLayout.setVisibility(View.GONE);

        setControlsEnabled(true);
    }

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        // A second call while already editing skips the menu setup but still falls through to
        // disabling the controls below.
        if (!this.editMode) {
            this.editMode = true;

            deleteLayout.setVisibility(View.VISIBLE);
            // The delete button appears on both tabs, but download only when the remote list is
            // showing.
            if (remoteFileView.getVisibility() == View.VISIBLE) {
                downloadLayout.setVisibility(View.VISIBLE);
            } else {
                downloadLayout.setVisibility(View.GONE);
            }
            // The menu is brought in front of the lists, and the select toggle is reset to offer
            // "select all" before the menu appears.
            menuLayout.bringToFront();
            onSelectModeChanged(false);
            menuLayout.setVisibility(View.VISIBLE);
        }

        // 禁用其他控件
        setControlsEnabled(false);
    }

    @Override
    public void onSelectExit() {
        // Called when a child list leaves select mode. The label is restored so the next menu tap
        // reads as "select" again.
        menuText.setText(R.string.public_menu_select);
        this.exitEditMode();

        // 启用其他控件
        setControlsEnabled(true);
    }

    @Override
    public void onSelectEnter() {
        // Called when a child list enters select mode by itself. The label and menu are mirrored
        // so both stay in step.
        menuText.setText(R.string.cancel);
        this.enterEditMode();
    }

    @Override
    public void onFileTypeChanged2(int fileType) {
        this.checkedCount = fileType;
        // A file-type switch also restores the label and leaves edit mode.
        menuText.setText(R.string.public_menu_select);
        this.exitEditMode();
    }

    @Override
    public void onSelectModeChanged(boolean selectAll) {
        // true means every item is selected, so "unselect all" is offered; false offers "select
        // all".
        if (selectAll) {
            unselectAllText.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.GONE);
        } else {
            unselectAllText.setVisibility(View.GONE);
            selectAllText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 设置控件启用状态
     * @param enabled 是否启用
     */
    private void setControlsEnabled(Boolean enabled) {
        // Tabs and list radios are disabled while editing, so the visible list, and with it the
        // action target, cannot change mid-selection.
        remoteTabButton.setEnabled(enabled);
        phoneTabButton.setEnabled(enabled);

        remoteFileView.setRadioEnable(enabled);
        phoneFileListView.setRadioEnable(enabled);

        // Only enabling clears isOperating; disabling leaves it as it was.
        if (enabled)
        {
            isOperating = false;
        }
    }


    @Override
    public void onClick(View v) {
        // Every branch that acts on a list picks it by remoteFileView visibility: visible means
        // the remote list, otherwise the phone list.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.filelist_iv_title:
            case R.id.filelist_iv_back: {
                // Leaving while downloads run needs confirmation. OK cancels all downloads, leaves
                // select mode, re-enables controls and reloads the remote list; Cancel keeps the
                // screen.
                if (DownloadManager.getInstance().hasActiveTasks()) {
                    new AlertDialog.Builder(requireContext())
                            .setMessage(R.string.text_sure_stop_download_files)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    DownloadManager.getInstance().cancelAll();

                                    // 退出选择模式
                                    if (remoteFileView.getVisibility() == View.VISIBLE) {
                                        remoteFileView.exitSelectMode();
                                    } else {
                                        phoneFileListView.exitSelectionMode();
                                    }
                                    setControlsEnabled(true);
                                    remoteFileView.reloadFiles();
                                }
                            })

                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    // With no active downloads, both children get a back notice before the host
                    // activity handles back; the cast requires the host to implement
                    // ISupportActivity.
                    remoteFileView.onBackPressed3();
                    phoneFileListView.handleBackPressed();

                    if (getActivity() != null) {
                        ((ISupportActivity) getActivity()).onBackPressed();
                    }
                }

                break;
            }
            case R.id.filelist_menu:
                // 如果正在操作中，禁用点击
                if (isOperating) {
                    return;
                }

                // The current label decides the branch. For example, if the label equals the
                // cancel string (case ignored), the first test fails and the second branch exits
                // select mode.
                String menuLabel = menuText.getText().toString();
                String editText = getResources().getString(R.string.public_menu_select);
                String cancelText = getResources().getString(R.string.cancel);
                String moreText = getResources().getString(R.string.more);

                // 进入编辑模式
                if (editText.equalsIgnoreCase(menuLabel)) {
                    if (remoteFileView.getVisibility() == View.VISIBLE) {
                        remoteFileView.enterSelectMode();
                    } else {
                        phoneFileListView.enterSelectionMode();
                    }

                    // The label switches to cancel before enterEditMode builds the menu.
                    menuText.setText(R.string.cancel);
                    enterEditMode();

                    // 禁用其他控件
                    setControlsEnabled(false);
                }
                // 退出编辑模式
                else if (cancelText.equalsIgnoreCase(menuLabel)) {
                    // The label and menu are left unchanged here; onSelectExit and
                    // onFileTypeChanged2 are the methods in this class that restore them.
                    if (remoteFileView.getVisibility() == View.VISIBLE) {
                        remoteFileView.exitSelectMode();
                    } else {
                        phoneFileListView.exitSelectionMode();
                    }

                    // 启用其他控件
                    setControlsEnabled(true);
                }
                // 跳转到远程文件日期列表
                else if (moreText.equalsIgnoreCase(menuLabel)) {
                    // When the fragment is detached, getContext is null and the tap does nothing.
                    if (getContext() != null) {
                        Intent intent = new Intent(getContext(), RemoteFileDateActivity.class);
                        getContext().startActivity(intent);
                    }
                }

                break;
            case R.id.filelist_menu_delete:
                // Deletion is always confirmed first. OK deletes the selected items of the visible
                // list; Cancel only closes the dialog.
                new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.text_sure_delete_selected_files)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (remoteFileView.getVisibility() == View.VISIBLE) {
                                    remoteFileView.deleteSelected();
                                } else {
                                    phoneFileListView.deleteSelected();
                                }
                            }
                        })

                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

                break;

            case R.id.filelist_menu_download:
                // Always acts on the remote list, since enterEditMode makes the download button
                // visible only while that list shows.
                remoteFileView.downloadSelected();
                break;
            case R.id.filelist_menu_select:
                // Toggles based on which text is showing: if "select all" is visible, everything
                // is selected; otherwise everything is unselected.
                if (selectAllText.getVisibility() == View.VISIBLE) {
                    if (remoteFileView.getVisibility() == View.VISIBLE) {
                        remoteFileView.selectAll(true);
                    } else {
                        phoneFileListView.selectAll(true);
                    }
                } else {
                    if (remoteFileView.getVisibility() == View.VISIBLE) {
                        remoteFileView.selectAll(false);
                    } else {
                        phoneFileListView.selectAll(false);
                    }
                }
                break;
            case R.id.tv_filelist_select_all:
                if (remoteFileView.getVisibility() == View.VISIBLE) {
                    remoteFileView.selectAll(true);
                } else {
                    phoneFileListView.selectAll(true);
                }
                break;
            case R.id.tv_filelist_unselect_all:
                if (remoteFileView.getVisibility() == View.VISIBLE) {
                    remoteFileView.selectAll(false);
                } else {
                    phoneFileListView.selectAll(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts analytics page tracking, paired with onPageEnd in onPause under the same tag.
        MobclickAgent.onPageStart(TAG);
        Log.d("123->","deviceList  onResume updateFileList");
        // Every resume triggers a new load. The dialog shown below stays up until onFileListLoaded
        // or onPause dismisses it.
        FileListManager.getInstance().loadFileList();

        // Added here and removed in onPause, so connection events arrive only while the fragment
        // is resumed.
        DeviceConnectionManager.getInstance().addCarListener(this);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireContext(), R.style.CustomProgressDialog);
            progressDialog.setCancelable(false);
            // The back key release is consumed while the dialog shows; every other key event
            // passes on.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 拦截返回键，防止关闭加载框
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    return false;
                }
            });
        }
        // The check keeps the same dialog from being shown twice.
        if (!progressDialog.isShowing())
        {
            progressDialog.show();
        }
    }
    @Override
    public boolean onBackPressedSupport() {
        // Returns true right after showing the dialog, so this back press is consumed whichever
        // button the user then picks.
        if (DownloadManager.getInstance().hasActiveTasks()) {
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.text_sure_stop_download_files)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DownloadManager.getInstance().cancelAll();

                            // 退出选择模式
                            if (remoteFileView.getVisibility() == View.VISIBLE) {
                                remoteFileView.exitSelectMode();
                            } else {
                                phoneFileListView.exitSelectionMode();
                            }
                            setControlsEnabled(true);
                            remoteFileView.reloadFiles();

                        }
                    })

                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return true;
        }
        return super.onBackPressedSupport();
    }
    @Override
    public void onDestroy() {
        try {
            // An exception from stopping downloads is printed and swallowed, so super.onDestroy
            // and the callback reset below still run.
            remoteFileView.stopAllDownloads();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
        // Clearing the callback stops the singleton from calling into this destroyed fragment.
        FileListManager.getInstance().setCallback(null);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Log.d("123->","deviceList  onSupportVisible  refreshFileList");
        // Both lists are refreshed each time the fragment becomes visible again.
        remoteFileView.reloadFiles();
        phoneFileListView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);
        DeviceConnectionManager.getInstance().removeCarListener(this);
        // The dialog is dismissed so it is not left up while paused; onResume shows it again.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCarConnected() {
        // Both connection changes return to MainFragment; false keeps MainFragment itself on the
        // stack.
        popTo(MainFragment.class, false);
    }

    @Override
    public void onCarDisconnected() {
        popTo(MainFragment.class, false);
    }

    @Override
    public void onFileListLoaded() {
        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so the
        // views are only touched on that thread.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                remoteFileView.reloadFiles();
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * isOperating is set before the UI hop and for both values of isLoading. Menu taps are ignored
     * from then until onDeletingChanged or setControlsEnabled(true) clears it.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        // 标记操作正在进行中
        isOperating = true;
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // true lazily creates the dialog, configured as in onResume, and shows it; false
                // disables the tabs and list radios.
                if (isLoading)
                {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(requireContext(), R.style.CustomProgressDialog);
                        progressDialog.setCancelable(false);
                        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                    if (!progressDialog.isShowing())
                    {
                        progressDialog.show();
                    }
                }
                else {
                    setControlsEnabled(false);
                }

            }
        });
    }

    /**
     * isOperating is cleared at once for both values. Deleting true dismisses the dialog; false
     * re-enables controls, which clears isOperating again.
     */
    @Override
    public void onDeletingChanged(boolean isDeleting) {
        // 标记操作结束
        isOperating = false;
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDeleting)
                {
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                }
                else {
                    setControlsEnabled(true);
                }

            }
        });
    }

}
