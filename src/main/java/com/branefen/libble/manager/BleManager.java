/*
 * Runs Bluetooth LE scanning, connecting, notification setup and writes through one shared
 * instance, and reports each result to the caller's callback and then to every registered
 * BleCallback2 listener. scan collects distinct devices until the rule's timeout; connect opens
 * one GATT per MAC and retries on failure; notify and write then look up a characteristic on that
 * MAC's open connection. GATT callbacks arrive off the main thread and are reposted to a
 * main-thread handler. init must run before scan or connect, since both use the adapter it stores.
 */
package com.branefen.libble.manager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.branefen.libble.BleConfig;
import com.branefen.libble.callback.BleCallback2;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The BLE manager (FastBle's BleManager) on android.bluetooth:
 * scan by rule, connect with retries, notify and write by service/characteristic UUID, one GATT per device.
 * Every event also goes to the BleCallback2 listeners. Callbacks run on the main thread.
 */
public class BleManager {

    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the peripheral start sending notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    /**
     * Every GATT callback, timeout and retry runs here, so the Connection fields and the
     * connections HashMap change on the main thread; call the public methods there too.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add or remove listeners while an event loop is iterating.
     */
    private final List<BleCallback2> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Keyed by MAC; an entry lives from connect until final failure or disconnection, and a new
     * connect replaces it.
     */
    private final Map<String, Connection> connections = new HashMap<>();
    private Application context;
    private BluetoothAdapter adapter;
    /**
     * Extra attempts after the first failure; with 2, a device is tried three times before
     * onConnectFail.
     */
    private int reconnectCount;
    /**
     * Delay in milliseconds between a failed attempt and the next one.
     */
    private long reconnectInterval;
    /**
     * Milliseconds an attempt may take until services are discovered; with zero or less, no
     * timeout is posted.
     */
    private int operateTimeout;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private ScanCallback scanning;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public BleManager init(Application application) {
        context = application;
        // adapter is null on a device without Bluetooth, and scan then reports
        // onScanStarted(false).
        adapter = BluetoothAdapter.getDefaultAdapter();
        return this;
    }

    public BleManager enableLog(boolean enable) {
        BleConfig.debugEnabled = enable;
        return this;
    }

    public void setDebugEnabled(boolean enable) {
        enableLog(enable);
    }

    public BleManager setReConnectCount(int count, long interval) {
        reconnectCount = count;
        reconnectInterval = interval;
        return this;
    }

    /** The time a connection may take before it counts as failed. */
    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void addCallback(BleCallback2 callback) {
        callbacks.add(callback);
    }

    public void removeCallback(BleCallback2 callback) {
        callbacks.remove(callback);
    }

    // scan

    public void initScanRule(BleScanRuleConfig rule) {
        scanRule = rule;
    }

    public void scan(final BleScanCallback callback) {
        // Fails at once through onScanStarted(false) when Bluetooth is missing or off or has no LE
        // scanner, and listeners get no event in that case.
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            callback.onScanStarted(false);
            return;
        }
        final List<BleDevice> found = new ArrayList<>();
        scanning = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                // Devices whose name the rule rejects are dropped before any callback sees them.
                if (!scanRule.matches(device.getName())) return;
                BleDevice bleDevice = new BleDevice(device, result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                // onLeScan gets every matching result, repeats included; only the first sighting
                // of each MAC reaches onScanning and the listeners.
                callback.onLeScan(bleDevice);
                for (BleDevice seen : found) {
                    if (seen.getMac().equals(bleDevice.getMac())) return;
                }
                found.add(bleDevice);
                callback.onScanning(bleDevice);
                for (BleCallback2 c : callbacks) c.onScaning(bleDevice);
            }
        };
        adapter.getBluetoothLeScanner().startScan(scanning);
        callback.onScanStarted(true);
        for (BleCallback2 c : callbacks) c.onScanStart();
        // Runs after the rule's scan timeout in milliseconds, stops the scan and reports the same
        // list that the results above filled.
        handler.postDelayed(() -> {
            cancelScan();
            callback.onScanFinished(found);
            for (BleCallback2 c : callbacks) c.onScanFinished(found);
        }, scanRule.getScanTimeOut());
    }

    public void cancelScan() {
        if (scanning != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanning);
        }
        scanning = null;
    }

    // connection

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        // Wraps the remote device for this MAC with RSSI 0 and no scan record, since it was never
        // scanned.
        return connect(new BleDevice(adapter.getRemoteDevice(mac), 0, null), callback);
    }

    public BluetoothGatt connect(BleDevice device, BleGattCallback callback) {
        // Drops any earlier link to the same MAC by removing its pending timeout and retry and
        // closing its GATT, so at most one GATT per MAC stays open.
        Connection old = connections.remove(device.getMac());
        if (old != null) {
            handler.removeCallbacks(old.timeout);
            handler.removeCallbacks(old.reopen);
            old.gatt.close();
        }
        Connection connection = new Connection(device, callback);
        connections.put(device.getMac(), connection);
        callback.onStartConnect();
        for (BleCallback2 c : callbacks) c.onConnectStart();
        // The GATT is returned at once; success arrives later, after service discovery, through
        // onConnectSuccess.
        connection.open();
        return connection.gatt;
    }

    public boolean isConnected(String mac) {
        Connection connection = connections.get(mac);
        // True only after services were discovered, not merely when the link is up.
        return connection != null && connection.connected;
    }

    public void disconnect(BleDevice device) {
        Connection connection = connections.get(device.getMac());
        if (connection != null) {
            // Set first, so the coming state change is reported as onDisConnected with active true
            // rather than retried as a failed attempt; an unknown MAC is ignored.
            connection.active = true;
            connection.gatt.disconnect();
        }
    }

    // notify and write

    public void notify(BleDevice device, String service, String characteristic, BleNotifyCallback callback) {
        Connection connection = connections.get(device.getMac());
        BluetoothGattCharacteristic target = connection == null ? null : connection.find(service, characteristic,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattDescriptor descriptor = target == null ? null : target.getDescriptor(CCCD);
        // Fails through the callback and the listeners when there is no connection or
        // characteristic, the local enable is refused, or the CCCD is missing; with UUIDs given,
        // the notify property is not checked. Success is reported later from onDescriptorWrite.
        if (target == null || !connection.gatt.setCharacteristicNotification(target, true) || descriptor == null) {
            fail(callback, new BleException("this characteristic can not notify"));
            return;
        }
        // One notify callback per connection: a later notify call replaces it, and it receives
        // every notification from the device.
        connection.notify = callback;
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            fail(callback, new BleException("gatt writeDescriptor fail"));
        }
    }

    public void write(BleDevice device, String service, String characteristic, byte[] data, BleWriteCallback callback) {
        // A null device, an unknown MAC or a missing characteristic fails at once; otherwise the
        // result arrives later through onCharacteristicWrite, and the whole array goes out in one
        // write.
        Connection connection = device == null ? null : connections.get(device.getMac());
        BluetoothGattCharacteristic target = connection == null ? null : connection.find(service, characteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        if (target == null) {
            fail(callback, new BleException("this characteristic not support write"));
            return;
        }
        // Only one write callback is held per connection; if the stack refuses this write, the
        // previous callback is restored so it still receives its own result.
        BleWriteCallback pending = connection.write;
        connection.write = callback;
        target.setValue(data);
        if (!connection.gatt.writeCharacteristic(target)) {
            connection.write = pending;
            fail(callback, new BleException("gatt writeCharacteristic fail"));
        }
    }

    private void fail(BleNotifyCallback callback, BleException e) {
        callback.onNotifyFailure(e);
        for (BleCallback2 c : callbacks) c.onOpenNotifyFailure(e);
    }

    private void fail(BleWriteCallback callback, BleException e) {
        callback.onWriteFailure(e);
        for (BleCallback2 c : callbacks) c.onWriteFailure(e);
    }

    /** One device's GATT link and the callbacks waiting on it. */
    private class Connection extends BluetoothGattCallback {
        /**
         * Attempt state: gatt is replaced on each retry, connected becomes true only after service
         * discovery, active marks a disconnect the app asked for, and retries counts failed
         * attempts.
         */
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        BleNotifyCallback notify;
        BleWriteCallback write;
        boolean connected;
        boolean active;
        int retries;
        /**
         * Kept as fields so the same Runnable instances can be removed with removeCallbacks when
         * an attempt ends or the connection is replaced.
         */
        final Runnable timeout = () -> failed(new BleException("connect timeout"));
        final Runnable reopen = this::open;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void open() {
            // autoConnect false makes a direct attempt, and each attempt posts its own timeout.
            gatt = device.getDevice().connectGatt(context, false, this);
            if (operateTimeout > 0) handler.postDelayed(timeout, operateTimeout);
        }

        /** An empty service and characteristic (as BleManager2 gives) mean the first one with the property. */
        BluetoothGattCharacteristic find(String service, String characteristic, int property) {
            // Example: with empty ids and PROPERTY_NOTIFY, this returns the first notify-capable
            // characteristic in discovery order; if there is none, UUID.fromString("") throws
            // IllegalArgumentException and the result is null, as it is for any malformed UUID.
            if (service.isEmpty() && characteristic.isEmpty()) {
                for (BluetoothGattService s : gatt.getServices()) {
                    for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                        if ((c.getProperties() & property) != 0) return c;
                    }
                }
            }
            try {
                return gatt.getService(UUID.fromString(service)) == null ? null
                        : gatt.getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(characteristic));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        void failed(BleException e) {
            handler.removeCallbacks(timeout);
            gatt.close();
            // The post-increment compares the count before this failure: with reconnectCount 2,
            // the failures at retries 0 and 1 reopen and the third one gives up. onStartConnect is
            // not repeated for a retry.
            if (retries++ < reconnectCount) {
                handler.postDelayed(reopen, reconnectInterval);
                return;
            }
            connections.remove(device.getMac());
            callback.onConnectFail(device, e);
            for (BleCallback2 c : callbacks) c.onConnectFailure(e);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else if (connected || active) {
                    connected = false;
                    handler.removeCallbacks(timeout);
                    connections.remove(device.getMac());
                    g.close();
                    callback.onDisConnected(active, device, g, status);
                    for (BleCallback2 c : callbacks) c.onDisconnect(active);
                } else {
                    failed(new BleException("connect fail, status " + status));
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failed(new BleException("discover services fail, status " + status));
                    return;
                }
                // Discovery ends the attempt: the timeout is cancelled and the link now counts as
                // connected for isConnected, notify and write.
                handler.removeCallbacks(timeout);
                connected = true;
                callback.onConnectSuccess(device, g, status);
                for (BleCallback2 c : callbacks) c.onConnectSuccess(device);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                // Any descriptor-write result goes to the current notify callback, and it is
                // ignored when none is set.
                if (notify == null) return;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notify.onNotifySuccess();
                    for (BleCallback2 c : callbacks) c.onOpenNotifySuccess();
                } else {
                    fail(notify, new BleException("gatt writeDescriptor fail, status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Copied before posting, so the task reports this notification's bytes even if a later
            // notification replaces the value first.
            final byte[] value = characteristic.getValue();
            handler.post(() -> {
                if (notify != null) notify.onCharacteristicChanged(value);
                // Listeners get every notification even when no notify callback is set.
                for (BleCallback2 c : callbacks) c.onNotifyCheckExceptionResult(value);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] value = characteristic.getValue();
            handler.post(() -> {
                BleWriteCallback callback = write;
                // Cleared before reporting, so a write started from inside the callback can take
                // the slot.
                write = null;
                if (callback == null) return;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onWriteSuccess(1, 1, value);
                    for (BleCallback2 c : callbacks) c.onWriteSuccess(1, 1, value);
                } else {
                    fail(callback, new BleException("gatt writeCharacteristic fail, status " + status));
                }
            });
        }
    }
}
