/*
 * Runs the Bluetooth car-key session as a process-wide singleton: it connects to a device, opens
 * notifications, performs the authentication handshake, and writes encrypted lock, unlock, trunk,
 * find-car and auto-sense commands. The expected call order is init first, then connect. A
 * successful connection stores the device and opens notifications. Notification success sends the
 * auth request when LockInfo is not yet authed, and a reply frame of type '6' is checked and
 * answered. The bleDevice field, the single listener and LockInfo's authed flag are the state
 * shared across these callbacks, and every outcome reaches the caller only through the notify*
 * methods.
 */
package com.branefen.libble.manager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.libble.manager.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.branefen.libble.BleConfig;
import com.branefen.libble.callback.BleCallback;
import com.branefen.libble.util.BleFrameParser;
import com.branefen.libble.util.CarKeyCrypto;
import com.branefen.libble.util.LogUtils2;

import java.util.Set;

/**
 * @Description 整个业务流程 核心管理类
 */
public class CarKeyManager {
    private final static String TAG = CarKeyManager.class.getSimpleName();

    /**
     * Assigned only in init, so isBluetoothEnabled needs init to have run first.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Holds only one listener at a time; every notify* helper drops its event while this is null.
     */
    private BleCallback listener;

    /**
     * Target of every write and notify. It is set either by loadBleDevice from LockInfo or by a
     * successful connect, and stays null until one of them runs.
     */
    private BleDevice bleDevice;

    /**
     * Restores the device saved in LockInfo so commands can be written without a new connect, for
     * example after a restart when the link is already known.
     */
    public void loadBleDevice() {
        bleDevice = LockInfo.getInstance().getBleDevice();
    }

