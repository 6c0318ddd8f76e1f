/*
 * Runs BleManager2 and CarKeyManager against a CarKey linked to a BleDevice, with LockInfo as the
 * state both read and fill: registration stores the phone id and keyD, authentication sets the
 * authed flag, and lock commands then change the key's state. Every listener callback is recorded
 * by name, and the main looper is idled after each command so posted replies are handled before
 * the next step.
 */
package com.branefen.libble.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.branefen.libble.callback.BleCallback;
import com.branefen.libble.callback.BleEventListener;
import com.clj.fastble.data.BleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import standin.carkey.CarKey;
import standin.carkey.CarKeyLink;

/** A phone registers with the car key and authenticates (BleManager2), then opens the car (CarKeyManager). */
@RunWith(RobolectricTestRunner.class)
public class CarKeySessionTest {

    private static final String CREP = "1122334455667788";
    /**
     * Bumped on each setUp, so the last octet of the device address runs 80, 81 and so on.
     */
    private static int keys;
    private final List<String> events = new ArrayList<>();
    private CarKey key;
    private BleDevice device;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth connect and scan permissions are granted on the shadow application before the
        // managers are initialised.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BleManager2.getInstance().init(app);
        CarKeyManager.getInstance().init(app);
        // LockInfo is a singleton; reset clears anything from an earlier test, then the phone and
        // key are given the same crep.
        LockInfo.getInstance().reset();
        LockInfo.getInstance().setCrep(CREP);
        key = new CarKey(CREP);
        // a key of its own for each test, never the start's (…:31) or another test's (…:66)
        device = new BleDevice(CarKeyLink.attach(key, "00:11:22:33:44:" + (80 + keys++)), 0, null);
        BleManager2.getInstance().setListener(recorder(BleEventListener.class));
        CarKeyManager.getInstance().setListener(recorder(BleCallback.class));
    }

    /**
     * A dynamic proxy for a listener interface that appends the name of each method called to
     * events and returns null from every call.
     */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName());
            return null;
        }));
    }

    /**
     * Connect, open notifications, then register, idling the looper after each so that step's
     * replies arrive before the next starts.
     */
    private void register() {
        BleManager2.getInstance().connect(device);
        shadowOf(Looper.getMainLooper()).idle();
        BleManager2.getInstance().openNotify();
        shadowOf(Looper.getMainLooper()).idle();
        BleManager2.getInstance().startRegister();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerAndAuthenticateGiveAnAuthedSession() {
        register();
        assertTrue(events.toString(), events.contains("onRegisterReplySuccess"));
        // Registration gives this phone id "1" and a keyD of 16 characters.
        assertEquals("1", LockInfo.getInstance().getPhoneId());
        assertEquals(16, LockInfo.getInstance().getKeyD().length());

        BleManager2.getInstance().sendAuthCommand();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("onAuthSuccess"));
        assertTrue(LockInfo.getInstance().isAuthed());
    }

    @Test
    public void keyOfAnotherCarRefusesTheRegistration() {
        // Changing the phone's crep after setUp leaves it unlike the key's; the reply shows up as
        // onDataReceived and keyD stays empty.
        LockInfo.getInstance().setCrep("8877665544332211");
        register();
        assertTrue(events.toString(), events.contains("onDataReceived"));
        assertEquals("", LockInfo.getInstance().getKeyD());
    }

    @Test
    public void authWithAWrongKeyFails() {
        register();
        // Overwriting keyD after a good registration makes the auth command fail.
        LockInfo.getInstance().setKeyD("0000000000000000");
        BleManager2.getInstance().sendAuthCommand();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("onAuthCommandFailure"));
        assertFalse(LockInfo.getInstance().isAuthed());
    }

    @Test
    public void connectedKeyWithAWrongKeyReportsTheAuthFailure() {
        register();
        // Disconnecting BleManager2 and clearing events lets the assertions see only what
        // CarKeyManager's own connect reports.
        BleManager2.getInstance().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        LockInfo.getInstance().setKeyD("0000000000000000");
        events.clear();

        // CarKeyManager connects by MAC and then authenticates without a separate call; the events
        // show the result.
        CarKeyManager.getInstance().connect(device.getMac());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("onAuthFailed"));
        assertFalse(LockInfo.getInstance().isAuthed());
    }

    @Test
    public void connectedKeyAuthenticatesAndOpensTheCar() {
        register();
        BleManager2.getInstance().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();

        CarKeyManager.getInstance().connect(device.getMac());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("onAuthSuccess"));

        String phone = LockInfo.getInstance().getPhoneId();
        // Commands are sent with the registered phone id and keyP; the key's own state shows each
        // one took effect.
        CarKeyManager.getInstance().unlock(phone, LockInfo.getInstance().getKeyP(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(key.isLocked());
        CarKeyManager.getInstance().openTrunk(phone, LockInfo.getInstance().getKeyP(), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(key.isTrunkOpen());
        CarKeyManager.getInstance().lock(phone, LockInfo.getInstance().getKeyP(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(key.isLocked());
    }
}
