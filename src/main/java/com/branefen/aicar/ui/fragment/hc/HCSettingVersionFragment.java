/*
 * Fetches the firmware version once, when the view is created, and reads it from the <String> tag
 * of the reply. The check, reboot and reset buttons do not act at once. Each first drops any
 * pending message of its own kind, then queues a new one on handler 500 ms later, so quick repeat
 * taps produce one action. The same handler runs the network and satellite updates that arrive
 * through the DeviceStatusListener callbacks. The listener is added on a long press and removed in
 * onPause or on back, both only while ConnectManager.isServerBusy() is true; onDestroy clears
 * whatever is still queued.
 */
package com.branefen.aicar.ui.fragment.hc;

import android.app.Activity;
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
import com.branefen.aicar.live.LyService;
import com.branefen.aicar.live.StatusParser;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.CircleProgressbar;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.protocol.callback.DeviceStatusListener;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnet.protocol.client.DeviceStatus;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import me.yokeyword.fragmentation.ISupportActivity;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Shows the device firmware version and offers upgrade, reboot and reset. A long press on the icon
 * reveals a status panel with mobile network type, signal in dBm and satellite count, fed through
 * DeviceStatusListener.
 */
public class HCSettingVersionFragment extends BaseFragment implements View.OnClickListener, DeviceStatusListener {
    private static final String TAG = HCSettingVersionFragment.class.getSimpleName();
    private View rootView;
    private TextView versionValueView;
    private TextView newVersionView;
    private TextView progressTipsView;
    private Button checkButton;
    private CircleProgressbar progressBar;
    /**
     * What codes for handler; each is queued by one button click and acted on in handleMessage.
     */
    private final int MSG_CHECK = 100;
    private final int MSG_RESET = 101;
    private final int MSG_REBOOT = 102;
    private ImageView iconView;
    private LinearLayout statusLayout;
    ImageView signalView;
    ImageView mobile4gView;
    TextView satelliteNumView;
    TextView mobile4gDbmView;
    /**
     * Holds the latest status runnable so the back handler can remove it from the queue; each
     * mobile-state callback replaces it.
     */
    private Runnable networkRunnable;
    GlDialog rebootDialog;
    GlDialog resetDialog;
    /**
     * No-argument Handler bound to the looper of the thread that constructs the fragment; it
     * handles the delayed button messages and the posted status runnables.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK) {
                String text = checkButton.getText().toString();
                // The button label doubles as state: install is requested only when it equals
                // version_install_yes, ignoring case; any other label makes the check do nothing.
                if (getResources().getString(R.string.version_install_yes).equalsIgnoreCase(text)) {
                    //开始升级
                    DeviceCommander.getInstance().installUpdate();
                }
            } else if (msg.what == MSG_RESET) {
                // Reset and reboot only open a confirm dialog here; the device request is sent
                // from that dialog's confirm button.
                showResetDialog(getContext());
            } else if (msg.what == MSG_REBOOT) {
                showRebootDialog(getContext());
            }
        }
    };

    public static HCSettingVersionFragment newInstance() {
        Bundle args = new Bundle();
        HCSettingVersionFragment fragment = new HCSettingVersionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_hc_setting_version_fragment, null);
        initViews();
        fetchVersion();
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        // Stops status updates while the page is not visible; another long press on the icon is
        // needed to start them again.
        unregisterCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops what is still queued, such as a button action, which would need the page's context.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        ImageView backButton = (ImageView) rootView.findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_common_title_name);
        titleView.setText(R.string.public_settings_version_title);
        titleView.setOnClickListener(this);

        versionValueView = (TextView) rootView.findViewById(R.id.settings_version_value);
        newVersionView = (TextView) rootView.findViewById(R.id.settings_version_new);
        checkButton = (Button) rootView.findViewById(R.id.settings_version_check);
        rootView.findViewById(R.id.settings_version_check).setOnClickListener(this);
        rootView.findViewById(R.id.settings_version_reboot).setOnClickListener(this);
        rootView.findViewById(R.id.settings_version_reset).setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        newVersionView.setVisibility(View.INVISIBLE);

        progressBar = (CircleProgressbar)rootView.findViewById(R.id.settings_version_progressbar);
        progressTipsView = (TextView) rootView.findViewById(R.id.settings_version_progressbar_tips);
        // Transparent outline (alpha 00), a white inner circle and the orange progress arc, 10
        // wide, starting at 1.
        progressBar.setOutLineColor(Color.parseColor("#00000000"));
        progressBar.setInCircleColor(Color.parseColor("#ffffff"));
        progressBar.setProgressColor(Color.parseColor("#ff7d3a"));
        progressBar.setProgressLineWidth(10);
        progressBar.setProgressType(CircleProgressbar.ProgressType.UDPATE);
        progressBar.setProgress(1);

        statusLayout = rootView.findViewById(R.id.ll_device_status);
        signalView = rootView.findViewById(R.id.mobile_signal_view);
        mobile4gView = rootView.findViewById(R.id.mobile_4g_view);
        // Hidden until updateNetworkStatus decides that a network badge applies.
        mobile4gView.setVisibility(View.INVISIBLE);
        satelliteNumView = rootView.findViewById(R.id.satellite_num);
        mobile4gDbmView = rootView.findViewById(R.id.mobile_4g_dbm);
        iconView = (ImageView)rootView.findViewById(R.id.iv_version_icon);
        iconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long press registers again and reveals the status panel; returning false
                // leaves the long click unconsumed.
                registerCallback();
                statusLayout.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    /**
     * Requests device info and updates the label on the UI thread. An empty or null version falls
     * back to the default string, since TextUtils.isEmpty treats both alike; otherwise the version
     * is formatted into the label.
     */
    private void fetchVersion() {
        LyService.getInstance().getInfoAsync(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                LogUtils.d(TAG, "getFWVersion, result=" + result);
                String version = StatusParser.extractBetween(result, "<String>", "</String>");
                // Nothing is posted if the fragment was detached before the response arrived.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(version)) {
                            versionValueView.setText(R.string.public_settings_version_default);
                        } else {
                            String text = String.format(getResources().getString(R.string.public_settings_version_value), version);
                            versionValueView.setText(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds this fragment to DeviceStatus only while ConnectManager.isServerBusy() is true;
     * unregisterCallback applies the same test before removing it.
     */
    private void registerCallback() {
        LogUtils.d(TAG, "registerSettingsCallback");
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
                // The listener is removed and the latest queued status runnable dropped before
                // leaving, so that update does not run after the page goes back.
                unregisterCallback();
                handler.removeCallbacks(networkRunnable);
                if(getActivity() != null){
                    ((ISupportActivity)getActivity()).onBackPressed();
                }
                break;
            case R.id.settings_version_check:
                // The check needs isServerBusy(); otherwise a disconnect toast is shown and
                // nothing is queued.
                if (ConnectManager.isServerBusy()) {
                    handler.removeMessages(MSG_CHECK);
                    handler.sendEmptyMessageDelayed(MSG_CHECK, 500);
                } else {
                    ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
                }
                break;
            case R.id.settings_version_reboot:
                AnalyticsCollector.getInstance().trackEvent("wifi_settings_version_reboot");
                // Removing first collapses taps within 500 ms into one dialog; unlike check,
                // reboot and reset have no connection test.
                handler.removeMessages(MSG_REBOOT);
                handler.sendEmptyMessageDelayed(MSG_REBOOT, 500);
                break;
            case R.id.settings_version_reset:
                handler.removeMessages(MSG_RESET);
                handler.sendEmptyMessageDelayed(MSG_RESET, 500);
                break;
            default:
                break;
        }
    }
    @Override
    public void onMobileState(boolean isReady, boolean isRegister,boolean isConnected, int networkType, long strength) {
        // The strength argument is not used; the dBm text comes from DeviceStatus instead, so a
        // reading of -85 shows as "-85dBm".
        updateNetworkStatus(isReady,isConnected,networkType);
        int mobile4GDbm = DeviceStatus.getInstance().getMobileDbm();
        String dbmValue = mobile4GDbm +"dBm";
        LogUtils.d(TAG,"onMobileStatus getdBm = "+dbmValue);
        // The dBm text is set directly in this callback, while the icons go through handler.
        if(mobile4gDbmView!=null){
            mobile4gDbmView.setText(dbmValue);
        }
    }
    @Override
    public void onSatellites(boolean isOpen, int starNum, long sessionTimeElapsed, String locationStr) {
        showSatelliteNum(starNum);
    }

    /**
     * 更新网络状态
     */
    public void updateNetworkStatus(boolean isReady, boolean isConnected, int networkType) {
        LogUtils.i(TAG, "Current NetworkType isready =  ,isConnected = "
                + isConnected + ",type = " + networkType);
        // The order of tests matters. NETWORK_TYPE_LTE is 13 and NETWORK_TYPE_HSDPA is 8, so LTE
        // also passes the >= test and must be checked first to get the 4G badge. Example: a
        // connected type 10 (HSPA) shows the 3G badge. A type below 8, or ready but not connected,
        // hides the badge and leaves the signal icon unchanged; not ready shows the no-SIM icon.
        networkRunnable = new Runnable() {

            @Override
            public void run() {
                if (!isReady) {
                    signalView.setImageResource(R.drawable.nosim);
                    mobile4gView.setVisibility(View.GONE);
                } else {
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
        // Posted to handler so the icons change on its thread; networkRunnable keeps the reference
        // used for removal on back.
        handler.post(networkRunnable);
    }
    /**
     * 显示卫星数量
     */
    public void showSatelliteNum(int starNum){
        // Posted to handler like the network icons; starNum + "" turns the count into text.
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                             satelliteNumView.setText(starNum + "");
                         }
                     }
        );
    }
    @Override
    public void onAutoSleepTime(int battery) {

    }

    @Override
    public void onSoftApConfig(String version, String changeLog) {

    }

    @Override
    public void onUpdate(int process, String data) {

    }

    @Override
    public void onSdcardSize(long romCapacity, long romFreeSize, long progress) {

    }

    @Override
    public void onEdogMode(int mode) {

    }

    @Override
    public void onJt808(JSONObject object) {

    }

    /**
     * Built on first use and reused on later taps; its confirm button calls onRebootConfirmed, and
     * cancel or a touch outside closes it.
     */
    private void showRebootDialog(Context context) {
        if (rebootDialog == null) {
            rebootDialog = new GlDialog.Builder(getContext())
                    .setTitleHidden(true)
                    .setMessage(R.string.public_settings_version_reboot_tips)
                    .setNegativeButton(R.string.public_menu_cancel, null)
                    .setPositiveButton(R.string.public_menu_confirm, this::onRebootConfirmed)
                    .setCanceledOnTouchOutside(true)
                    .buildConfirmDialog();
        }
        rebootDialog.show();
    }

    /**
     * Confirm handler for the reboot dialog; it sends the LyService.getParamAsync request.
     */
    private void onRebootConfirmed(DialogInterface dialog, int which) {
        LyService.getInstance().getParamAsync(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });

    }

    /**
     * Built on first use and reused on later taps; its confirm button calls onResetConfirmed, and
     * cancel or a touch outside closes it.
     */
    private void showResetDialog(Context context) {
        if (resetDialog == null) {
            resetDialog = new GlDialog.Builder(getContext())
                    .setTitleHidden(true)
                    .setMessage(R.string.public_settings_version_reset_tips)
                    .setNegativeButton(R.string.public_menu_cancel, null)
                    .setPositiveButton(R.string.public_menu_confirm, this::onResetConfirmed)
                    .setCanceledOnTouchOutside(true)
                    .buildConfirmDialog();
        }
        resetDialog.show();
    }

    /**
     * Confirm handler for the reset dialog; it sends getConfigAsync and extracts <Status> from the
     * reply body.
     */
    private void onResetConfirmed(DialogInterface dialog, int which) {
        LyService.getInstance().getConfigAsync(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                LogUtils.d(TAG, "formatSDCard, result=" + result);
                String status = StatusParser.extractBetween(result, "<Status>", "</Status>");
                status.equals("0");
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }
    @Override
    public void onMobileInfo(String version, String changeLog,String filePath) {

    }

}