    /**
     * Uses the holder-class idiom, so the instance is created on first call to getInstance and the
     * JVM's class initialisation makes that creation thread-safe.
     */
    public static CarKeyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final CarKeyManager INSTANCE = new CarKeyManager();
    }

    /**
     * The BleManager setup happens before LockInfo is initialised, and the adapter is cached here
     * for isBluetoothEnabled.
     */
    public void init(Application application) {
        BleManager.getInstance().init(application);

        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000L)
                .setOperateTimeout(5000);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        initLockInfo(application);
    }

    public void initLockInfo(Application application) {
        LockInfo.getInstance().init(application);
    }

    /**
     * Reads from bleDevice, so it needs loadBleDevice or a successful connect to have run first.
     */
    public String getDeviceMac() {
        return bleDevice.getMac();
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Does nothing when no device has been loaded or connected yet.
     */
    public void disconnect() {
        if (null != bleDevice) {
            BleManager.getInstance().disconnect(bleDevice);
        }
    }

    public boolean isConnected(String mac) {
        return BleManager.getInstance().isConnected(mac);
    }

    /**
     * Results are reported only through the listener. A connect success leads on to openNotify
     * and, from there, possibly the auth handshake, so a caller only needs to call this and wait
     * for onAuthSuccess or onAuthFailed.
     */
    public void connect(final String mac) {
        if (BleConfig.debugEnabled) {
            LogUtils2.log("开始连接CarKey！");
            LogUtils.d(TAG, "开始连接CarKey！");
        }

        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                notifyConnecting();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // A failure callback is reported only if BleManager does not consider the same mac
                // connected, so a stale failure arriving while the link is up stays silent.
                if (!CarKeyManager.getInstance().isConnected(mac)) {
                    if (BleConfig.debugEnabled) {
                        LogUtils2.log("蓝牙连接失败！");
                        LogUtils.d(TAG, "蓝牙连接失败！");
                    }
                    notifyConnectFailed();
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("蓝牙连接成功！");
                    LogUtils.d(TAG, "蓝牙连接成功！");
                }
                // The device is stored both here and in LockInfo, so loadBleDevice can restore it
                // later. This must happen before openNotify, which returns early on a null
                // bleDevice.
                CarKeyManager.this.bleDevice = bleDevice;
                LockInfo.getInstance().setBleDevice(bleDevice);
                LockInfo.getInstance().setSmartLockMac(bleDevice.getMac());
                notifyConnected();
                openNotify();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("KeyAuthManager蓝牙连接已断开！");
                    LogUtils.d(TAG, "KeyAuthManager蓝牙连接已断开！");
                }

                // Clears the auth flag on every disconnect, so the next notify success after
                // reconnecting sends the auth request again.
                LockInfo.getInstance().setAuthed(false);
                notifyDisconnected();
            }
        });
    }

    /**
     * Subscribes on characteristic FFF1 of service FFF0, while all writes go to FFF2 of the same
     * service. Incoming frames are routed by their type nibble.
     */
    public void openNotify() {
        if (bleDevice == null) {
            return;
        }
        BleManager.getInstance().notify(bleDevice, "0000FFF0-0000-1000-8000-00805F9B34FB", "0000FFF1-0000-1000-8000-00805F9B34FB", new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                LogUtils.d(TAG, "打开蓝牙通道成功---openNotify--onNotifySuccess---");
                notifyNotifySuccess();
                // Skips the handshake when LockInfo already reports authed, for example when
                // notifications are reopened on a session whose auth reply was already written.
                if (!LockInfo.getInstance().isAuthed()) {
                    CarKeyManager.getInstance().sendAuthCommand();
                }
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                LogUtils.d(TAG, "打开蓝牙通道失败---openNotify--onNotifyFailure---" + exception);

                if (BleConfig.debugEnabled) {
                    LogUtils2.log("开启蓝牙通知失败！");
                }
                notifyNotifyFailed();
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // Both the null and empty checks must come before the hex conversion below, which
                // indexes into the converted string.
                if (data == null) return;
                if (data.length == 0) return;

                LogUtils.d("carkey_cmd", "蓝牙设备数据接收---openNotify--onCharacteristicChanged---length = " + data.length);

                // 数据第三位表示指令类型
                char cmdType = ConvertUtils.bytes2HexString(data).toCharArray()[2];

                // The character is the high nibble of the second byte, because each byte becomes
                // two hex characters. For example, bytes 0x01 0x62 give "0162…", which yields '6'
                // and leads to the auth check. Bytes 0x01 0x2A give '2' and are passed to the
                // listener as data. Any other type is ignored.
                switch (cmdType) {
                    case '2':
                        notifyDataReceived(data);
                        break;
                    case '6':
                        log("---鉴权应答成功---");
                        if (BleConfig.debugEnabled) {
                            LogUtils2.log("接收到鉴权结果数据！");
                        }
                        checkBackOfAuth(data);
                        break;
                }
            }
        });
    }

    /**
     * Verifies the device's reply to sendAuthCommand. The frame payload is decrypted with the
     * network key, then its first block must equal the car number and its second block must equal
     * the network key itself. Only when both match is the success reply written; otherwise the
     * listener hears onAuthFailed.
     */
    public void checkBackOfAuth(byte[] backOfAuthCmd) {
        String rskStr = LockInfo.getInstance().getNetworkKeyP();
        // With an empty or null network key, nothing is decrypted and auth fails at once.
        if (!TextUtils.isEmpty(rskStr)) {
            byte[] ansBackOfAuth = CarKeyCrypto.decrypt(BleFrameParser.extractPayload(backOfAuthCmd), rskStr);
            byte[] cRepSrc = BleFrameParser.getFirstBlock(ansBackOfAuth);
            byte[] rskSrc = BleFrameParser.getSecondBlock(ansBackOfAuth);

            // The car number is hex-decoded with toBytes before comparing, so the stored number
            // must be a hex string of the same length as the block.
            boolean cRepResult = BleFrameParser.bytesEqual(cRepSrc, toBytes(LockInfo.getInstance().getCarNumber()));
            boolean rskResult = BleFrameParser.bytesEqual(toBytes(rskStr), rskSrc);

            LogUtils.d(TAG, "---鉴权crep---" + cRepResult + ",Crep = " + cRepSrc);
            LogUtils.d(TAG, "---鉴权keyp---" + rskResult);

            // Authentication is not complete here. LockInfo is marked authed only after
            // sendAuthSuccessReply's write succeeds.
            if (cRepResult && rskResult) {
                sendAuthSuccessReply();
            } else {
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("密钥不匹配，鉴权失败!");
                }

                notifyAuthFailed();
            }
        } else {
            if (BleConfig.debugEnabled) {
                LogUtils2.log("鉴权结果密钥数据为空！");
            }
            LogUtils.d(TAG, "-密钥为空------checkBackOfAuth----rsk----null");
            notifyAuthFailed();
        }
    }

    /**
     * Starts the handshake. It builds a frame with header "5"+keyId, the car number as body and a
     * fresh random key, and passes keyD to buildCommand, where every other command passes the
     * network key. The write bypasses writeCommand, so a failure reaches the listener as
     * onWriteFailed rather than onAuthFailed.
     */
    public void sendAuthCommand() {
        byte[] consultId = BleFrameParser.stringToBytes("5" + LockInfo.getInstance().getKeyId());
        // A new random key is made on every call, so each handshake attempt sends a different
        // value.
        byte[] rootKey = BleFrameParser.createRandomKey();
        String carNumberString = LockInfo.getInstance().getCarNumber();
        String keyD = LockInfo.getInstance().getKeyD();
        final byte[] authCmd = BleFrameParser.buildCommand(consultId, toBytes(carNumberString), rootKey, keyD);
        LogUtils.d("carkey_cmd", "---鉴权指令写入---");
        BleManager.getInstance().write(bleDevice,
                "0000FFF0-0000-1000-8000-00805F9B34FB",
                "0000FFF2-0000-1000-8000-00805F9B34FB",
                authCmd,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d("carkey_cmd", "---鉴权指令写入成功--onWriteSuccess---");
                        if (BleConfig.debugEnabled) {
                            LogUtils2.log("鉴权指令写入成功！");
                        }
                        // The random key is saved to LockInfo as hex only after the write
                        // succeeds, so a failed write leaves the previous stored value in place.
                        LockInfo.getInstance().setRootKey(toHex(rootKey));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        if (BleConfig.debugEnabled) {
                            LogUtils2.log("鉴权指令写入失败！");
                        }
                        LogUtils.d("carkey_cmd", "---鉴权指令写入失败--onWriteFailure---" + exception);
                        notifyWriteFailed();
                    }
                });
    }

    /**
     * Acknowledges a verified auth reply. The header is "1"+keyId and the body is "6"+keyId padded
     * with fourteen zeros, with an all-zero sign, all encrypted under the network key.
     */
    public void sendAuthSuccessReply() {
        String cmdType = "1";
        byte[] commandTypeHead = BleFrameParser.stringToBytes(cmdType + LockInfo.getInstance().getKeyId());
        String dataBody = "6" + LockInfo.getInstance().getKeyId() + "00000000000000";
        byte[] dataBodyEnCryptSrc = BleFrameParser.stringToBytes(dataBody);
        byte[] sign = BleFrameParser.stringToBytes("0000000000000000");
        String networkKeyPString = LockInfo.getInstance().getNetworkKeyP();
        // The header and body here go through BleFrameParser.stringToBytes, while the door
        // commands use the local toBytes hex decoder, so the two paths may encode the same string
        // differently.
        final byte[] sendData = BleFrameParser.buildCommand(commandTypeHead, dataBodyEnCryptSrc, sign, networkKeyPString);
        LogUtils.d("carkey_cmd",
                "---发送到设备--鉴权成功---通用成功应答---");
        writeCommand(sendData, new WriteCallback() {
            @Override
            public void onWriteSuccess() {
                LogUtils.d("carkey_cmd",
                        "发送到设备--鉴权成功---通用应答--onWriteSuccess---");
                // This is the only place the authed flag becomes true, and it runs only after the
                // device has accepted the reply.
                LockInfo.getInstance().setAuthed(true);
                notifyAuthSuccess();
            }

            @Override
            public void onWriteFailure(String errorMsg) {
                LogUtils.d("carkey_cmd",
                        "发送到设备--鉴权成功---通用应答--onWriteFailure---" + errorMsg);
                notifyAuthFailed();
            }
        });
    }

    /**
     * Shows a toast, then writes a frame with header "7"+commandId under the caller's deviceRskStr
     * key. The success and failure results are only logged and never reach the listener.
     * hasDeviceRsk only picks which fixed body constant is sent.
     */
    public void unlock(String commandId, String deviceRskStr, boolean hasDeviceRsk) {
        ToastUtils.showShort("开锁");
        // The two bodies differ in a single byte chosen by hasDeviceRsk. lock, openTrunk and
        // findCar follow the same pattern and differ from this method only in their constants.
        byte[] sendData = BleFrameParser.buildCommand(toBytes("7" + commandId),
                hasDeviceRsk ? toBytes("0103010000000000") : toBytes("0103000000000000"),
                toBytes("0000000000000000"),
                deviceRskStr);
        LogUtils.d("carkey_cmd", "---开锁---");

        writeCommand(sendData, new WriteCallback() {
            @Override
            public void onWriteSuccess() {
                LogUtils.d("carkey_cmd", "发送到设备---开锁--onWriteSuccess---");
            }

            @Override
            public void onWriteFailure(String errorMsg) {
                LogUtils.d("carkey_cmd", "发送到设备---开锁--onWriteFailure---" + errorMsg);
            }
        });
    }

    /**
     * Same frame layout and silent result handling as unlock; only the toast text and the two body
     * constants differ.
     */
    public void lock(String commandId, String deviceRskStr, boolean hasDeviceRsk) {
        ToastUtils.showShort("锁车");
        byte[] sendData = BleFrameParser.buildCommand(toBytes("7" + commandId), hasDeviceRsk ? toBytes("0101010000000000") : toBytes("0101000000000000"), toBytes("0000000000000000"), deviceRskStr);
        LogUtils.d("carkey_cmd", "发送到设备---锁车---");

        writeCommand(sendData, new WriteCallback() {
            @Override
            public void onWriteSuccess() {
                LogUtils.d("carkey_cmd", "发送到设备---锁车--onWriteSuccess---");
            }

            @Override
            public void onWriteFailure(String errorMsg) {
                LogUtils.d("carkey_cmd", "发送到设备---锁车--onWriteFailure---" + errorMsg);
            }
        });
    }

    /**
     * Same frame layout and silent result handling as unlock; only the toast text and the two body
     * constants differ.
     */
    public void openTrunk(String commandId, String deviceRskStr, boolean hasDeviceRsk) {
        ToastUtils.showShort("打开后备箱");
        byte[] sendData = BleFrameParser.buildCommand(toBytes("7" + commandId), hasDeviceRsk ? toBytes("0102010000000000") : toBytes("0102000000000000"), toBytes("0000000000000000"), deviceRskStr);
        LogUtils.d("carkey_cmd", "发送到设备---打开后备箱---");

        writeCommand(sendData, new WriteCallback() {
            @Override
            public void onWriteSuccess() {
                LogUtils.d("carkey_cmd", "发送到设备---打开后备箱--onWriteSuccess---");
            }

            @Override
            public void onWriteFailure(String errorMsg) {
                LogUtils.d("carkey_cmd", "发送到设备---打开后备箱--onWriteFailure---" + errorMsg);
            }
        });
    }

    /**
     * Same as unlock apart from the constants, and its success log goes to TAG instead of
     * "carkey_cmd".
     */
    public void findCar(String commandId, String deviceRskStr, boolean hasDeviceRsk) {
        ToastUtils.showShort("寻车");
        byte[] sendData = BleFrameParser.buildCommand(toBytes("7" + commandId), hasDeviceRsk ? toBytes("0104010000000000") : toBytes("0104000000000000"), toBytes("0000000000000000"), deviceRskStr);
        LogUtils.d("carkey_cmd", "发送到设备---寻车---");

        writeCommand(sendData, new WriteCallback() {
            @Override
            public void onWriteSuccess() {
                LogUtils.d(TAG, "发送到设备---寻车--onWriteSuccess---");
            }

            @Override
            public void onWriteFailure(String errorMsg) {
                LogUtils.d("carkey_cmd", "发送到设备---寻车--onWriteFailure---" + errorMsg);
            }
        });
    }

    /**
     * Writes header "9"+keyId with the level embedded in the body, encrypted under the network
     * key. The level is echoed back through onCmdSuccess or onCmdFailed so the caller knows which
     * request finished.
     */
    public void setAutoSense(final String level) {
        String commandId = "9" + LockInfo.getInstance().getKeyId();
        byte[] commandTypeHeader = toBytes(commandId);

        // For a one-character level such as "2", the body is "0" + "2" + fourteen zeros, which
        // gives the 16 hex characters used by the other bodies. A longer level makes the body
        // longer.
        String dataBody = "0" + level + "00000000000000";
        byte[] dataBodyEnCryptSrc = BleFrameParser.stringToBytes(dataBody);

        byte[] sign = toBytes("0000000000000000");

        String networkKeyPString = LockInfo.getInstance().getNetworkKeyP();

        final byte[] cmd = BleFrameParser.buildCommand(commandTypeHeader, dataBodyEnCryptSrc, sign, networkKeyPString);
        LogUtils.d("carkey_cmd", "发送到设备---自动感应---");
        writeCommand(cmd, new WriteCallback() {
            @Override
            public void onWriteSuccess() {
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("写入自动感应指令成功！");
                }
                LogUtils.d("carkey_cmd", "发送到设备---自动感应---成功--onWriteCmdSuccess");
                notifyCmdSuccess(level);
            }

            @Override
            public void onWriteFailure(String errorMsg) {
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("写入自动感应指令失败！");
                }
                LogUtils.d("carkey_cmd", "发送到设备---自动感应---失败--onWriteCmdFailure");
                notifyCmdFailed(level);
            }
        });
    }

    /**
     * Uses the same header as setAutoSense, but the body is all zeros, so its frame equals
     * setAutoSense with level "0". Its results go to separate listener events.
     */
    public void closeAutoSense() {
        String commandId = "9" + LockInfo.getInstance().getKeyId();
        byte[] commandTypeHeader = toBytes(commandId);

        byte[] dataBody = BleFrameParser.stringToBytes("0000000000000000");
        byte[] sign = toBytes("0000000000000000");

        String networkKeyPString = LockInfo.getInstance().getNetworkKeyP();

        final byte[] cmd = BleFrameParser.buildCommand(commandTypeHeader, dataBody, sign, networkKeyPString);
        LogUtils.d(new Object[]{"carkey_cmd", "删除钥匙，关闭自动感应---"});

        writeCommand(cmd, new WriteCallback() {
            @Override
            public void onWriteSuccess() {
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("写入关闭自动感应指令成功！");
                }
                notifyAutoSenseClosed();
            }

            @Override
            public void onWriteFailure(String errorMsg) {
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("写入关闭自动感应指令失败！");
                }
                notifyAutoSenseCloseFailed();
            }
        });
    }

    /**
     * The common write path for every command except the auth request. It writes to FFF2 on the
     * current bleDevice and turns BleManager's callback into WriteCallback, where the callback may
     * be null.
     */
    private void writeCommand(byte[] cmd, WriteCallback writeCallback) {
        BleManager.getInstance().write(bleDevice,
                "0000FFF0-0000-1000-8000-00805F9B34FB",
                "0000FFF2-0000-1000-8000-00805F9B34FB",
                cmd,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(TAG, "蓝牙指令写入成功--- onWriteSuccess---cmd = " + cmd);
                        if (writeCallback != null) {
                            writeCallback.onWriteSuccess();
                        }
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtils.d(new Object[]{"蓝牙指令写入失败--- onWriteFailure---" + exception});
                        if (writeCallback != null) {
                            // Only the exception's description string is passed on; the
                            // BleException object itself is not.
                            writeCallback.onWriteFailure(exception.getDescription());
                        }
                    }
                });
    }

    /**
     * Returns true only when Bluetooth exists and a bonded device's address equals the given mac
     * exactly. The comparison is case-sensitive, so "aa:bb:…" will not match an adapter that
     * reports "AA:BB:…". An empty or null mac returns false at once.
     */
    public boolean isDeviceBonded(String bluetoothMac) {
        if (TextUtils.isEmpty(bluetoothMac)) {
            return false;
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isDeviceHas = false;
        if (mBluetoothAdapter != null) {
            // A disabled adapter is only logged, and the method still goes on to query the bonded
            // devices.
            if (!mBluetoothAdapter.isEnabled()) {
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("蓝牙开关未打开，请先打开蓝牙!");
                }
            }
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            LogUtils.d(new Object[]{TAG, "--devices---" + devices.size()});
            if (devices.size() > 0) {
                for (BluetoothDevice bluetoothDevice : devices) {
                    LogUtils.d(TAG, "已有设备mac地址--mac---" + bluetoothMac);
                    LogUtils.d(TAG, "所搜列表内设备mac地址--getAddress---" + bluetoothDevice.getAddress());
                    if (bluetoothMac.equals(bluetoothDevice.getAddress())) {
                        isDeviceHas = true;
                        break;
                    }
                }
            } else {
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("没有已配对的蓝牙设备");
                }
            }
        } else {
            if (BleConfig.debugEnabled) {
                LogUtils2.log("不支持蓝牙功能");
            }
        }
        return isDeviceHas;
    }

    /**
     * Replaces any previous listener rather than adding to it, so only the most recent caller
     * receives events.
     */
    public void setListener(BleCallback listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    /**
     * Each notify* helper follows this shape: it forwards the event only if a listener is set and
     * otherwise drops it without any error.
     */
    private void notifyAuthSuccess() {
        if (listener != null) {
            listener.onAuthSuccess();
        }
    }

    private void notifyAuthFailed() {
        if (listener != null) {
            listener.onAuthFailed();
        }
    }

    private void notifyConnected() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    private void notifyConnectFailed() {
        if (listener != null) {
            listener.onConnectFailed();
        }
    }

    private void notifyDisconnected() {
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    private void notifyConnecting() {
        if (listener != null) {
            listener.onConnecting();
        }
    }

    private void notifyDataReceived(byte[] data) {
        if (listener != null) {
            listener.onDataReceived(data);
        }
    }

    private void notifyNotifySuccess() {
        if (listener != null) {
            listener.onNotifySuccess();
        }
    }

    private void notifyNotifyFailed() {
        if (listener != null) {
            listener.onNotifyFailed();
        }
    }

    private void notifyWriteFailed() {
        if (listener != null) {
            listener.onWriteFailed();
        }
    }

    private void notifyCmdFailed(String level) {
        if (listener != null) {
            listener.onCmdFailed(level);
        }
    }

    private void notifyCmdSuccess(String autoSenseLevel) {
        if (listener != null) {
            listener.onCmdSuccess(autoSenseLevel);
        }
    }

    private void notifyAutoSenseClosed() {
        if (listener != null) {
            listener.onAutoSenseClosed();
        }
    }

    private void notifyAutoSenseCloseFailed() {
        if (listener != null) {
            listener.onAutoSenseCloseFailed();
        }
    }

    /**
     * Decodes a hex string into bytes; for example "0A1B" becomes {0x0A, 0x1B}. toHex below does
     * the reverse.
     */
    private byte[] toBytes(String source) {
        return ConvertUtils.hexString2Bytes(source);
    }

    private String toHex(byte[] source) {
        return ConvertUtils.bytes2HexString(source);
    }

    private void log(String tag) {
        LogUtils.d(new Object[]{TAG, tag});
    }

    /**
     * Narrower write result used by writeCommand callers. Failure carries only the BLE exception's
     * description text.
     */
    public interface WriteCallback {
        void onWriteSuccess();

        void onWriteFailure(String errorMsg);
    }
}
