/*
 * Shows the memory card's total, free and used space with a read-only progress bar, and lets the
 * user format the card after confirming a dialog. The data source depends on
 * ConnectManager.isServerBusy(). When it is true, byte counts come from DeviceStatus, and live
 * updates arrive through onSdcardSize because the fragment registers as a DeviceStatusListener
 * while resumed. Otherwise, megabyte values come from DvrSettingsManager and are formatted by
 * formatSize. The long and double paths both post their label updates to the shared handler, while
 * a memory-info response from the DriverMemoryInfoCallBack methods is shown through runOnUiThread
 * instead.
 */
package com.branefen.aicar.ui.fragment.socket.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.DvrSettingsManager;
import com.branefen.libaccount.http.entity.remote.DriverMemoryInfoAPIEntity;
import com.branefen.libaccount.http.inface.dvr4G.DriverMemoryInfoCallBack;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.protocol.callback.DeviceStatusListener;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnet.protocol.client.DeviceStatus;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import me.yokeyword.fragmentation.ISupportActivity;

import org.json.JSONObject;

public class SettingSdcardFragment extends BaseFragment implements View.OnClickListener, DriverMemoryInfoCallBack, DeviceStatusListener {

    /**
     * Page key passed to MobclickAgent in onResume and onPause, so page analytics are recorded
     * under the class's simple name.
     */
    private static final String pageName = SettingSdcardFragment.class.getSimpleName();

    private ImageView backButton;
    private TextView titleView;
    private TextView sizeValueView;
    private TextView usedView;
    private TextView leftView;
    private SeekBar progressBar;
    private Button formatButton;
    private View rootView;
    /**
     * Created with the fragment, so posted work runs on the looper of the creating thread,
     * normally the main thread; the long and double display paths both go through it.
     */
    private Handler handler = new Handler();
    /**
     * Built on the first format tap and reused for every later tap.
     */
    private GlDialog formatDialog;
    private String sampleId = "53810512988";

