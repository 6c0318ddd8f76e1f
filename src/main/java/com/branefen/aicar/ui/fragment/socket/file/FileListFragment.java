/*
 * Shows a tabbed file browser that switches between a remote (socket) file list and a phone file
 * list, and drives a selection action menu from the remote list's callbacks. Selection changes
 * flow from SocketFileListView through SelectionCallback, and through the IFileActionMenuRemote
 * methods, into the select button's text and the menu layout; menu clicks flow back to socketList.
 * The select button's visible text doubles as its state, and onClick compares it with string
 * resources to pick an action. menuMode, set by switchMenuRemote, decides whether clear-selection
 * callbacks reset that button. The device listener is added in onResume and removed in onPause,
 * and a disconnect pops back to MainFragment.
 */
package com.branefen.aicar.ui.fragment.socket.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.ui.activity.device.RemoteFileDateActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.main.MainFragment;
import com.branefen.aicar.ui.fragment.remote.file.RemoteFileListView;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.file.widget.PhoneFileListView;
import com.branefen.libnet.file.widget.SocketFileListView;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

public class FileListFragment extends BaseFragment implements View.OnClickListener, DeviceConnectionManager.DeviceListener, RemoteFileListView.IFileActionMenuRemote, SocketFileListView.SelectionCallback {

    private static final String TAG = FileListFragment.class.getSimpleName();
    private SocketFileListView socketList;
    private PhoneFileListView phoneList;
    private TextView selectButton;
    private View menuLayout;
    private TextView selectAllButton;
    private TextView unselectAllButton;
    private LinearLayout deleteButton;
    /**
     * Guards showActionMenu so the delete visibility check and the select-all reset run once per
     * showing; hideActionMenu clears it.
     */
    private boolean menuShown = false;
    /**
     * Set only by switchMenuRemote; the value 2 shows "more" on the select button and stops
     * selection-cleared callbacks from changing the button or hiding the menu.
     */
    private int menuMode = 0;

    /**
     * The arguments bundle is empty; it exists so setArguments has been called before the fragment
     * is added.
     */
    public static FileListFragment newInstance() {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_file_list, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.filelist_iv_back).setOnClickListener(this);
        view.findViewById(R.id.filelist_menu_download).setOnClickListener(this);
        view.findViewById(R.id.filelist_menu_select).setOnClickListener(this);
        menuLayout = view.findViewById(R.id.filelist_layout_menu);
        deleteButton = view.findViewById(R.id.filelist_menu_delete);
        deleteButton.setOnClickListener(this);
        selectAllButton = view.findViewById(R.id.tv_filelist_select_all);
        selectAllButton.setOnClickListener(this);
        unselectAllButton = view.findViewById(R.id.tv_filelist_unselect_all);
        unselectAllButton.setOnClickListener(this);
        phoneList = view.findViewById(R.id.file_list_phone);
        socketList = view.findViewById(R.id.file_list_socket);
        socketList.setSelectionCallback(this);
        selectButton = view.findViewById(R.id.filelist_menu);
        selectButton.setOnClickListener(this);

