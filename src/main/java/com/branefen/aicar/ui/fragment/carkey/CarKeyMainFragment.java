/*
 * Drives a Bluetooth car-key screen: it loads the current key's credentials into the shared
 * LockInfo singleton, connects to the smart lock through CarKeyManager, and turns button presses
 * into open, close, trunk and find-car commands. Each time the fragment becomes visible it
 * registers itself as the BLE listener, asks once for location permission, loads key data from the
 * CarKeyListManager cache or from the server, and then reconnects if the lock is not authed and
 * connected. BLE callbacks update connectState and the loading spinner, and a disconnect starts a
 * reconnect. A five-second timer bounds the server request, and a missing serial number or missing
 * lock data leads to a bind or register dialog instead.
 */
package com.branefen.aicar.ui.fragment.carkey;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.ui.activity.carkey.CarKeyActivity;
import com.branefen.aicar.ui.activity.device.AddCarDeviceActivity;
import com.branefen.aicar.ui.activity.web.WebActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.util.DensityUtils;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.CarKeyActionUploadManager;
import com.branefen.libaccount.CarKeyListManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.entity.acountdata.CarKeyRecpDataEntity;
import com.branefen.libaccount.http.inface.carkey.RequsetCarKeyRecpCallback;
import com.branefen.libble.callback.BleCallback;
import com.branefen.libble.util.BleFrameParser;
import com.branefen.libble.util.CarKeyCrypto;
import com.branefen.libble.manager.CarKeyManager;
import com.branefen.libble.manager.LockInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import me.yokeyword.fragmentation.ISupportActivity;

public class CarKeyMainFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, BleCallback {

    /**
     * Tag used for logging and as the page name in the MobclickAgent page start and end calls.
     */
    private static final String TAG = CarKeyMainFragment.class.getSimpleName();
    private View rootView;
    private TextView autoSenseText;
    private ImageView bleStateImage;
    private TextView bleStateName;
    private TextView bleStateMac;
    private ProgressBar loadingBar;
    /**
     * Serial number, user id and remark are read from the fragment arguments; an empty sn means no
     * bound device and blocks every key action.
     */
    private String sn;
    private String userId;
    private String remark;
    /**
     * Created along with the fragment; showLoading, hideLoading and onKeyRecpFailed post to it so
     * spinner changes and failure handling run on its looper rather than on BLE or timer threads.
     */
    private Handler handler = new Handler();
    /**
     * Timeout for the server key request; replaced by startRecpTimer and cleared by
     * cancelRecpTimer.
     */
    private Timer timer;
    /**
     * Connection phase as kept here: 0 after auth succeeds, 1 when idle or after a failure, 2
     * while a connect call is in flight. Button handlers only start a new connect when it is 1.
     */
    private int connectState = 1;
    /**
     * Local gate, separate from LockInfo's need-connect flag; while true, reconnectKey just hides
     * the spinner and returns. Only setNeedConnect changes it.
     */
    private boolean needConnect = false;
    /**
     * Makes the no-key dialog appear only once per fragment instance from loadKeyState, even
     * though that runs on every onSupportVisible.
     */
    private boolean snWarned = false;
    /**
     * Limits the location permission prompt to the first onSupportVisible call where permission is
     * missing.
     */
    private boolean permissionRequested = false;
    /**
     * Set once the server answer or the timeout has been handled, so that a later callback for the
     * same request is ignored.
     */
    private boolean recpCancelled = false;
    /**
     * Key entry taken from CarKeyListManager when the lock state has to be rebuilt; a non-empty
     * crep code lets applyKeyRecp run without a network call.
     */
    private CarKeyRecpDataEntity curKeyEntity;

    /**
     * Factory that attaches the bundle; loadArguments later expects the keys "sn", "userId" and
     * "remark" in it.
     */
    public static CarKeyMainFragment newInstance(Bundle args) {
        CarKeyMainFragment fragment = new CarKeyMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens before loadArguments and bindViews, so the view fields are set before
        // any lifecycle or BLE callback touches them.
        rootView = inflater.inflate(R.layout.fragment_car_key_main, container, false);
        loadArguments();
        bindViews(rootView);
        return rootView;
    }

