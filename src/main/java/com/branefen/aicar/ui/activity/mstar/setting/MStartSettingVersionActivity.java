/*
 * Shows the recorder's firmware version and offers a factory reset behind a confirm dialog.
 * onCreate finds the views, then requests the version and wires the reset button. Results come
 * back through a CmdResponseSettingOnlyCallback that is registered only between onResume and
 * onPause. Version and reset results are posted to a static VersionHandler, which runs them on the
 * main thread. For the ONEED factory, recording is switched off first and the reset is sent from
 * the successful onSwitchRecord result; other recorders reset at once.
 */
package com.branefen.aicar.ui.activity.mstar.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.mobile.framework.app.ui.BaseAppCompatActivity;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.mstar.callback.CmdResponseSettingOnlyCallback;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.manager.MStarSettingDataManager;
import com.branefen.mstar.manager.MStarSettingManager;

import java.lang.ref.WeakReference;

public class MStartSettingVersionActivity extends BaseAppCompatActivity implements DeviceConnectionManager.WifiListener {

    private static final String logTag = MStartSettingVersionActivity.class.getSimpleName();
    /**
     * Shared by all instances; each initData replaces it, and the callback posts through it.
     */
    private static VersionHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mstart_setting_version);
        // initViews must run first, because initData sets the click listener on resetButton, which
        // initViews looks up.
        initViews();
        initData();
    }

    private TextView versionText;
    private Button resetButton;
    private GlDialog resetDialog;

    /**
     * Creates the handler before anything can post to it, then sends the version request and wires
     * the reset button.
     */
    private void initData() {
        handler = new VersionHandler(this);
        DeviceConnectionManager.getInstance().addWifiListener(this);
        StatusBarHelper.setStatusBarLightMode(this, false);

        // 当前版本
        MStarSettingManager.getInstance().getVersionInfo();
        // 恢复出厂设置
        resetButton.setOnClickListener(v -> showResetDialog());
    }

    //显示恢复出厂的对话框
    private void showResetDialog() {
        // Built once and reused; confirming runs factoryReset2.
        if (resetDialog == null) {
            resetDialog = new GlDialog.Builder(this)
                    .setTitleHidden(true)
                    .setMessage(R.string.public_settings_version_reset_tips)
                    .setNegativeButton(R.string.public_menu_cancel, null)
                    .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> factoryReset2(dialog, which))
                    .setCanceledOnTouchOutside(true)
                    .buildConfirmDialog();
        }
        resetDialog.show();
    }

    //恢复出厂
    private void factoryReset2(DialogInterface dialog, int which) {
        //行车仪必须先关闭录制再恢复出厂
        if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.ONEED) {
            // Only switches recording off here, and the reset itself is sent from onSwitchRecord
            // once that call succeeds.
            MStarSettingManager.getInstance().switchRecord(false);
        } else {
            // Other recorders skip the recording step and reset directly.
            Toast.makeText(this, "正在恢复出厂设置", Toast.LENGTH_SHORT).show();
            MStarSettingManager.getInstance().factoryReset();
        }
    }

    //初始化界面
    private void initViews() {
        versionText = (TextView) findViewById(R.id.tv_version);
        resetButton = (Button) findViewById(R.id.settings_version_reset);
        ((TextView) findViewById(R.id.tv_common_title_name)).setText(R.string.public_settings_version_title);
        findViewById(R.id.ll_return_view).setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        exitPage();
    }

    /**
     * Dismisses the reset dialog first so it is not left showing when the page goes back.
     */
    private void exitPage() {
        if (resetDialog != null) {
            resetDialog.dismiss();
        }
        onBackPressed();
    }

    //监听当前版本和恢复出厂
    private CmdResponseSettingOnlyCallback callback = new CmdResponseSettingOnlyCallback() {
        @Override
        public void onGetVersionInfo(boolean isSuccess) {
            Message message = handler.obtainMessage(KEY_GET_VERSION);
            message.obj = isSuccess;
            handler.sendMessage(message);
        }

        @Override
        public void onFactoryReset(boolean isSuccess) {
            // sendMessage sets the target of a Message.obtain() message to this handler, so this
            // works the same as obtainMessage.
            Message message = Message.obtain();
            message.what = KEY_FACTORY_RESET;
            message.obj = isSuccess;
            handler.sendMessage(message);
        }

        @Override
        public void onSwitchRecord(boolean open, boolean isSuccess) {
            // Reacts to any successful switch result while resumed, whatever the open value, so
            // the reset follows the recording stop asked for by factoryReset2.
            LogUtils.w(new Object[]{logTag, "onSwitchRecord() -- isSuccess = " + isSuccess});
            if (isSuccess) {
                Toast.makeText(MStartSettingVersionActivity.this, "正在恢复出厂设置",  Toast.LENGTH_SHORT).show();
                MStarSettingManager.getInstance().factoryReset();
            }
        }

        @Override
        public void onSetVolume(boolean isSuccess) {
        }

        @Override
        public void onFormatSDCard(boolean success) {
        }

        @Override
        public void onGetSDCardInfo(boolean success) {
        }

        @Override
        public void onGetWifiInfo(String keyValue, boolean isSuccess) {
        }

        @Override
        public void onSetWifiInfo(String wifiName, String wifiPass, boolean isSuccess) {
        }

        @Override
        public void onRestartWifi(boolean isSuccess) {
        }

        @Override
        public void onGetSettingInfo(String keyValue) {
        }

        @Override
        public void onSetRecordResolution(String value, boolean isSuccess) {
        }

        @Override
        public void onSetVideoClipTime(String value, boolean isSuccess) {
        }

        @Override
        public void onSwitchModeSetting(boolean open, boolean isSuccess) {
        }

        @Override
        public void onSetGSensor(String value, boolean isSuccess) {
        }

        @Override
        public void onSetParkingGuard(String value, boolean isSuccess) {
        }

        @Override
        public void onSwitchWarningTone(boolean open, boolean isSuccess) {
        }

        @Override
        public void onSwitchRecordSound(boolean open, boolean isSuccess) {
        }

        @Override
        public void onHeartbeatModeSetting(boolean isSuccess) {
        }

        @Override
        public void onQueryRecordSoundState(boolean isSuccess) {
        }
    };

    //更新版本
    private void updateVersion(boolean success) {
        // The version comes from the shared settings store, not from the callback arguments.
        String versionString = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_DEVICE_VERSION);
        LogUtils.d(new Object[]{logTag, "updateVersion =" + versionString});
        // Falls back to the default text when the request failed or no version is stored.
        if (success && !TextUtils.isEmpty(versionString)) {
            String displayText = String.format(getResources().getString(R.string.public_settings_version_value), versionString);

            // Black if the version equals any default entry, red otherwise. For defaults {"A","B"}
            // and version "B", index 0 sets red, then index 1 sets black and breaks; for "C", both
            // passes set red. With an empty array, the color stays as it was.
            for (int i = 0; i < WifiDvrConfig.WifiDvrConfig_default_version.length; i++) {
                if (versionString.equals(WifiDvrConfig.WifiDvrConfig_default_version[i])) {
                    versionText.setTextColor(getResources().getColor(R.color.black));
                    break;
                }
                versionText.setTextColor(getResources().getColor(R.color.red));
            }
            versionText.setText(displayText);
        } else {
            versionText.setText(R.string.public_settings_version_default);
        }
    }

    /**
     * Any Wi-Fi change re-checks the recorder link, and the page closes when the recorder is not
     * connected.
     */
    @Override
    public void onWifiConnected() {
        if (!WifiDvrManager.getInstance().isCarPosDvrConnected()) {
            exitPage();
        }
    }

    @Override
    public void onWifiDisconnected() {
        if (!WifiDvrManager.getInstance().isCarPosDvrConnected()) {
            exitPage();
        }
    }

    @Override
    protected void onResume() {
        // Setting results reach this page only while it is resumed.
        super.onResume();
        MStarSettingManager.getInstance().registerCmdResponseCallback(callback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MStarSettingManager.getInstance().unregisterCmdResponseCallback(callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceConnectionManager.getInstance().removeWifiListener(this);
    }

    private static final int KEY_GET_VERSION = 0x110;
    private static final int KEY_FACTORY_RESET = 0x111;

    /**
     * Holds the activity weakly, so queued messages don't keep a destroyed activity alive, and
     * messages for a collected activity are ignored.
     */
    private static class VersionHandler extends Handler {
        private WeakReference<MStartSettingVersionActivity> activityRef;

        private VersionHandler(MStartSettingVersionActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MStartSettingVersionActivity settingsVersionActivity = activityRef.get();
            if (settingsVersionActivity != null) {
                switch (msg.what) {
                    case KEY_GET_VERSION:
                        settingsVersionActivity.updateVersion((boolean) msg.obj);
                        break;
                    case KEY_FACTORY_RESET:
                        // Unboxes the success flag posted by onFactoryReset.
                        settingsVersionActivity.onFactoryResetDone((boolean) msg.obj);
                        break;
                }
            }
        }
    }

    private void onFactoryResetDone(boolean success) {
    }
}