    public static SettingSdcardFragment newInstance() {
        Bundle args = new Bundle();
        SettingSdcardFragment fragment = new SettingSdcardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_setting_sdcard_fragment, null);
        initViews();
        // Fills the labels once from whichever source is active; registerCallback then keeps them
        // current in the DeviceStatus mode.
        refreshStorage();
        registerCallback();
        return rootView;
    }

    private void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.tv_common_title_name);
        titleView.setText(R.string.public_settings_sdcard_title);
        titleView.setOnClickListener(this);

        progressBar = rootView.findViewById(R.id.settings_sdcard_progressbar);
        progressBar.setEnabled(false);
        sizeValueView = rootView.findViewById(R.id.settings_sdcard_size_value);
        usedView = rootView.findViewById(R.id.settings_video_sdcard_use);
        leftView = rootView.findViewById(R.id.settings_video_sdcard_left);
        formatButton = (Button) rootView.findViewById(R.id.settings_sdcard_format);
        formatButton.setOnClickListener(this);

        // The enabled state is read once when the views are made and is not updated later; the tap
        // handler separately checks isServerBusy before offering to format.
        boolean connected = DeviceConnectionManager.getInstance().isConnected();
        formatButton.setEnabled(connected);
    }

    /**
     * The source decides the unit: DeviceStatus values are longs handed to Formatter as byte
     * counts, while DvrSettingsManager values are doubles treated as megabytes by formatSize.
     */
    private void refreshStorage() {
        long total, left;
        if (ConnectManager.isServerBusy()) {
            total = DeviceStatus.getInstance().getSdcardTotal();
            left = DeviceStatus.getInstance().getSdcardLeft();
            postStorageInfo(total, left);
        } else {
            double total2, left2;
            total2 = DvrSettingsManager.getInstance().getSdcardTotal();
            left2 = DvrSettingsManager.getInstance().getSdcardLeft();
            postStorageDouble(total2, left2);
        }
    }

    /**
     * Registration only happens when isServerBusy is true, which is the only branch where
     * DeviceStatus supplies the sizes.
     */
    private void registerCallback() {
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
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        // Removing first means the registration already made in onCreateView and this one do not
        // stack up as two entries.
        unregisterCallback();
        registerCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        // Stops onSdcardSize updates while the page is not in the foreground.
        unregisterCallback();
    }

    private void updateProgress(long total, long left) {
        if (total > 0) {
            long used = total - left;
            // Both values are reduced by the same divisor with integer division before the float
            // division, so the percentage is computed from truncated units. Example: total
            // 68719476736 and left 51539607552 give unit 8192 and used 2048, so 2048 / 8192 * 100
            // = 25.
            float unit = (total / 8 / 1024 / 1024);
            int percent = (int) ((used / 8 / 1024 / 1024) / unit * 100);
            progressBar.setProgress(percent);
        } else {
            // A total of zero or below empties the bar.
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                // Dropping the listener before leaving keeps DeviceStatus from calling into a page
                // that is being popped.
                unregisterCallback();
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            case R.id.settings_sdcard_format:
                // Formatting is only offered while isServerBusy is true; otherwise a disconnect
                // toast is shown and no event is tracked.
                if (!ConnectManager.isServerBusy()) {
                    ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
                    return;
                }
                AnalyticsCollector.getInstance().trackEvent("wifi_settings_sdcard_format");

                if (formatDialog == null) {
                    // The confirm button runs formatSdcard; cancel and a tap outside only dismiss
                    // the dialog.
                    formatDialog = new GlDialog.Builder(getContext()).setTitleHidden(true)
                            .setMessage(R.string.public_format_sdcard)
                            .setNegativeButton(R.string.public_menu_cancel, null)
                            .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> formatSdcard(dialog, which))
                            .setCanceledOnTouchOutside(true).buildConfirmDialog();
                }
                formatDialog.show();
                break;
        }
    }

    /**
     * Sends the format command, then clears the cached card sizes in DeviceStatus so stale values
     * are not shown; the dialog arguments are not used.
     */
    private static void formatSdcard(DialogInterface dialog, int which) {
        DeviceCommander.getInstance().formatSdcard();
        DeviceStatus.getInstance().resetSdcardInfo();
    }

    @Override
    public void onDriverMemoryInfoSuccess(DriverMemoryInfoAPIEntity response) {
        // A missing response or a missing total is shown as unknown by posting zeros.
        if (response != null && response.getTotalMemory() != null) {
            final android.app.Activity activity = getActivity();
            if (activity != null) {
                // The label update is moved onto the UI thread; a detached fragment with no
                // activity skips it.
                activity.runOnUiThread(() -> showMemoryInfo(response));
            }
        } else {
            postStorageInfo(0, 0);
        }
    }

    private void showMemoryInfo(DriverMemoryInfoAPIEntity response) {
        // The bar's free value is derived as total minus used, while the free label shows the
        // surplus field, so the bar and the label take free space from different fields.
        updateProgress(response.getTotalMemory().longValue(), response.getTotalMemory().longValue() - response.getUsedMemory().longValue());

        String storageTotal = String.format(getResources().getString(R.string.public_settings_sdcard_size_total), Formatter.formatFileSize(getContext(), response.getTotalMemory().longValue()));
        String storageLeft = String.format(getResources().getString(R.string.public_settings_sdcard_left), Formatter.formatFileSize(getContext(), response.getSurplusMemory().longValue()));
        String storageUsed = String.format(getResources().getString(R.string.public_settings_sdcard_use), Formatter.formatFileSize(getContext(), response.getUsedMemory().longValue()));

        sizeValueView.setText(storageTotal);
        leftView.setText(storageLeft);
        usedView.setText(storageUsed);
    }

    @Override
    public void onDriverMemoryInfoFailure(int errorCode, String errorMsg) {
        // Any failure shows the unknown placeholders.
        postStorageInfo(0, 0);
    }

    @Override
    public void onSdcardSize(long total, long left, long used) {
        // The update is deferred twice on the handler, once here and once in postStorageInfo, and
        // the context check happens when this outer runnable runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                postStorageInfo(total, left);
            }
        });
    }

    private void postStorageInfo(long total, long left) {
        // Nothing is posted once the fragment has no context, since showStorageInfo needs it for
        // getResources and Formatter.
        if (getContext() != null) {
            handler.post(() -> showStorageInfo(total, left));
        }
    }

    private void showStorageInfo(long total, long left) {
        // Zero total and zero free together mean the sizes are unknown, so every label gets the
        // fixed placeholder and the bar is reset. A zero total with a non-zero free value falls
        // through to normal formatting.
        if (total == 0 && left == 0) {
            String storageTotal = String.format(getResources().getString(R.string.public_settings_sdcard_size_total), "未知");
            String storageLeft = String.format(getResources().getString(R.string.public_settings_sdcard_left), "未知");
            String storageUsed = String.format(getResources().getString(R.string.public_settings_sdcard_use), "未知");

            sizeValueView.setText(storageTotal);
            leftView.setText(storageLeft);
            usedView.setText(storageUsed);

            updateProgress(0, 0);
            return;
        }

        String storageTotal = String.format(getResources().getString(R.string.public_settings_sdcard_size_total), Formatter.formatFileSize(getContext(), total));
        String storageLeft = String.format(getResources().getString(R.string.public_settings_sdcard_left), Formatter.formatFileSize(getContext(), left));
        // Used space is derived rather than reported: total 1000 and free 400 bytes show 600 bytes
        // used.
        String storageUsed = String.format(getResources().getString(R.string.public_settings_sdcard_use), Formatter.formatFileSize(getContext(), total - left));

        sizeValueView.setText(storageTotal);
        leftView.setText(storageLeft);
        usedView.setText(storageUsed);

        updateProgress(total, left);
    }

    private void postStorageDouble(double total, double left) {
        if (getContext() != null) {
            handler.post(() -> showStorageDouble(total, left));
        }
    }

    private void showStorageDouble(double total, double left) {
        // The same unknown rule applies to the megabyte values: both zero means placeholders and
        // an empty bar.
        if (total == 0 && left == 0) {
            String storageTotal = String.format(getResources().getString(R.string.public_settings_sdcard_size_total), "未知");
            String storageLeft = String.format(getResources().getString(R.string.public_settings_sdcard_left), "未知");
            String storageUsed = String.format(getResources().getString(R.string.public_settings_sdcard_use), "未知");

            sizeValueView.setText(storageTotal);
            leftView.setText(storageLeft);
            usedView.setText(storageUsed);

            updateProgress(0, 0);
            return;
        }

        String storageTotal = String.format(getResources().getString(R.string.public_settings_sdcard_size_total), formatSize(total));
        String storageLeft = String.format(getResources().getString(R.string.public_settings_sdcard_left), formatSize(left));
        String storageUsed = String.format(getResources().getString(R.string.public_settings_sdcard_use), formatSize(total - left));

        sizeValueView.setText(storageTotal);
        leftView.setText(storageLeft);
        usedView.setText(storageUsed);

        // The ratio is computed in double before the float cast, so there is no integer truncation
        // here. For example, total 32000 and free 8000 give 24000 / 32000 * 100 = 75.
        int progress = (int) ((float) ((total - left) / total) * 100);

        progressBar.setProgress(progress);
    }

    // Sizes are given in MB; from 1000 MB on they are shown in GB
    private String formatSize(double size) {
        // Below 1000 the double is appended as it is, so 512 shows as 512.0MB, while 1500 is
        // divided and shows as 1.5GB.
        if (size >= 1000) {
            return new DecimalFormat("0.0").format((float) size / 1000) + "GB";
        }
        return size + "MB";
    }


    /**
     * This page does not use the remaining DeviceStatusListener callbacks, so they are left empty;
     * only onSdcardSize drives the display.
     */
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
    }

    @Override
    public void onSatellites(boolean isSatelliteReady, int satelliteNum, long ts, String bootVersion) {

    }
}
