/*
 * Hosts NvtRemoteFileView and a menu bar for selecting, downloading and deleting its entries. The
 * remote view reports selection changes through SelectionCallback. Those callbacks switch the menu
 * text between select and cancel, show or hide the action bar, and toggle between the select-all
 * and unselect-all buttons. The LocalFileManager listener is set when views are built and cleared
 * in onDestroy. The car connection listener is added in onResume and removed in onPause, and any
 * connect or disconnect pops back to MainFragment. onResume asks LocalFileManager to refresh, and
 * its update callback refreshes the remote view only when that view is empty.
 */
package com.branefen.aicar.ui.fragment.nvt;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.ui.activity.device.RemoteFileDateActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.main.MainFragment;
import com.branefen.aicar.ui.fragment.nvt.widget.NvtRemoteFileView;
import com.branefen.libnova.LocalFileManager;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

public class NvtDeviceFileListFragment extends BaseFragment implements View.OnClickListener, DeviceConnectionManager.CarListener, NvtRemoteFileView.SelectionCallback, LocalFileManager.Listener {
    private static final String TAG                = NvtDeviceFileListFragment.class.getSimpleName();
    /**
     * Stops showMenu from resetting and re-showing the bar while it is already shown. Only
     * hideMenu clears it.
     */
    private              boolean menuShown         = false;
    private              View    menuLayout;
    /**
     * Only read in onSelectionCleared. Nothing in this class assigns it after its initial 0, so
     * that check always passes.
     */
    private              int     mode              = 0;
    private              TextView menuView;
    private              TextView selectAllView;
    private              TextView unselectAllView;
    private              LinearLayout deleteButton;
    private NvtRemoteFileView remoteFileView;

    public static NvtDeviceFileListFragment newInstance() {
        NvtDeviceFileListFragment fragment = new NvtDeviceFileListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragment_nvt_device_file_list, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View v) {
        v.findViewById(R.id.filelist_iv_back).setOnClickListener(this);
        v.findViewById(R.id.filelist_iv_title).setOnClickListener(this);

        menuLayout = v.findViewById(R.id.filelist_layout_menu);
        v.findViewById(R.id.filelist_menu_download).setOnClickListener(this);
        v.findViewById(R.id.filelist_menu_select).setOnClickListener(this);
        deleteButton = v.findViewById(R.id.filelist_menu_delete);
        deleteButton.setOnClickListener(this);
        selectAllView = v.findViewById(R.id.tv_filelist_select_all);
        selectAllView.setOnClickListener(this);
        unselectAllView = v.findViewById(R.id.tv_filelist_unselect_all);
        unselectAllView.setOnClickListener(this);

        remoteFileView = v.findViewById(R.id.nvt_file_list_remote);
        remoteFileView.setSelectionCallback(this);
        menuView = v.findViewById(R.id.filelist_menu);
        menuView.setOnClickListener(this);

        // The listener set here is cleared in onDestroy, so LocalFileManager no longer holds this
        // fragment after it is destroyed.
        LocalFileManager.getInstance().setListener(this);
    }

    private void hideMenu() {
        menuShown = false;
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * Each fresh showing puts the delete button back and resets to the select-all button via
     * onSelectAll(false). bringToFront lets the bar draw over sibling views.
     */
    private void showMenu() {
        if (!menuShown) {
            menuShown = true;
            deleteButton.setVisibility(View.VISIBLE);
            menuLayout.bringToFront();
            onSelectAll(false);
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectionCleared() {
        // The menu is hidden unless mode is 2. It is never 2 here, so clearing a selection always
        // restores the select text and hides the bar.
        if (2 != mode) {
            menuView.setText(R.string.public_menu_select);
            hideMenu();
        }
    }

    @Override
    public void onSelectionStarted() {
        menuView.setText(R.string.cancel);
        showMenu();
    }

    @Override
    public void onSelectAll(boolean selectAll) {
        if (selectAll) {
            unselectAllView.setVisibility(View.VISIBLE);
            selectAllView.setVisibility(View.GONE);
        } else {
            unselectAllView.setVisibility(View.GONE);
            selectAllView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filelist_iv_back:
            case R.id.filelist_iv_title:
                // The remote view handles back first, then the host activity pops this page.
                remoteFileView.onBackPressed();
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            case R.id.filelist_menu_delete:
                remoteFileView.deleteSelected();
                break;
            case R.id.filelist_menu_download:
                remoteFileView.downloadSelected();
                break;
            case R.id.filelist_menu_select:
                // This acts as a toggle keyed on which button is currently visible. A visible
                // select-all means everything gets selected, and a hidden one means everything is
                // deselected.
                if (selectAllView.getVisibility() == View.VISIBLE) {
                    remoteFileView.selectAll(true);
                } else {
                    remoteFileView.selectAll(false);
                }
                break;
            case R.id.tv_filelist_select_all:
                remoteFileView.selectAll(true);
                break;
            case R.id.tv_filelist_unselect_all:
                remoteFileView.selectAll(false);
                break;
            case R.id.filelist_menu:
                // The action is chosen by comparing the current menu text, ignoring case, against
                // string resources. The cancel branch only calls exitSelectMode, and the text and
                // bar change only when onSelectionCleared is called. Text matching none of the
                // three strings does nothing.
                String action = menuView.getText().toString();
                if (getResources().getString(R.string.public_menu_select).equalsIgnoreCase(action)) {
                    remoteFileView.enterSelectMode();
                    menuView.setText(R.string.cancel);
                    showMenu();
                } else if (getResources().getString(R.string.cancel).equalsIgnoreCase(action)) {
                    remoteFileView.exitSelectMode();
                } else if (getResources().getString(R.string.more).equalsIgnoreCase(action)) {
                    if (getContext() != null) {
                        Intent intent = new Intent(getContext(), RemoteFileDateActivity.class);
                        getContext().startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        Log.d("123->", "deviceList  onResume updateFileList");
        LocalFileManager.getInstance().refreshFileList();
        // Paired with removeCarListener in onPause, so connection events are received only while
        // this page is resumed.
        DeviceConnectionManager.getInstance().addCarListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalFileManager.getInstance().setListener(null);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Log.d("123->", "deviceList  onSupportVisible  refreshFileList");
        // The remote list reloads each time this page becomes visible, including after returning
        // from another fragment.
        remoteFileView.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        DeviceConnectionManager.getInstance().removeCarListener(this);
    }

    @Override
    public void onCarConnected() {
        // Both connect and disconnect return to MainFragment. The false argument keeps
        // MainFragment itself on the stack.
        popTo(MainFragment.class, false);

    }

    @Override
    public void onCarDisconnected() {
        popTo(MainFragment.class, false);
    }

    @Override
    public void onFileListUpdated() {
        // The callback may arrive off the main thread, so the view work is posted to the UI
        // thread. requireActivity() throws if the fragment is detached. A list that already has
        // entries is not reloaded.
        requireActivity().runOnUiThread(() -> {
            if (remoteFileView.isEmpty()) {
                remoteFileView.refresh();
            }
        });
    }
}
