/*
 * Shows the device's firmware version and lets the user install a pending update, reboot the
 * device or reset it to factory settings, each only while ConnectManager.isServerBusy() is true.
 * Button taps do not act at once: they queue a message on the shared handler 500 ms later.
 * handleMessage then either sends the install command or opens a lazily built confirm dialog whose
 * positive button sends the reboot or reset command through DeviceCommander. A long press on the
 * version icon reveals a device status panel and registers the fragment as a DeviceStatusListener.
 * After that, onMobileState and onSatellites fill that panel with signal, network type, dBm and
 * satellite count until the listener is removed on pause or on back.
 */
package com.branefen.aicar.ui.fragment.socket.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.CircleProgressbar;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.DvrSettingsManager;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.protocol.callback.DeviceStatusListener;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnet.protocol.client.DeviceStatus;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

import org.json.JSONObject;

public class SettingVersionFragment extends BaseFragment implements View.OnClickListener, DeviceStatusListener {

    /**
     * Page key passed to MobclickAgent in onResume and onPause.
     */
    private static final String pageName = SettingVersionFragment.class.getSimpleName();

    private View rootView;
    private TextView versionValueView;
    private TextView newVersionView;
    private TextView progressTipsView;
    private Button checkButton;
    private CircleProgressbar progressBar;
    private ImageView versionIconView;
    private LinearLayout statusLayout;
    /**
     * Views of the device status panel; they are filled only by listener callbacks, which start
     * after the long press.
     */
    ImageView signalView;
    ImageView mobile4gView;
    TextView satelliteNumView;
    TextView dbmView;
    /**
     * Both confirm dialogs are created on first use and reused afterwards.
     */
    GlDialog rebootDialog;
    GlDialog resetDialog;

    /**
     * Holds the latest signal runnable so the back action can cancel it if it is still queued;
     * earlier runnables are not kept.
     */
    private Runnable signalUpdater;

    /**
     * Message codes for the delayed actions queued in onClick and dispatched in handleMessage.
     */
    private final int MSG_INSTALL = 100;
    private final int MSG_RESET = 101;
    private final int MSG_REBOOT = 102;

