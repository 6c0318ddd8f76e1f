package standin.carkey;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * Puts a CarKey stand-in behind Robolectric's Bluetooth: the device at the given address offers the key's
 * service (FFF0: FFF1 notify, FFF2 write); a GATT opened to it connects, each frame written reaches the key
 * and the key's answer comes back as a notification.
 */
public final class CarKeyLink {

    private static final UUID SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    private static final UUID NOTIFY = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
    private static final UUID WRITE = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
    /**
     * The standard Client Characteristic Configuration descriptor, which the app writes to turn on
     * notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static BluetoothDevice attach(CarKey key, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("CarKey");
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            // Without this descriptor on the notify characteristic, the app could not enable
            // notifications.
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            // The app's own callback is taken before it is replaced, so the wrapper can forward to
            // it.
            BluetoothGattCallback app = shadow.getGattCallback();
            // Only these four callbacks are forwarded; any other callback reaches
            // BluetoothGattCallback's empty defaults and is not seen by the app.
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    app.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                    app.onDescriptorWrite(g, descriptor, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                    app.onCharacteristicWrite(g, written, status);
                    // The app first learns that its write completed, then the key handles the
                    // bytes; a null answer sends no notification.
                    byte[] answer = key.write(written.getValue());
                    if (answer != null) {
                        // The answer is set on the notify characteristic before the change is
                        // reported, so the app reads it from there, on the same thread as the
                        // write.
                        notify.setValue(answer);
                        app.onCharacteristicChanged(g, notify);
                    }
                }
            });
            // The connection is reported last, after the callback swap, so the app's
            // connection-state callback arrives through the wrapper.
            shadow.notifyConnection(mac);
        });
        return device;
    }
}