        // Starts on the remote tab; it needs socketList, phoneList and selectButton already looked
        // up above, or it throws on a null view.
        switchFileSource(true);
        RadioGroup tabGroup = view.findViewById(R.id.filelist_tab);
        // Only the two known tab ids switch the source; any other checked id is ignored.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> onTabChanged(group, checkedId));
    }

    private void onTabChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.title_tab_remote_file) {
            switchFileSource(true);
        } else if (checkedId == R.id.title_tab_phone_file) {
            switchFileSource(false);
        }
    }

    private void switchFileSource(boolean useRemote) {
        if (useRemote) {
            // The select button is shown only for the remote list, since the action menu works
            // only on socketList.
            socketList.setVisibility(View.VISIBLE);
            phoneList.setVisibility(View.GONE);
            selectButton.setVisibility(View.VISIBLE);
        } else {
            socketList.setVisibility(View.GONE);
            phoneList.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.GONE);
        }
    }

    private void hideActionMenu() {
        menuShown = false;
        menuLayout.setVisibility(View.GONE);
    }

    private void showActionMenu() {
        if (!menuShown) {
            menuShown = true;
            // Delete shows only when ConnectManager.isServerBusy() is true at the moment the menu
            // opens; it is not rechecked while the menu stays open.
            deleteButton.setVisibility(ConnectManager.isServerBusy() ? View.VISIBLE : View.GONE);
            menuLayout.bringToFront();
            // Each opening starts with "select all" offered, whatever the previous state was.
            onSelectAllChanged(false);
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectionCleared() {
        // In mode 2 the button keeps "more" and the menu is left as it is.
        if (2 != menuMode) {
            selectButton.setText(R.string.public_menu_select);
            hideActionMenu();
        }
    }

    @Override
    public void onSelectionEntered() {
        // Same effect as showCancelMenuRemote, for selection started from the list itself.
        selectButton.setText(R.string.cancel);
        showActionMenu();
    }

    @Override
    public void onSelectAllChanged(boolean isSelectAll) {
        if (isSelectAll) {
            unselectAllButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
        } else {
            unselectAllButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filelist_iv_back:
                // Lets the socket list handle back first, then asks the hosting activity to go
                // back as well.
                socketList.handleBackPressed();
                if(getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            case R.id.filelist_menu: {
                // The text acts as the state. "Select" enters edit mode and opens the menu;
                // "cancel" only exits edit mode, and the text and menu change later only when a
                // callback such as onSelectionCleared sets them. After switchMenuRemote(2) the
                // text is "more", so a click opens RemoteFileDateActivity.
                String menuText = selectButton.getText().toString();
                if (getResources().getString(R.string.public_menu_select).equalsIgnoreCase(menuText)) {
                    socketList.enterEditMode();
                    selectButton.setText(R.string.cancel);
                    showActionMenu();
                } else if (getResources().getString(R.string.cancel).equalsIgnoreCase(menuText)) {
                    socketList.exitEditMode();
                } else if(getResources().getString(R.string.more).equalsIgnoreCase(menuText)){
                    if(getContext() != null){
                        Intent intent = new Intent(getContext(), RemoteFileDateActivity.class);
                        getContext().startActivity(intent);
                    }
                }
                break;
            }
            case R.id.filelist_menu_download:
                socketList.downloadOrRequestPermission();
                break;
            case R.id.filelist_menu_select:
                // Toggles by reading which of the two select-all buttons is visible: "select all"
                // visible selects everything, otherwise it clears the selection.
                if (selectAllButton.getVisibility() == View.VISIBLE) {
                    socketList.selectAll(true);
                } else {
                    socketList.selectAll(false);
                }
                break;
            case R.id.filelist_menu_delete:
                // The button shown as delete triggers socketList.sendSelected.
                socketList.sendSelected();
                break;
            case R.id.tv_filelist_select_all:
                socketList.selectAll(true);
                break;
            case R.id.tv_filelist_unselect_all:
                socketList.selectAll(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG);
        // Paired with removal in onPause, so disconnect events arrive only while this fragment is
        // resumed.
        DeviceConnectionManager.getInstance().addDeviceListener(this);
    }

    /**
     * 界面显示时执行的操作
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        DeviceConnectionManager.getInstance().removeDeviceListener(this);
    }

    @Override
    public void onDeviceDisconnected() {
        // A disconnect leaves this screen and returns to MainFragment.
        popTo(MainFragment.class, false);
    }

    @Override
    public void onDeviceConnected() {

    }

    @Override
    public void showSelectMenuRemote() {
        if (2 != menuMode) {
            selectButton.setText(R.string.public_menu_select);
            hideActionMenu();
        }
    }

    @Override
    public void showCancelMenuRemote() {
        selectButton.setText(R.string.cancel);
        showActionMenu();
    }

    @Override
    public void switchMenuRemote(int menuModeValue) {
        // Stored before the branch so later onSelectionCleared and showSelectMenuRemote calls see
        // the new mode.
        menuMode = menuModeValue;
        if (2 == menuModeValue) {
            selectButton.setText(R.string.more);
            hideActionMenu();
        } else {
            // Outside mode 2 the button text is reset to "select", but the menu's visibility is
            // left unchanged.
            selectButton.setText(R.string.public_menu_select);
        }
    }

    @Override
    public void switchSelectAllModeRemote(boolean isSelectAll) {
        // Same visibility swap as onSelectAllChanged, driven by the remote list interface.
        if (isSelectAll) {
            unselectAllButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
        } else {
            unselectAllButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
        }
    }
}
