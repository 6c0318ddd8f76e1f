/*
 * Runs a Bluetooth LE key session with a device: scanning, connecting, subscribing to
 * notifications, then a register exchange and an authentication exchange, with each outcome
 * forwarded to one BleEventListener. Calls depend on order: init first, then startScan, connect,
 * openNotify once connected, and then startRegister or sendAuthCommand. Incoming notification
 * frames are routed by their third hex digit to the data, register or authentication handlers.
 * Those handlers decrypt the payload and write a reply frame back. The phone id, crep, keyD, keyP
 * and the authed flag are kept in the LockInfo singleton, so values stored during registration are
 * what authentication later reads.
 */
package com.branefen.libble.manager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.libble.manager.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.branefen.libble.BleConfig;
import com.branefen.libble.callback.BleEventListener;
import com.branefen.libble.util.BleFrameParser;
import com.branefen.libble.util.CarKeyCrypto;
import com.branefen.libble.util.LogUtils2;

import java.util.List;

public class BleManager2 {

    private static final String TAG = BleManager2.class.getSimpleName();

    /**
     * Returns the single instance. The holder class is initialized only on the first call, and JVM
     * class initialization makes that creation happen once, even across threads.
     */
    public static BleManager2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final BleManager2 INSTANCE = new BleManager2();
    }

    /**
     * Null until init runs, so isBluetoothEnabled must not be called before init.
     */
    private BluetoothAdapter adapter;
    /**
     * Only one listener is held. setListener replaces any earlier one, and every notify helper
     * drops its event while this is null.
     */
    private BleEventListener listener;
    /**
     * Set only in onConnectSuccess and not cleared in onDisConnected, so disconnect, openNotify
     * and the writes target the last connected device. Before any connection, openNotify and
     * disconnect return without acting.
     */
    private BleDevice bleDevice;

    /**
     * Must run before any other method: it configures the shared BleManager, caches the default
     * adapter and gives LockInfo the application context.
     */
    public void init(Application application) {
        BleManager.getInstance().init(application);
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000L)
                .setOperateTimeout(5000);

        adapter = BluetoothAdapter.getDefaultAdapter();
        initStore(application);
    }

    private void initStore(Application application) {
        LockInfo.getInstance().setContext(application);
    }

    public boolean isBluetoothEnabled() {
        return adapter.isEnabled();
    }

    // ========== 扫描模块 ==========
    public void startScan() {
        // The scan rule ends the scan after 20000 ms. Each device found goes to the listener
        // through onScanning, and the full list arrives in onScanFinished.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "")
                .setScanTimeOut(20000L)
                .build();

        BleManager.getInstance().initScanRule(scanRuleConfig);

        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                notifyScanStarted();
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("");
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                notifyDeviceFound(bleDevice);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                notifyScanFinished(scanResultList);
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("本次扫描结束！");
                }
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {

            }
        });
    }

    public void stopScan() {
        BleManager.getInstance().cancelScan();
    }

    public void connect(BleDevice device) {
        BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                notifyStartConnect();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                notifyConnectFailure();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // The device is stored before the listener is told, so a listener that reacts to
                // onConnected by calling openNotify or a write already finds bleDevice set. The
                // MAC is also saved in LockInfo.
                BleManager2.this.bleDevice = bleDevice;
                LockInfo.getInstance().setBleDevice(bleDevice);
                LockInfo.getInstance().setSmartLockMac(bleDevice.getMac());
                notifyConnected();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Clears the authed flag on every disconnect, including one requested through
                // disconnect, so a new connection has to authenticate again.
                LockInfo.getInstance().setAuthed(false);
                notifyDisconnected();
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("KeyRegisterManager蓝牙连接已断开!");
                }
            }
        });
    }

    public void disconnect() {
        if (bleDevice != null) {
            BleManager.getInstance().disconnect(bleDevice);
        }
    }

    public void openNotify() {
        // Without a connected device no subscription is attempted and no listener callback fires.
        if (bleDevice == null) return;

        BleManager.getInstance().notify(bleDevice, "", "", new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                log("---openNotify--onNotifySuccess---");
                notifyNotifySuccess();
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("打开蓝牙设备通知成功!");
                }
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                log("---openNotify--onNotifyFailure---" + exception);
                notifyNotifyFailure();
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("");
                }
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // Null or empty frames are dropped before any hex conversion.
                if (data == null) return;
                if (data.length == 0) return;

                log("---openNotify--onCharacteristicChanged---" + bytesToHex(data));
                // The hex string has two characters per byte, so index 2 is the high nibble of the
                // second byte. A frame starting 55 41 gives '4' and is routed to
                // handleRegisterResponse.
                char[] mTemps = ConvertUtils.bytes2HexString(data).toCharArray();
                // A one-byte frame yields only two characters, and this guard keeps mTemps[2] from
                // throwing.
                if (mTemps.length < 3) return;
                // Frames whose digit is not 2, 4 or 6 are dropped without any callback.
                switch (mTemps[2]) {
                    case '2':
                        notifyDataReceived(data);
                        break;
                    case '4':
                        handleRegisterResponse(data);
                        if (BleConfig.debugEnabled) {
                            LogUtils2.log("收到蓝牙设备注册应答，注册成功!");
                        }
                        break;
                    case '6':
                        log("---鉴权应答成功---");
                        verifyAuthResponse(data);
                        if (BleConfig.debugEnabled) {
                            LogUtils2.log("");
                        }
                        break;
                }
            }
        });
    }

    // ========== 注册模块 ==========
    public void startRegister() {
        // Needs crep already stored in LockInfo. A fresh block from createRandomKey is sent with
        // it in the register frame.
        byte[] crep = ConvertUtils.hexString2Bytes(LockInfo.getInstance().getCrep());
        sendRegisterWrite(BleFrameParser.createRandomKey(), crep);
    }

    private void sendRegisterWrite(byte[] random, byte[] crep) {
        byte[] writeBuffer = BleFrameParser.buildCommand(hexToBytes("30"), random, crep, "");
        LogUtils.d("" + ConvertUtils.bytes2HexString(writeBuffer));

        BleManager.getInstance().write(bleDevice, "", "", writeBuffer, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("注册指令发送成功!");
                }
                // Success here means only that the frame was written. The device's registration
                // reply arrives later as a notification routed to handleRegisterResponse, so
                // openNotify must have succeeded first.
                notifyRegisterSuccess();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("注册指令发送失败!");
                }
                notifyRegisterFailure();
            }
        });
    }

    /**
     * Decrypts the reply payload and keeps its second block, as hex, as keyD. The phone id is hex
     * index 15 of the decrypted bytes, which is the low nibble of byte 7: if byte 7 is 0x3A, the
     * id is 'A'.
     */
    public void handleRegisterResponse(byte[] data) {
        byte[] subBytes = BleFrameParser.extractPayload(data);
        byte[] subSubBytes = CarKeyCrypto.decrypt(subBytes, "");
        String sessionKey = ConvertUtils.bytes2HexString(BleFrameParser.getSecondBlock(subSubBytes));
        char mobileId = ConvertUtils.bytes2HexString(subSubBytes).toCharArray()[15];

        LogUtils.d("------KEYD------ received");
        LogUtils.d("------mobileId------" + String.valueOf(mobileId));

        // sendAuthCommand later reads both values, so authenticating without a prior registration
        // uses whatever LockInfo already holds.
        LockInfo.getInstance().setPhoneId(String.valueOf(mobileId));
        LockInfo.getInstance().setKeyD(sessionKey);

        byte[] timeBytes = BleFrameParser.stringToBytes("1" + String.valueOf(mobileId));
        byte[] registerBytes = BleFrameParser.stringToBytes("4" + String.valueOf(mobileId) + "00000000000000");
        byte[] registerFinalBytes = BleFrameParser.stringToBytes("0000000000000000");

        // The acknowledgement puts the single phone-id character in the first two strings, padding
        // the second with zeros, and adds a zero block. Only the write outcome is reported to the
        // listener.
        byte[] writeBuffer = BleFrameParser.buildCommand(timeBytes, registerBytes, registerFinalBytes, "");
        LogUtils.d("---发送--注册成功---通用成功应答---" + ConvertUtils.bytes2HexString(writeBuffer));

        BleManager.getInstance().write(bleDevice, "", "", writeBuffer, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                notifyRegisterWriteSuccess();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                notifyRegisterWriteFailure();
            }
        });
    }

    // ========== KEY身份鉴别模块 ==========
    public void sendAuthCommand() {
        // Combines the phone id and keyD from registration with crep and a new random block, which
        // becomes keyP.
        byte[] timeBytes = BleFrameParser.stringToBytes("5" + LockInfo.getInstance().getPhoneId());
        byte[] randomBytes = BleFrameParser.createRandomKey();
        String crep = LockInfo.getInstance().getCrep();
        String keyd = LockInfo.getInstance().getKeyD();
        byte[] keyp = BleFrameParser.buildCommand(timeBytes, hexToBytes(crep), randomBytes, keyd);
        LogUtils.d("" + bytesToHex(keyp));

        BleManager.getInstance().write(bleDevice, "", "", keyp, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d("---鉴权--onWriteSuccess---");
                // keyP is saved only after the write succeeds, and verifyAuthResponse decrypts the
                // device's reply with it. The reply can therefore be checked against this random
                // only once this callback has run. A failed write leaves the earlier keyP in
                // place, and a successful one sends nothing to the listener.
                LockInfo.getInstance().setKeyP(bytesToHex(randomBytes));
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("鉴权指令发送成功!");
                }
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.d("---鉴权--onWriteFailure---" + exception);
                // Reports onAuthCommandFailure, the same callback used when the reply does not
                // verify.
                notifyWriteFailure();
                if (BleConfig.debugEnabled) {
                    LogUtils2.log("鉴权指令发送失败!");
                }
            }
        });
    }

    /**
     * Accepts the reply only if the decrypted first block equals crep and the second block equals
     * the random stored as keyP. On a match, sendRegisterCommand finishes authentication.
     */
    public void verifyAuthResponse(byte[] data) {
        byte[] dataRaw = BleFrameParser.extractPayload(data);
        byte[] subSubBytes = CarKeyCrypto.decrypt(dataRaw, LockInfo.getInstance().getKeyP());
        byte[] crepascii = BleFrameParser.getFirstBlock(subSubBytes);
        byte[] keypascii = BleFrameParser.getSecondBlock(subSubBytes);

        boolean crepValid = BleFrameParser.bytesEqual(crepascii, hexToBytes(LockInfo.getInstance().getCrep()));
        boolean keypValid = BleFrameParser.bytesEqual(hexToBytes(LockInfo.getInstance().getKeyP()), keypascii);

        log("---鉴权crep---" + crepValid);
        log("---鉴权keyp---" + keypValid);

        if (crepValid && keypValid) {
            sendRegisterCommand();
            if (BleConfig.debugEnabled) {
                LogUtils2.log("");
            }
        } else {
            // A mismatch in either block is reported as onAuthCommandFailure, and authed stays
            // false.
            notifyWriteFailure();
            if (BleConfig.debugEnabled) {
                LogUtils2.log("");
            }
        }
    }

    /**
     * Builds the final acknowledgement around the phone id and passes keyP as the key argument to
     * buildCommand. The session is marked authed only once the write succeeds.
     */
    public void sendRegisterCommand() {
        byte[] timeBytes1 = BleFrameParser.stringToBytes("1" + LockInfo.getInstance().getPhoneId());
        LogUtils.d("---发送--鉴权成功---通用成功应答---" + ConvertUtils.bytes2HexString(timeBytes1));

        byte[] timeBytes = BleFrameParser.stringToBytes("6" + LockInfo.getInstance().getPhoneId() + "00000000000000");
        LogUtils.d("---发送--鉴权成功---通用成功应答---" + ConvertUtils.bytes2HexString(timeBytes));

        byte[] registerFinal = BleFrameParser.stringToBytes("0000000000000000");

        byte[] writeBuffer = BleFrameParser.buildCommand(timeBytes1, timeBytes, registerFinal, LockInfo.getInstance().getKeyP());
        LogUtils.d("---发送--鉴权成功---通用成功应答---" + ConvertUtils.bytes2HexString(writeBuffer));

        writeWithCallback(writeBuffer, new WriteCallback() {
            @Override
            public void onSuccess() {
                LogUtils.d("---发送--鉴权成功---通用成功应答--onWriteSuccess---");
                // The flag is set before the listener hears onAuthSuccess, so listener code can
                // already read it. onDisConnected clears it again.
                LockInfo.getInstance().setAuthed(true);
                notifyAuthSuccess();
            }

            @Override
            public void onFailure(String message) {
                LogUtils.d("---发送--注册成功---通用成功应答--onWriteFailure---" + message);
                notifyAuthFailure();
            }
        });
    }

    // ========== 回调管理 ==========
    public void setListener(BleEventListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the current listener whatever argument is passed.
     */
    public void removeListener(BleEventListener listener) {
        this.listener = null;
    }

    // ========== 私有方法 ==========
    private void notifyAuthSuccess() {
        if (listener != null) listener.onAuthSuccess();
    }

    private void notifyAuthFailure() {
        if (listener != null) listener.onAuthFailure();
    }

    private void notifyConnected() {
        if (listener != null) listener.onConnected();
    }

    private void notifyConnectFailure() {
        if (listener != null) listener.onConnectFailure();
    }

    private void notifyDisconnected() {
        if (listener != null) listener.onDisconnected();
    }

    private void notifyStartConnect() {
        if (listener != null) listener.onStartConnect();
    }

    private void notifyDataReceived(byte[] data) {
        if (listener != null) listener.onDataReceived(data);
    }

    private void notifyNotifySuccess() {
        if (listener != null) listener.onNotifySuccess();
    }

    private void notifyNotifyFailure() {
        if (listener != null) listener.onNotifyFailure();
    }

    /**
     * Forwards to onAuthCommandFailure. It is used both when the authentication write fails and
     * when the reply check fails.
     */
    private void notifyWriteFailure() {
        if (listener != null) listener.onAuthCommandFailure();
    }

    private void notifyScanStarted() {
        if (listener != null) listener.onScanStarted();
    }

    private void notifyDeviceFound(BleDevice device) {
        if (listener != null) listener.onDeviceFound(device);
    }

    private void notifyScanFinished(List<BleDevice> devices) {
        if (listener != null) listener.onScanFinished(devices);
    }

    private void notifyRegisterFailure() {
        if (listener != null) listener.onRegisterFailure();
    }

    private void notifyRegisterSuccess() {
        if (listener != null) listener.onRegisterSuccess();
    }

    private void notifyRegisterWriteFailure() {
        if (listener != null) listener.onRegisterReplyFailure();
    }

    private void notifyRegisterWriteSuccess() {
        if (listener != null) listener.onRegisterReplySuccess();
    }

    private byte[] hexToBytes(String hex) {
        return ConvertUtils.hexString2Bytes(hex);
    }

    private String bytesToHex(byte[] bytes) {
        return ConvertUtils.bytes2HexString(bytes);
    }

    private void log(String msg) {
        LogUtils.d(TAG, msg);
    }

    /**
     * Reduces a write result to success or a failure message. sendRegisterCommand uses it through
     * writeWithCallback.
     */
    public interface WriteCallback {
        void onSuccess();
        void onFailure(String error);
    }

    /**
     * Wraps a write to the stored device and turns the library exception into its description
     * string. With a null callback, the write still happens but its result is only logged.
     */
    private void writeWithCallback(byte[] data, WriteCallback callback) {
        BleManager.getInstance().write(bleDevice, "", "", data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d("--- onWriteSuccess---");
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.d("--- onWriteFailure---" + exception);
                if (callback != null) callback.onFailure(exception.getDescription());
            }
        });
    }
}