    /**
     * A missing bundle leaves sn, userId and remark null, which loadKeyState treats the same as an
     * empty sn.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            sn = bundle.getString("sn");
            userId = bundle.getString("userId");
            remark = bundle.getString("remark");
        }
    }

    /**
     * The four action buttons get both click and long-click handlers, while back and settings only
     * get click handlers; the spinner starts hidden until a connect begins.
     */
    public void bindViews(View view) {
        autoSenseText = (TextView) view.findViewById(R.id.aotuResponse);
        bleStateImage = (ImageView) view.findViewById(R.id.ble_state_image);
        bleStateName = (TextView) view.findViewById(R.id.ble_state_name);
        bleStateMac = (TextView) view.findViewById(R.id.ble_state_mac);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        loadingBar.setVisibility(View.GONE);
        view.findViewById(R.id.title_back).setOnClickListener(this);
        view.findViewById(R.id.open).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.tailbox).setOnClickListener(this);
        view.findViewById(R.id.find).setOnClickListener(this);
        view.findViewById(R.id.open).setOnLongClickListener(this);
        view.findViewById(R.id.close).setOnLongClickListener(this);
        view.findViewById(R.id.tailbox).setOnLongClickListener(this);
        view.findViewById(R.id.find).setOnLongClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.v(TAG, "onHiddenChanged.." + hidden);
    }

    /**
     * Runs on each return to the screen, so the order matters: the listener is registered first so
     * callbacks from the reconnect that loadKeyState may start reach this fragment, and
     * refreshBleState then paints whatever state LockInfo holds.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        LogUtils.i(TAG, "onSupportVisible");
        CarKeyManager.getInstance().setListener(this);
        requestLocationPermission();
        loadKeyState();
        refreshBleState();
    }

    /**
     * When authed, the icon shows connected, text is white and the spinner is hidden; otherwise
     * the greyed style shows and the spinner stays visible.
     */
    private void refreshBleState() {
        if (LockInfo.getInstance().isAuthed()) {
            bleStateImage.setImageResource(R.mipmap.ble_connet);
            bleStateName.setTextColor(getResources().getColor(R.color.white));
            bleStateMac.setTextColor(getResources().getColor(R.color.white));
            loadingBar.setVisibility(View.GONE);
        } else {
            bleStateImage.setImageResource(R.mipmap.ble_un_connet);
            bleStateName.setTextColor(getResources().getColor(R.color.textView_huit_color));
            bleStateMac.setTextColor(getResources().getColor(R.color.textView_huit_color));
            loadingBar.setVisibility(View.VISIBLE);
        }

        final String keyName = LockInfo.getInstance().getKeyName();
        final String smartLockMac = LockInfo.getInstance().getSmartLockMac();
        final String autoSense = LockInfo.getInstance().getAutoResponse();

        // Name fallback order is the lock's key name, then the remark argument, then a fixed
        // default label. The MAC line is blank when no lock MAC is known.
        final String name = TextUtils.isEmpty(keyName) ? remark : keyName;
        bleStateName.setText(name == null ? "智能钥匙" : name);
        bleStateMac.setText(TextUtils.isEmpty(smartLockMac) ? "" : smartLockMac);
        autoSenseText.setText(describeAutoSense(autoSense));
    }

    /**
     * Maps "3", "2" and "1" to three distance labels and any other value, null included, to the
     * off label, then prefixes the auto-sense caption. For example "2" gives the caption followed
     * by the middle label.
     */
    private String describeAutoSense(String autoSense) {
        String senseText;
        if ("3".equalsIgnoreCase(autoSense)) {
            senseText = "远";
        } else if ("2".equalsIgnoreCase(autoSense)) {
            senseText = "中";
        } else if ("1".equalsIgnoreCase(autoSense)) {
            senseText = "近";
        } else {
            senseText = "关";
        }
        return "自动感应:" + senseText;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("-----onResume----");
        // Pairs with the onPageEnd call in onPause for page-time statistics.
        MobclickAgent.onPageStart(TAG);
    }

    /**
     * Called from onKeyLoaded. It reconnects when either the lock is not authed or CarKeyManager
     * reports no link to the stored MAC; the toast only shows when the feature switch is on.
     */
    private void initData() {
        LogUtils.d("-----initData----Authed_S:" + LockInfo.getInstance().isAuthed());
        if (!LockInfo.getInstance().isAuthed() || !CarKeyManager.getInstance().isConnected(LockInfo.getInstance().getSmartLockMac())) {
            reconnectKey();
            if (AppSrcConst.featureEnabled) {
                ToastHelper.showShortText("连接蓝牙设备!");
            }
        }
    }

    /**
     * Entry point for automatic connects from initData, onConnectFailed, onDisconnected and
     * setNeedConnect. It does nothing but hide the spinner while the local needConnect flag is
     * set.
     */
    public void reconnectKey() {
        LogUtils.d("---getNeedConneted--" + needConnect);
        if (needConnect) {
            hideLoading();
            return;
        }

        // With Bluetooth on and a known lock MAC, it shows the spinner, marks the state as
        // connecting (2) and starts the connect; results come back through the BleCallback methods
        // below.
        if (CarKeyManager.getInstance().isBluetoothEnabled()) {
            LogUtils.d("-----startConnect----");
            String mac = LockInfo.getInstance().getSmartLockMac();
            if (!TextUtils.isEmpty(mac)) {
                showLoading();
                connectState = 2;
                LogUtils.d("-----connectCarKey----");
                if (AppSrcConst.featureEnabled) {
                    ToastHelper.showShortText("开始连接蓝牙设备");
                }
                CarKeyManager.getInstance().connect(mac);
            } else {
                // No lock MAC means the key data is unusable here, so the screen is left.
                ToastUtils.showShort("蓝牙地址获取异常.");
                if (AppSrcConst.featureEnabled) {
                    ToastHelper.showShortText("蓝牙地址获取异常，退出连接！");
                }
                popBack();
            }
        } else {
            // With Bluetooth off, the host activity is switched to normal mode and asked to show
            // the system enable-Bluetooth prompt with request code 1; the cast assumes the host is
            // CarKeyActivity.
            if (getActivity() != null) {
                CarKeyActivity.setMode(CarKeyActivity.MODE_NORMAL);
                ToastUtils.showShort("蓝牙未打开，请打开蓝牙");
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((CarKeyActivity) getActivity()).startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Same connect path as reconnectKey but used for user-triggered retries from the buttons: it
     * ignores the local needConnect gate and shows no feature-switch toasts.
     */
    public void connectKey() {
        LogUtils.d("---getNeedConneted--" + LockInfo.getInstance().isNeedConnect());
        if (CarKeyManager.getInstance().isBluetoothEnabled()) {
            LogUtils.d("-----startConnect----");
            String mac = LockInfo.getInstance().getSmartLockMac();
            if (!TextUtils.isEmpty(mac)) {
                showLoading();
                connectState = 2;
                LogUtils.d("-----connectCarKey----");
                CarKeyManager.getInstance().connect(mac);
            } else {
                ToastUtils.showShort("蓝牙地址获取异常.");
                popBack();
            }
        } else {
            if (getActivity() != null) {
                CarKeyActivity.setMode(CarKeyActivity.MODE_NORMAL);
                ToastUtils.showShort("蓝牙未打开，请打开蓝牙");
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((CarKeyActivity) getActivity()).startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        // Clearing LockInfo's need-connect flag stops onConnectFailed from retrying in a loop
        // after the user has left the screen.
        LockInfo.getInstance().setNeedConnect(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back always leaves, and settings needs a serial number. Each of the four action buttons
     * sends a command only when the lock is authed; otherwise it triggers the no-key dialog or a
     * reconnect.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back) {
            popBack();
        } else if (id == R.id.setting) {
            if (TextUtils.isEmpty(sn)) {
                showNoKeyDialog();
            } else {
                // The usage event is reported before navigation, so it is counted even when
                // openSetting then refuses for lack of network.
                UploadMPaaSManager.getInstance().reportCarKeyUseEvent("Setting");
                openSetting();
            }
        } else {
            if (LockInfo.getInstance().isAuthed()) {
                // The variable names do not match the getters: the first command argument is the
                // phone id and the second is LockInfo's keyP value, which checkExceptionResult
                // also uses as the decryption key.
                final String smartLockMac = LockInfo.getInstance().getPhoneId();
                final String btMac = LockInfo.getInstance().getKeyP();

                // Each action first uploads its code ("1" open, "2" close, "3" trunk, "4" find)
                // with the encrypted crep, then reports analytics, then sends the BLE command with
                // the last argument false.
                if (id == R.id.open) {
                    uploadKeyAction("1");
                    UploadMPaaSManager.getInstance().reportCarKeyUseEvent("Open");
                    CarKeyManager.getInstance().unlock(smartLockMac, btMac, false);
                } else if (id == R.id.close) {
                    uploadKeyAction("2");
                    UploadMPaaSManager.getInstance().reportCarKeyUseEvent("Close");
                    CarKeyManager.getInstance().lock(smartLockMac, btMac, false);
                } else if (id == R.id.tailbox) {
                    uploadKeyAction("3");
                    UploadMPaaSManager.getInstance().reportCarKeyUseEvent("TailBox");
                    CarKeyManager.getInstance().openTrunk(smartLockMac, btMac, false);
                } else if (id == R.id.find) {
                    uploadKeyAction("4");
                    UploadMPaaSManager.getInstance().reportCarKeyUseEvent("Find");
                    CarKeyManager.getInstance().findCar(smartLockMac, btMac, false);
                }
            } else {
                // Not authed: with no serial number the bind dialog opens; otherwise LockInfo is
                // told a connect is wanted so a failed connect is retried by onConnectFailed.
                if (TextUtils.isEmpty(sn)) {
                    showNoKeyDialog();
                } else {
                    LockInfo.getInstance().setNeedConnect(true);

                    // In state 2 a connect is already running and only a wait toast is shown; in
                    // state 1 a new connect starts. State 0 does nothing here because authed is
                    // checked first.
                    if (2 == connectState) {
                        ToastHelper.showShortText("正在连接钥匙,请稍等");
                    } else if (1 == connectState) {
                        ToastHelper.showShortText("钥匙未连接,正在重连");
                        connectKey();
                    }
                }
            }
        }
    }

    /**
     * Mirrors onClick for the four action buttons without analytics events. Only the trunk command
     * differs, passing true as its last argument where the click path passes false.
     */
    @Override
    public boolean onLongClick(View v) {

        int id = v.getId();
        if (LockInfo.getInstance().isAuthed()) {
            final String smartLockMac = LockInfo.getInstance().getPhoneId();
            final String btMac = LockInfo.getInstance().getKeyP();

            if (id == R.id.open) {
                uploadKeyAction("1");
                CarKeyManager.getInstance().unlock(smartLockMac, btMac, false);
            } else if (id == R.id.close) {
                uploadKeyAction("2");
                CarKeyManager.getInstance().lock(smartLockMac, btMac, false);
            } else if (id == R.id.tailbox) {
                uploadKeyAction("3");
                CarKeyManager.getInstance().openTrunk(smartLockMac, btMac, true);
            } else if (id == R.id.find) {
                uploadKeyAction("4");
                CarKeyManager.getInstance().findCar(smartLockMac, btMac, false);
            }
        } else {
            if (TextUtils.isEmpty(sn)) {
                showNoKeyDialog();
            } else {
                LockInfo.getInstance().setNeedConnect(true);

                if (2 == connectState) {
                    ToastHelper.showShortText("正在连接钥匙,请稍等");
                } else if (1 == connectState) {
                    ToastHelper.showShortText("钥匙未连接,正在重连");
                    connectKey();
                }
            }
        }

        // Returning true consumes the long press, so the normal click handler does not also fire
        // and send the command a second time.
        return true;
    }

    /**
     * Opens the registration screen only when the network is up; otherwise it shows the shared
     * network-unavailable message.
     */
    private void navigateRegister() {
        if (NetworkUtils.isNetworkAvailable()) {
            start(CarKeyRegisterFragment.newInstance());
        } else {
            ToastHelper.showShortText(getResources().getString(R.string.public_network_unavailable));
        }
    }

    /**
     * Same network guard as navigateRegister, for the settings screen.
     */
    private void openSetting() {
        if (NetworkUtils.isNetworkAvailable()) {
            start(CarKeySettingFragment.newInstance());
        } else {
            ToastHelper.showShortText(getResources().getString(R.string.public_network_unavailable));
        }
    }

    /**
     * Auth success is the only place connectState becomes 0; the UI then switches to the connected
     * style through refreshBleState.
     */
    @Override
    public void onAuthSuccess() {
        LogUtils.d("-----onReportAuthSuccessCmdSuccess----");
        // success
        connectState = 0;
        hideLoading();
        refreshBleState();
    }

    @Override
    public void onWriteFailed() {
        LogUtils.d("-----onReportAuthSuccessCmdSuccess----");
        connectState = 1;
        hideLoading();
    }

    @Override
    public void onDataReceived(byte[] recvData) {
        LogUtils.d("-----onCheckExceptionResult----");
        checkExceptionResult(recvData);
    }

    /**
     * The frame payload is decrypted with LockInfo's keyP and turned into a hex string; anything
     * under four hex characters (two bytes) is ignored.
     */
    public void checkExceptionResult(byte[] resBody) {
        byte[] body = BleFrameParser.extractPayload(resBody);

        String btMac = LockInfo.getInstance().getKeyP();
        LogUtils.d("---checkExceptionResult--body--" + ConvertUtils.bytes2HexString(body));
        byte[] deBody = CarKeyCrypto.decrypt(body, btMac);
        LogUtils.d("---checkExceptionResult--deBody--" + ConvertUtils.bytes2HexString(deBody));
        String deStr = ConvertUtils.bytes2HexString(deBody);
        if (TextUtils.isEmpty(deStr) || deStr.length() < 4) {
            return;
        }

        LogUtils.d("---checkExceptionResult--deBody--" + ConvertUtils.bytes2HexString(deBody).charAt(3));
        if (TextUtils.isEmpty(deStr) || deStr.length() < 4) {
            return;
        }

        LogUtils.d("---checkExceptionResult--deBody--" + ConvertUtils.bytes2HexString(deBody).charAt(3));
        // The fourth hex character is the low nibble of the second decrypted byte; anything other
        // than '0' counts as an auth failure. For example "0103..." gives '3' and calls
        // onAuthFailed, while "0100..." gives '0' and nothing happens.
        if (ConvertUtils.bytes2HexString(deBody).charAt(3) != '0') {
            onAuthFailed();
        }
    }

    /**
     * Reached from the BLE layer or from checkExceptionResult; it returns to state 1 and hides the
     * spinner without clearing LockInfo's auth state.
     */
    @Override
    public void onAuthFailed() {
        LogUtils.d("-----onAuthFailure----");
        connectState = 1;
        hideLoading();
    }

    @Override
    public void onNotifySuccess() {
        LogUtils.d("-----onOpenNotifySuccess----");
    }

    @Override
    public void onNotifyFailed() {
        // Failing to enable notifications means no auth reply can arrive, so the state is reset to
        // 1 like any other failure.
        LogUtils.d("-----onOpenNotifyFailure----");
        connectState = 1;
        hideLoading();
    }

    @Override
    public void onConnected() {
        LogUtils.d("-----onConnectSuccess----");
    }

    /**
     * Retries through reconnectKey only while LockInfo wants a connection, which a button press or
     * a disconnect sets and onPause clears; otherwise the attempt ends in state 1.
     */
    @Override
    public void onConnectFailed() {
        LogUtils.d("-----onConnectFailure----");
        if (LockInfo.getInstance().isNeedConnect()) {
            reconnectKey();
        } else {
            connectState = 1;
            hideLoading();
        }
    }

    @Override
    public void onDisconnected() {
        // Repaints the UI first, then marks a connection as wanted so a failed reconnect in
        // onConnectFailed will try again.
        LogUtils.d("-----onDisconnect----");
        refreshBleState();
        LockInfo.getInstance().setNeedConnect(true);
        reconnectKey();
    }

    @Override
    public void onConnecting() {
        LogUtils.d("-----onConnectStart----");
    }

    @Override
    public void onCmdSuccess(final String level) {
    }

    @Override
    public void onCmdFailed(final String level) {
    }

    @Override
    public void onAutoSenseClosed() {
    }

    @Override
    public void onAutoSenseCloseFailed() {
    }

    /**
     * Posted through the handler because these are called from BLE callbacks that may not be on
     * the UI thread.
     */
    private void showLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Decides where key data comes from. With no serial number it warns and shows the bind dialog
     * once. An authed lock with the same serial number is reused as it is. Anything else resets
     * LockInfo and reloads.
     */
    private void loadKeyState() {
        if (TextUtils.isEmpty(sn)) {
            if (!snWarned) {
                snWarned = true;
                showNoKeyDialog();
            }
            if (AppSrcConst.featureEnabled) {
                ToastHelper.showShortText("SN为空，需绑定设备后使用!");
            }
        } else if (LockInfo.getInstance().isAuthed()) {
            // The serial number is compared ignoring case; a match skips all loading and goes
            // straight to onKeyLoaded.
            if (sn.equalsIgnoreCase(LockInfo.getInstance().getSn())) {
                onKeyLoaded();
            } else {
                // A different key is authed, so LockInfo is cleared before loading this key. A
                // cached entry with a crep code is applied locally (isNet false, so the cache is
                // not rewritten), else the server is asked, else the screen closes.
                curKeyEntity = CarKeyListManager.getInstance().getCurKey();
                LockInfo.getInstance().reset();
                if (curKeyEntity != null && !TextUtils.isEmpty(curKeyEntity.getCrepCode())) {
                    applyKeyRecp(curKeyEntity, false);
                } else if (NetworkUtils.isNetworkAvailable()) {
                    requestKeyRecp();
                } else {
                    ToastHelper.showShortText("当前网络不可用，加载钥匙信息失败!");
                    popBack();
                }
            }
        } else {
            // Not authed: the same cache, then network, then exit order as the mismatched-key
            // branch.
            curKeyEntity = CarKeyListManager.getInstance().getCurKey();
            LockInfo.getInstance().reset();
            if (curKeyEntity != null && !TextUtils.isEmpty(curKeyEntity.getCrepCode())) {
                applyKeyRecp(curKeyEntity, false);
            } else if (NetworkUtils.isNetworkAvailable()) {
                requestKeyRecp();
            } else {
                ToastHelper.showShortText("当前网络不可用，加载钥匙信息失败!");
                popBack();
            }
        }
    }

    /**
     * Builds the no-bound-device dialog: a message whose hotline part dials the number, a close
     * icon, a button that opens the add-device flow, and a second line that opens the car-type web
     * page.
     */
    private void showNoKeyDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.public_dialog_layout_message_nokey, null);

        view.findViewById(R.id.dialog_tv_title).setVisibility(View.VISIBLE);
        ImageView closeBtn = view.findViewById(R.id.dialog_iv_title_close);
        Button noBtn = view.findViewById(R.id.dialog_btn_cancel);
        TextView tv2 = view.findViewById(R.id.dialog_tv_content);
        LinearLayout llLine2 = view.findViewById(R.id.dialog_tv_content2);
        final String phone = getString(R.string.public_about_service_hotline_num);
        String tip = "设备尚未启动，您可以联系客服进一步了解功能：电话：" + phone;
        SpannableString spannableString = new SpannableString(tip);
        // Clicking the span starts the dialer with the hotline prefilled; the span is drawn in the
        // theme color without an underline.
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent service = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(service);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.public_color_theme));
                ds.setUnderlineText(false);
            }
        };
        // the phone number starts right after the 25-character prompt
        spannableString.setSpan(clickableSpan, 25, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is required for the ClickableSpan to receive touches inside the
        // TextView.
        tv2.setText(spannableString);
        tv2.setMovementMethod(LinkMovementMethod.getInstance());

        GlDialog glDialog = new GlDialog(getContext());
        glDialog.setContentView(view);
        // The dialog window must exist here; requireNonNull throws early rather than failing later
        // on setAttributes.
        Objects.requireNonNull(glDialog.getWindow()).setBackgroundDrawableResource(R.drawable.public_dialog_corner_bg);
        closeBtn.setOnClickListener(v -> onDialogClose(glDialog, v));
        noBtn.setOnClickListener(v -> onDialogBind(glDialog, v));
        llLine2.setOnClickListener(v -> onDialogCarType(glDialog, v));
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Width is three quarters of the screen, for example 1080 px wide gives 810 px, and height
        // is a fixed 240 dp converted to pixels.
        WindowManager.LayoutParams lp = glDialog.getWindow().getAttributes();
        lp.width = (int) (screenWidth * 0.75);
        lp.height = DensityUtils.dp2px(getContext(), 240.0F);
        glDialog.setCanceledOnTouchOutside(true);
        glDialog.setCancelable(true);
        glDialog.getWindow().setAttributes(lp);
        glDialog.show();
    }

    /**
     * Only dismisses and reports; the fragment stays open.
     */
    private static void onDialogClose(GlDialog glDialog, View v) {
        glDialog.dismiss();
        UploadMPaaSManager.getInstance().reportCarKeyDialogEvent("Close");
    }

    /**
     * The cancel-id button here leads to binding: it opens the add-device screen, reports,
     * dismisses and then leaves this fragment.
     */
    private void onDialogBind(GlDialog glDialog, View v) {
        openAddDevice();
        UploadMPaaSManager.getInstance().reportCarKeyDialogEvent("Bind");
        glDialog.dismiss();
        popBack();
    }

    /**
     * Opens the car-type web page, reports, dismisses and leaves this fragment, like the bind
     * path.
     */
    private void onDialogCarType(GlDialog glDialog, View v) {
        openCarTypeWeb();
        UploadMPaaSManager.getInstance().reportCarKeyDialogEvent("CarType");
        glDialog.dismiss();
        popBack();
    }

    /**
     * Launches the add-device screen with a fixed "deviceType" extra.
     */
    private void openAddDevice() {
        Intent intent = new Intent(getContext(), AddCarDeviceActivity.class);
        intent.putExtra("deviceType", "12503");
        startActivity(intent);
    }

    /**
     * The web screen gets the car-type page address and an empty title.
     */
    private void openCarTypeWeb() {
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtra("loadurl", HttpConst.SERVER_HTTP_ADDRESS_H5_CAR_TYPE_SELECT);
        intent.putExtra("loadtitle", "");
        startActivity(intent);
    }

    private void showRegisterDialog() {
        buildRegisterDialog();
    }

    /**
     * Shown by applyKeyRecp when the lock MAC or secret key is missing. It cannot be dismissed by
     * touch or back, so the user must choose cancel, which leaves the screen, or register now.
     */
    private void buildRegisterDialog() {
        GlDialog.Builder mDialogBuilder = new GlDialog.Builder(getContext())
                .setMessage(R.string.public_register_carkey_tips)
                .setNegativeButton(R.string.public_menu_cancel, (dialog, which) -> onRegisterCancel(dialog, which))
                .setPositiveButton(R.string.public_carkey_register_now, (dialog, which) -> onRegisterNow(dialog, which))
                .setCanceledOnTouchOutside(false)
                .setCancelable(false);
        GlDialog mDialog = mDialogBuilder.buildConfirmDialog();
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void onRegisterCancel(DialogInterface dialog, int which) {
        popBack();
    }

    private void onRegisterNow(DialogInterface dialog, int which) {
        navigateRegister();
    }

    /**
     * Reached after key data is in LockInfo. It initialises CarKeyManager with the application
     * context, stores the remark as pair code, then lets initData decide whether to connect.
     */
    private void onKeyLoaded() {
        LogUtils.d("-----loadKeyInfoSuccess----");
        CarKeyManager.getInstance().init(AiCarApplication.getInstance().getApplication());
        LockInfo.getInstance().setPairCode(remark);
        initData();
    }

    /**
     * Any load failure ends the screen after a long toast.
     */
    private void onKeyLoadFailure() {
        LogUtils.d("-----loadKeyInfoFailure----");
        ToastHelper.showLongText("钥匙数据加载失败!");
        popBack();
    }

    /**
     * The timer starts before the request, so a reply that never comes still ends in
     * onKeyRecpFailed after five seconds.
     */
    private void requestKeyRecp() {
        startRecpTimer();
        AccountManager.getInstance().requestCarKeyRecp(sn, new RequsetCarKeyRecpCallback() {
            @Override
            public void onCarKeyRecpSuccess(final CarKeyRecpDataEntity entity) {
                // The first of the reply or the timeout wins: cancelRecpTimer sets recpCancelled,
                // so a late callback is dropped. Exceptions while applying the data are only
                // printed.
                if (!recpCancelled) {
                    CarKeyMainFragment.this.cancelRecpTimer();
                    try {
                        applyKeyRecp(entity, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCarKeyRecpFailure(int errCode, final String errMsg) {
                LogUtils.d("--------" + errCode + "-----" + errMsg);
                if (!recpCancelled) {
                    CarKeyMainFragment.this.cancelRecpTimer();
                    onKeyRecpFailed();
                }
            }
        });
    }

    /**
     * Runs only while the host activity is alive and not finishing, and does all work on the UI
     * thread. Null data or an empty crep code ends in onKeyLoadFailure.
     */
    private void applyKeyRecp(final CarKeyRecpDataEntity data, final boolean isNet) {
        LogUtils.w(TAG, "getRecpSuccessNet()isNet=" + isNet + ", -- data = " + (data == null ? null : data.toString()));

        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Serial number, pair code, decrypted crep and secondary key (the userId
                    // argument) are stored before the MAC and secret check, so LockInfo holds
                    // partial data when the register dialog is shown.
                    if (data != null && !TextUtils.isEmpty(data.getCrepCode())) {
                        LockInfo.getInstance().setSn(sn);
                        LockInfo.getInstance().setPairCode(remark);
                        String crepCode = data.getCrepCode();
                        String secretKey = data.getSecretKey();
                        String smartLockMac = data.getSmartLockMac();
                        LogUtils.d(TAG, "getRecpSuccessNet,crepCode=" + crepCode + ",smartLockMac=" + smartLockMac);
                        LockInfo.getInstance().setCrepFromCipher(crepCode);
                        LockInfo.getInstance().setSecondaryKey(userId);
                        LogUtils.d("--crepCode----" + LockInfo.getInstance().getCrep());
                        // Without both a lock MAC and a secret key the key is not registered yet,
                        // so the register dialog is shown and loading stops without calling
                        // onKeyLoaded.
                        if (TextUtils.isEmpty(smartLockMac) || TextUtils.isEmpty(secretKey)) {
                            showRegisterDialog();
                            return;
                        }
                        LockInfo.getInstance().setKeyDFromCipher(secretKey);
                        LogUtils.d("---getKeyd---");

                        LockInfo.getInstance().setSmartLockMac(smartLockMac);
                        LockInfo.getInstance().setPhoneId(data.getMobileCode());
                        LockInfo.getInstance().setAutoResponse(data.getAutoSenseStatus());

                        String keyName = data.getKeyName();
                        LockInfo.getInstance().setKeyName(keyName);

                        String phoneId = data.getMobileCode();
                        String btMac = data.getMobileMac();
                        String shareStatus = data.getShareStatus();
                        // LockInfo's session key is set from the entry's share status value.
                        LockInfo.getInstance().setSessionKey(shareStatus);
                        // Only server data is written back to CarKeyListManager; locally cached
                        // data was already there.
                        if (isNet) {
                            CarKeyListManager.getInstance().updateCarKeyInfo(sn, crepCode, phoneId, btMac, secretKey, smartLockMac, keyName, shareStatus);
                        }
                        onKeyLoaded();
                    } else {
                        onKeyLoadFailure();
                    }
                }

            });
        }

    }

    /**
     * May be called from the Timer thread, so it hops to the UI thread and then through the
     * handler before leaving the screen. It does nothing if the activity is gone or finishing.
     */
    private void onKeyRecpFailed() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onKeyLoadFailure();
                        }
                    });
                }
            });
        }
    }

    /**
     * Location permission is asked only on Android 6.0 and later, only when not granted, and at
     * most once per fragment instance; the result is not acted on.
     */
    private void requestLocationPermission() {
        if (permissionRequested) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionRequested = true;
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Resets the cancel flag for the new request and replaces any earlier timer so only one
     * five-second timeout is pending.
     */
    private void startRecpTimer() {
        recpCancelled = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onKeyRecpFailed();
            }
        }, 5000);
    }

    /**
     * Marks the current request as handled so both the timer and a late server callback are
     * ignored.
     */
    private void cancelRecpTimer() {
        recpCancelled = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Leaves through the host's back handling, which the fragmentation library uses to pop this
     * fragment; nothing happens when detached.
     */
    private void popBack() {
        if (getActivity() != null) {
            ((ISupportActivity) getActivity()).onBackPressed();
        }
    }

    /**
     * Setting true only blocks reconnectKey. Setting false clears the block and starts a reconnect
     * at once.
     */
    public void setNeedConnect(boolean flag) {
        if (flag) {
            needConnect = flag;
        } else {
            needConnect = false;
            reconnectKey();
        }
    }

    /**
     * Sends the action code with LockInfo's encrypted crep; it is called before each BLE command,
     * whether or not that command succeeds.
     */
    private void uploadKeyAction(String action) {
        String crep = LockInfo.getInstance().getEncryptedCrep();
        CarKeyActionUploadManager.getInstance().uploadCarKeyAction(crep, action);
    }

}
