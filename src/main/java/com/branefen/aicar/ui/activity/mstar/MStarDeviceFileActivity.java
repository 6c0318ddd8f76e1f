/*
 * Lists files stored on an MStar dashcam and lets the user select, download or delete them through
 * a menu. The activity forwards taps to MStarDeviceFileView and receives its callbacks (select
 * mode ended, download requested, select-all state changed) to keep the menu label and the
 * select/unselect toggles in step. While resumed it switches the device into playback mode, sends
 * a playback heartbeat every 20 seconds on a Timer, refreshes the file list and listens for Wi-Fi
 * events. onPause calls the file view's onBackPressed2, stops the heartbeat, switches playback
 * mode off and removes the listener; a Wi-Fi disconnect closes the screen.
 */
package com.branefen.aicar.ui.activity.mstar;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.mobile.framework.app.ui.BaseAppCompatActivity;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.ui.activity.mstar.widget.MStarDeviceFileView;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.mstar.manager.MStarFileCmdManager;
import com.branefen.mstar.manager.MStarSettingCommandManager;

import java.util.Timer;
import java.util.TimerTask;

public class MStarDeviceFileActivity extends BaseAppCompatActivity implements View.OnClickListener, DeviceConnectionManager.WifiListener, MStarDeviceFileView.FileViewListener {

    private static final String TAG = MStarDeviceFileActivity.class.getSimpleName();

    private MStarDeviceFileView fileView;
    /**
     * Only read in onExitSelectMode; this class never changes it from 0, so the menu is reset
     * there on every exit.
     */
    private int mode = 0;
    private TextView tv_menu;
    private TextView tv_select_all;
    private TextView tv_unselect_all;
    private View menuLayout;
    private LinearLayout ll_delete;
    /**
     * Guards showMenu so repeated calls do not reset the select toggles again; hideMenu clears it.
     */
    private boolean menuShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mstar_device_file);
        StatusBarHelper.setStatusBarLightMode(this, false);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.file_list_iv_back).setOnClickListener(this);
        findViewById(R.id.file_list_iv_title).setOnClickListener(this);
        menuLayout = findViewById(R.id.file_list_layout_menu);
        findViewById(R.id.file_list_menu_download).setOnClickListener(this);
        findViewById(R.id.file_list_menu_select).setOnClickListener(this);
        ll_delete = findViewById(R.id.file_list_menu_delete);
        ll_delete.setOnClickListener(this);
        tv_select_all = findViewById(R.id.tv_file_list_select_all);
        tv_select_all.setOnClickListener(this);
        tv_unselect_all = findViewById(R.id.tv_file_list_unselect_all);
        tv_unselect_all.setOnClickListener(this);

        fileView = (MStarDeviceFileView) findViewById(R.id.mstar_file_list_remote);
        fileView.setListener(this);
        fileView.setActivity(this);

        tv_menu = (TextView) findViewById(R.id.file_list_menu);
        tv_menu.setOnClickListener(this);
    }

    private void hideMenu() {
        menuShown = false;
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * Resets the toggles so "select all" is visible before revealing the menu, and brings the menu
     * to the front so it draws above the file list.
     */
    private void showMenu() {
        if (!menuShown) {
            menuShown = true;
            ll_delete.setVisibility(View.VISIBLE);
            menuLayout.bringToFront();
            onSelectAllChanged(false);
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onExitSelectMode() {
        // With mode at 0 this restores the "select" label, which onClick uses to tell that the
        // next tap means enter rather than cancel.
        if (2 != mode) {
            tv_menu.setText(R.string.public_menu_select);
            hideMenu();
        }
    }

    @Override
    public void onDownloadRequested() {
        // A download request leaves the screen in the same state as tapping "select": the label
        // becomes cancel and the menu opens.
        tv_menu.setText(R.string.cancel);
        showMenu();
    }

    @Override
    public void onSelectAllChanged(boolean allSelected) {
        if (allSelected) {
            tv_unselect_all.setVisibility(View.VISIBLE);
            tv_select_all.setVisibility(View.GONE);
        } else {
            tv_unselect_all.setVisibility(View.GONE);
            tv_select_all.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.file_list_menu) {
            // The menu button's action is chosen by its current text, compared case-insensitively
            // with the two string resources; text matching neither does nothing.
            String mTitle = tv_menu.getText().toString();
            if (getResources().getString(R.string.public_menu_select).equalsIgnoreCase(mTitle)) {
                fileView.enterSelectMode();
                tv_menu.setText(R.string.cancel);
                showMenu();
            } else if (getResources().getString(R.string.cancel).equalsIgnoreCase(mTitle)) {
                // Only asks the view to exit; the label and the menu are reset when the view calls
                // back onExitSelectMode.
                fileView.exitSelectMode();
            }
        } else if (id == R.id.file_list_iv_back || id == R.id.file_list_iv_title) {
            // Lets the file view end its own work before the activity finishes.
            fileView.onBackPressed2();
            finish();
        } else if (id == R.id.file_list_menu_download) {
            fileView.downloadSelected();
        } else if (id == R.id.file_list_menu_select) {
            // This entry acts as a toggle, based on which of the two text views onSelectAllChanged
            // last made visible.
            if (tv_select_all.getVisibility() == View.VISIBLE) {
                fileView.selectAll(true);
            } else {
                fileView.selectAll(false);
            }
        } else if (id == R.id.tv_file_list_unselect_all) {
            fileView.selectAll(false);
        } else if (id == R.id.tv_file_list_select_all) {
            fileView.selectAll(true);
        } else if (id == R.id.file_list_menu_delete) {
            fileView.deleteSelected();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback mode is turned on before the heartbeat starts; onPause stops the heartbeat
        // before switching the mode off.
        MStarSettingCommandManager.getInstance().switchModePlayback(true);
        startHeartbeat();
        MStarFileCmdManager.getInstance().getCheckSHMstarVideoPlayerType();
        FileListManager.getInstance().refresh();
        DeviceConnectionManager.getInstance().addWifiListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        fileView.onBackPressed2();
        stopHeartbeat();
        MStarSettingCommandManager.getInstance().switchModePlayback(false);
        DeviceConnectionManager.getInstance().removeWifiListener(this);
    }

    private Timer heartbeatTimer;

    private void startHeartbeat() {
        // A new Timer is made on each resume, and stopHeartbeat cancels and clears it on pause.
        heartbeatTimer = new Timer();
        // First heartbeat after 1 ms, then every 20 * 1000 = 20000 ms, run on the Timer's own
        // background thread rather than the main thread.
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MStarSettingCommandManager.getInstance().heartbeatModePlayback();
            }
        }, 1, 20 * 1000);
    }

    /**
     * With no timer started, this only sets the field to null.
     */
    private void stopHeartbeat() {
        try {
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
            }
            heartbeatTimer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWifiConnected() {
    }

    @Override
    public void onWifiDisconnected() {
        LogUtils.d(TAG, "onMStarDeviceDisconnect");
        // Losing the Wi-Fi link closes the screen; the listener itself is removed in onPause.
        finish();
    }
}