    /**
     * Created with the fragment, so messages and posted runnables run on the creating thread's
     * looper, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INSTALL) {
                String text = checkButton.getText().toString();
                // The install command is sent only if the button still shows the install label
                // that refreshVersion sets; while it shows the check label a tap does nothing.
                if (getResources().getString(R.string.version_install_yes).equalsIgnoreCase(text)) {
                    DeviceCommander.getInstance().installUpdate();
                }
            } else if (msg.what == MSG_RESET) {
                showResetDialog(getContext());
            } else if (msg.what == MSG_REBOOT) {
                showRebootDialog(getContext());
            }
        }
    };

    public static SettingVersionFragment newInstance() {
        Bundle args = new Bundle();
        SettingVersionFragment fragment = new SettingVersionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_setting_version_fragment, null);
        initViews();
        // The version text and button state are set once here; onUpdate has no body, so they do
        // not change while the page is open.
        refreshVersion();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        // Removing the listener also stops the status panel's updates; onResume does not register
        // again, so updates resume only after another long press.
        unregisterCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops what is still queued, such as a button action, which would need the page's context.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        ImageView backButton = rootView.findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);
        TextView titleView = rootView.findViewById(R.id.tv_common_title_name);
        titleView.setText(R.string.public_settings_version_title);
        titleView.setOnClickListener(this);
        versionValueView = rootView.findViewById(R.id.settings_version_value);
        newVersionView = rootView.findViewById(R.id.settings_version_new);
        checkButton = rootView.findViewById(R.id.settings_version_check);
        rootView.findViewById(R.id.settings_version_check).setOnClickListener(this);
        rootView.findViewById(R.id.settings_version_reboot).setOnClickListener(this);
        rootView.findViewById(R.id.settings_version_reset).setOnClickListener(this);
        // The new-version label starts hidden, and no code in this class shows it.
        newVersionView.setVisibility(View.INVISIBLE);
        progressBar = rootView.findViewById(R.id.settings_version_progressbar);
        progressTipsView = rootView.findViewById(R.id.settings_version_progressbar_tips);
        progressBar.setOutLineColor(Color.parseColor("#00000000"));
        progressBar.setInCircleColor(Color.parseColor("#ffffff"));
        progressBar.setProgressColor(Color.parseColor("#ff7d3a"));
        progressBar.setProgressLineWidth(10);
        progressBar.setProgressType(CircleProgressbar.ProgressType.UDPATE);
        progressBar.setProgress(1);

        statusLayout = rootView.findViewById(R.id.ll_device_status);

        signalView = (ImageView) rootView.findViewById(R.id.mobile_signal_view);
        mobile4gView = (ImageView) rootView.findViewById(R.id.mobile_4g_view);
        // The network badge stays hidden until updateNetworkSignal finds a connected 3G or 4G
        // type.
        mobile4gView.setVisibility(View.INVISIBLE);
        satelliteNumView = (TextView) rootView.findViewById(R.id.satellite_num);
        dbmView = (TextView) rootView.findViewById(R.id.mobile_4g_dbm);


        versionIconView = rootView.findViewById(R.id.iv_version_icon);
        // A long press on the version icon shows the device status panel
        versionIconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Registering here means the panel receives data only once it has been revealed.
                registerCallback();
                statusLayout.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    private void refreshVersion() {

        // The version text follows the connection mode: DeviceStatus when isServerBusy is true,
        // DvrSettingsManager otherwise, and an empty string from either shows the default version
        // text.
        if (ConnectManager.isServerBusy()) {
            String updatedVersion = DeviceStatus.getInstance().getUpdateVersion();

            if (TextUtils.isEmpty(updatedVersion)) {
                versionValueView.setText(R.string.public_settings_version_default);
            } else {
                String versionTip = String.format(getResources().getString(R.string.public_settings_version_value), updatedVersion);
                versionValueView.setText(versionTip);
            }

            int versionPercent = DeviceStatus.getInstance().getUpdatePercent();
            // An update percent of exactly 101 turns the button into the install action; any other
            // value hides it and restores the check label. The button state is set only in this
            // branch, so the other mode keeps the layout's state.
            if (versionPercent == 101) {
                checkButton.setText(R.string.version_install_yes);
                checkButton.setVisibility(View.VISIBLE);
            } else {
                checkButton.setVisibility(View.GONE);
                checkButton.setText(R.string.public_settings_version_check);
            }
        } else {

            String versionInfo = DvrSettingsManager.getInstance().getVersionInfo();

            if (TextUtils.isEmpty(versionInfo)) {
                versionValueView.setText(R.string.public_settings_version_default);
            } else {
                String versionTip = String.format(getResources().getString(R.string.public_settings_version_value), versionInfo);
                versionValueView.setText(versionTip);
            }
        }

    }

    private void registerCallback() {
        LogUtils.d(pageName, new Object[]{"registerSettingsCallback"});
        // Nothing is registered unless isServerBusy is true, so in the other mode the panel stays
        // empty after the long press.
        if (ConnectManager.isServerBusy()) {
            DeviceStatus.getInstance().addListener(this);
        }
    }

    private void unregisterCallback() {
        if (ConnectManager.isServerBusy()) {
            DeviceStatus.getInstance().removeListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                unregisterCallback();
                // Cancels the last queued signal update before the page is popped.
                handler.removeCallbacks(signalUpdater);
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            case R.id.settings_version_check:
                if (ConnectManager.isServerBusy()) {
                    // Removing any pending message first collapses repeated taps within the 500 ms
                    // window into a single action; reboot and reset use the same pattern.
                    handler.removeMessages(MSG_INSTALL);
                    handler.sendEmptyMessageDelayed(MSG_INSTALL, 500);
                } else {
                    ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
                }
                break;
            case R.id.settings_version_reboot:
                if (ConnectManager.isServerBusy()) {
                    AnalyticsCollector.getInstance().trackEvent("wifi_settings_version_reboot");
                    handler.removeMessages(MSG_REBOOT);
                    handler.sendEmptyMessageDelayed(MSG_REBOOT, 500);
                } else {
                    ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
                }
                break;
            case R.id.settings_version_reset:
                if (ConnectManager.isServerBusy()) {
                    handler.removeMessages(MSG_RESET);
                    handler.sendEmptyMessageDelayed(MSG_RESET, 500);
                } else {
                    ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
                }
                break;
        }
    }

    @Override
    public void onUpdate(int percent, String version) {

    }


    @Override
    public void onSoftApConfig(String ip, String port) {
    }


    @Override
    public void onAutoSleepTime(int result) {
    }

    @Override
    public void onEdogMode(int status) {
    }

    @Override
    public void onMobileInfo(String bootVersion, String driverType, String updateVersion) {
    }

    @Override
    public void onJt808(JSONObject status) {
    }


    @Override
    public void onMobileState(boolean isDataReady, boolean isReady, boolean isConnected, int networkType, long ts) {
        // isDataReady is passed as the ready flag, which chooses between the no-SIM icon and a
        // network badge.
        updateNetworkSignal(isDataReady, isConnected, networkType);
        // The dBm value is read from DeviceStatus rather than taken from the callback arguments.
        int mDbm = DeviceStatus.getInstance().getMobileDbm();
        String getdBm = mDbm + "dBm";
        LogUtils.d(pageName, new Object[]{"onMobileStatus getdBm = " + getdBm});
        if (dbmView != null) {
            dbmView.setText(getdBm);

        }
    }

    @Override
    public void onSatellites(boolean isSatelliteReady, int satelliteNum, long ts, String bootVersion) {
        showSatelliteNum(satelliteNum);

    }


    public void updateNetworkSignal(boolean isReady, boolean isConnected, int networkType) {
        LogUtils.i(new Object[]{pageName, "Current NetworkType isready =  ,isConnected = " + isConnected + ",type = " + networkType});

        // Each call builds and posts a fresh runnable, replacing the stored reference so back can
        // cancel the latest one.
        signalUpdater = new Runnable() {
            @Override
            public void run() {
                // Without data ready, the no-SIM icon is shown whatever the network type.
                if (!isReady) {
                    signalView.setImageResource(R.drawable.nosim);
                    mobile4gView.setVisibility(View.GONE);
                } else {
                    // Branch order matters: LTE (13) is above HSDPA (8), so without this test
                    // first LTE would get the 3G badge. Any connected type from HSDPA upward, such
                    // as HSPAP (15), gets the 3G badge. Older types such as EDGE (2), or a
                    // disconnected link, only hide the badge and leave the signal icon as it was.
                    if (networkType == TelephonyManager.NETWORK_TYPE_LTE && isConnected) {
                        signalView.setImageResource(R.drawable.mobile_signal);
                        mobile4gView.setVisibility(View.VISIBLE);
                        mobile4gView.setImageResource(R.drawable.mobile_4g);

                    } else if (networkType >= TelephonyManager.NETWORK_TYPE_HSDPA && isConnected) {
                        signalView.setImageResource(R.drawable.mobile_signal);
                        mobile4gView.setVisibility(View.VISIBLE);
                        mobile4gView.setImageResource(R.drawable.mobile_3g);
                    } else {
                        mobile4gView.setVisibility(View.GONE);
                    }
                }
            }
        };
        handler.post(signalUpdater);

    }

    public void showSatelliteNum(final int satelliteNum) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Prefixing an empty string turns the count into text, so setText is not given the
                // int as a resource id.
                satelliteNumView.setText("" + satelliteNum);
            }
        });
    }

    private void showRebootDialog(Context context) {

        if (rebootDialog == null) {
            // Built from getContext() on first use; the positive button sends the reboot command,
            // and cancel or an outside tap only dismiss.
            rebootDialog = new GlDialog.Builder(getContext()).setTitleHidden(true)
                    .setMessage(R.string.public_settings_version_reboot_tips)
                    .setNegativeButton(R.string.public_menu_cancel, null)
                    .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> reboot(dialog, which))
                    .setCanceledOnTouchOutside(true).buildConfirmDialog();
        }
        rebootDialog.show();
    }

    /**
     * Sends the restart command; the dialog arguments are not used.
     */
    private static void reboot(DialogInterface dialog, int which) {
        DeviceCommander.getInstance().restartDvr();
    }

    private void showResetDialog(Context context) {
        if (resetDialog == null) {
            // Built from getContext() on first use; the positive button sends the factory reset
            // command, and cancel or an outside tap only dismiss.
            resetDialog = new GlDialog.Builder(getContext()).setTitleHidden(true)
                    .setMessage(R.string.public_settings_version_reset_tips)
                    .setNegativeButton(R.string.public_menu_cancel, null)
                    .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> reset(dialog, which))
                    .setCanceledOnTouchOutside(true).buildConfirmDialog();
        }
        resetDialog.show();
    }

    /**
     * Sends the factory reset command; no local state is cleared here.
     */
    private static void reset(DialogInterface dialog, int which) {
        DeviceCommander.getInstance().factoryReset();

    }

    /**
     * Card size updates are not shown on this page.
     */
    @Override
    public void onSdcardSize(long total, long left, long used) {
    }
}
