/*
 * Shows the remaining space on the dashcam's SD card and lets the user format the card after a
 * confirm dialog. While the activity is resumed, it registers a CmdResponseSettingOnlyCallback
 * with MStarSettingManager and asks for the card info. The callback forwards format and info
 * results as messages to a static SdcardHandler, which updates the text and shows toasts on the
 * main thread. After a successful format, the card info is requested again: at once for one
 * factory, after five seconds for the others. The page closes itself when a Wi-Fi change is
 * reported and isCarPosDvrConnected is false.
 */
package com.branefen.aicar.ui.activity.mstar.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.framework.app.ui.BaseAppCompatActivity;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.mstar.callback.CmdResponseSettingOnlyCallback;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.manager.MStarSettingDataManager;
import com.branefen.mstar.manager.MStarSettingManager;

import java.lang.ref.WeakReference;

public class MStartSettingSdcardActivity extends BaseAppCompatActivity implements DeviceConnectionManager.WifiListener {

    private TextView sizeText;
    private GlDialog formatDialog;

    private boolean hasSdCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mstart_setting_sdcard);
        initViews();
    }

    /**
     * The handler is created here in onCreate, before onResume registers the callback that posts
     * through it.
     */
    private void initViews() {
        handler = new SdcardHandler(this);
        DeviceConnectionManager.getInstance().addWifiListener(this);
        StatusBarHelper.setStatusBarLightMode(this, false);
        sizeText = (TextView) findViewById(R.id.settings_sdcard_size_value);
        findViewById(R.id.settings_sdcard_format).setOnClickListener(v -> onFormatClick(v));
        ((TextView) findViewById(R.id.tv_common_title_name)).setText(R.string.public_settings_sdcard_title);
        findViewById(R.id.ll_return_view).setOnClickListener(v -> onBackClick(v));
    }

    private void onFormatClick(View v) {
        showFormatDialog();
    }

    private void onBackClick(View v) {
        exitPage();
    }

    /**
     * Dismisses the confirm dialog first so it is not left showing when the page goes back.
     */
    private void exitPage() {
        if (formatDialog != null) {
            formatDialog.dismiss();
        }
        onBackPressed();
    }

    //显示格式化的对话框
    private void showFormatDialog() {
        // Built once and reused: cancel only closes it, confirm sends the format command, and a
        // touch outside cancels it.
        if (formatDialog == null) {
            formatDialog = new GlDialog.Builder(this)
                    .setTitleHidden(true)
                    .setMessage(R.string.public_format_sdcard)
                    .setNegativeButton(R.string.public_menu_cancel, null)
                    .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> formatSdCard2(dialog, which))
                    .setCanceledOnTouchOutside(true)
                    .buildConfirmDialog();
        }
        formatDialog.show();
    }

    //设置格式化
    private static void formatSdCard2(DialogInterface dialog, int which) {
        // Only sends the command and ignores the dialog and button index; the result comes back
        // through onFormatSDCard.
        MStarSettingManager.getInstance().formatSDCard();
    }

    //更新SD卡信息
    private void updateSdCardInfo(boolean success) {
        // Counts as a card only when the call succeeded and a total size is stored. The remaining
        // size falls back to "未知" when it is empty, so that text appears both on failure and when
        // no remaining value is stored.
        if (success && !TextUtils.isEmpty(MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_SDCARD_TOTAL))) {
            String value = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_SDCARD_REMAIN);
            value = TextUtils.isEmpty(value) ? "未知" : value;
            sizeText.setText(value);
            hasSdCard = true;
        } else {
            hasSdCard = false;
            sizeText.setText("未知");
        }
    }

    private void showToast(String msg) {
        ToastHelper.showShortText(msg);
    }

    //监听SD卡信息
    private CmdResponseSettingOnlyCallback callback = new CmdResponseSettingOnlyCallback() {
        @Override
        public void onSetVolume(boolean isSuccess) {
        }

        @Override
        public void onFormatSDCard(boolean success) {
            // Posting to the handler runs the UI work on the thread that created it in onCreate.
            // The success flag is boxed into obj and unboxed by the handler's cast.
            Message message = handler.obtainMessage(KEY_FORMAT_SD);
            message.obj = success;
            handler.sendMessage(message);
        }

        @Override
        public void onGetSDCardInfo(boolean success) {
            Message message = handler.obtainMessage(KEY_GET_SDCARD_INFO);
            message.obj = success;
            handler.sendMessage(message);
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
        public void onFactoryReset(boolean isSuccess) {
        }

        @Override
        public void onGetVersionInfo(boolean isSuccess) {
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
        public void onSwitchRecord(boolean open, boolean isSuccess) {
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


    /**
     * Message ids for SdcardHandler; they only have to differ from each other.
     */
    private static final int KEY_FORMAT_SD = 0x102;
    private static final int KEY_GET_SDCARD_INFO = 0x100;

    private static final int KEY_FORMAT_SD_DONE = 0x103;
    /**
     * Shared by all instances of this activity, and each initViews replaces it with a handler that
     * refers to the newest instance.
     */
    private static SdcardHandler handler;

    /**
     * Holds the activity weakly, so queued messages don't keep a destroyed activity alive, and
     * messages that arrive after it is collected are dropped.
     */
    private static class SdcardHandler extends Handler {
        private WeakReference<MStartSettingSdcardActivity> activityRef;

        private SdcardHandler(MStartSettingSdcardActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MStartSettingSdcardActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case KEY_GET_SDCARD_INFO:
                        activity.updateSdCardInfo((boolean) msg.obj);
                        break;
                    case KEY_FORMAT_SD: {
                        boolean success = (boolean) msg.obj;
                        String msgStr;
                        if (success) {
                            // For the SHENHANG factory the card info is requested right away;
                            // other recorders wait five seconds through KEY_FORMAT_SD_DONE before
                            // the query.
                            if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.SHENHANG) {
                                MStarSettingManager.getInstance().getSdCardInfo();
                            } else {
                                sendEmptyMessageDelayed(KEY_FORMAT_SD_DONE, 5000);
                            }
                            msgStr = "SD卡已格式化完成！";
                        } else {
                            msgStr = "格式化失败，请重试！";
                        }
                        // The toast appears as soon as the format result arrives, before any
                        // refreshed card info.
                        activity.showToast(msgStr);
                        break;
                    }
                    case KEY_FORMAT_SD_DONE:
                        MStarSettingManager.getInstance().getSdCardInfo();
                        break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered before the request so the info result reaches it; onPause
        // removes it, so results that arrive while paused are not shown.
        MStarSettingManager.getInstance().registerCmdResponseCallback(callback);
        MStarSettingManager.getInstance().getSdCardInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MStarSettingManager.getInstance().unregisterCmdResponseCallback(callback);
    }

    /**
     * Any Wi-Fi change re-checks the recorder link, so joining a network other than the recorder
     * also closes the page.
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
    public void onDestroy() {
        super.onDestroy();
        DeviceConnectionManager.getInstance().removeWifiListener(this);
        // Drops a pending post-format query so it does not fire after the page is gone.
        if (handler != null) {
            handler.removeMessages(KEY_FORMAT_SD_DONE);
        }
    }
}
