/*
 * A page's JavaScript calls these methods, and WebView runs them on its own background thread, not
 * the main thread. Every callback handed to BleManager here is empty except the connect callback,
 * which keeps the connected device in a field. disconnect, openNotify and write all act on that
 * kept device. So connect must succeed before disconnect or openNotify does anything.
 */
package com.branefen.aicar.ui.views.web.jsinterface;

import android.bluetooth.BluetoothGatt;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.ConvertUtils;
import com.branefen.libble.manager.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.List;

/**
 * The "myble" bridge: an H5 page scans for a BLE device, connects to it, opens its notifications and
 * writes to it (hex) through the app's BleManager. The results reach the page through BleWebView,
 * which listens to BleManager and calls the page's onBle... functions.
 */
public class BleJavaScriptInterface {

    /** The device of the last successful connect, until it disconnects. */
    private BleDevice device;

    @JavascriptInterface
    public void scan() {
        // The scan callbacks are empty, so no found device comes back through this class.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
            }
        });
    }

    @JavascriptInterface
    public void connect(String mac) {
        // The mac is passed on as given. Only a successful connect and a disconnect change the
        // kept device.
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A second successful connect replaces the kept device, so only the latest one can
                // be disconnected from here.
                device = bleDevice;
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Every disconnect clears the device, whether disconnect() started it or not;
                // isActiveDisConnected is not read.
                device = null;
            }
        });
    }

    @JavascriptInterface
    public void disconnect() {
        // With no connected device, nothing happens.
        if (device != null) {
            BleManager.getInstance().disconnect(device);
        }
    }

    @JavascriptInterface
    public void openNotify(String service, String characteristic) {
        // Before a connect succeeds, openNotify returns without calling BleManager.
        if (device == null) {
            return;
        }
        BleManager.getInstance().notify(device, service, characteristic, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
            }

            @Override
            public void onNotifyFailure(BleException exception) {
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
            }
        });
    }

    @JavascriptInterface
    public void write(String service, String characteristic, String hex) {
        // The hex text is converted to bytes by ConvertUtils.hexString2Bytes, two characters per
        // byte: "0A1B" gives 0x0A and 0x1B.
        BleManager.getInstance().write(device, service, characteristic, ConvertUtils.hexString2Bytes(hex), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(BleException exception) {
            }
        });
    }
}
