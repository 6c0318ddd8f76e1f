/*
 * Drives the car-key screen under Robolectric against a local backend server. Each test logs in,
 * binds the key's serial number and stores a key record on the backend, then opens CarKeyActivity
 * with that serial and its binding id. It then checks the loading spinner, the lock state, the
 * drawn text colours and the unbinding. start grants permissions and starts the backend, and stop
 * clears the login and stops it. LockInfo, BleManager2 and CarKeyListManager are singletons kept
 * between tests, so each test resets them before opening the screen.
 */
package com.branefen.aicar.ui.fragment.carkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.carkey.CarKeyActivity;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.CarKeyListManager;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.libaccount.login.LoginManagerTest;
import com.branefen.libble.manager.BleManager2;
import com.branefen.libble.manager.LockInfo;
import com.branefen.libble.util.BleFrameParser;
import com.clj.fastble.data.BleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.carkey.CarKey;
import standin.carkey.CarKeyLink;

/** A phone registered with the bound key opens the car from the car-key screen; deleting the key unbinds it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarKeyMainFragmentTest {

    /**
     * One serial number, crep code and MAC serve both tests, so both bind and store records for
     * the same key.
     */
    private static final String SN = "CK0000000000031", CREP = "1122334455667788", MAC = "00:11:22:33:44:66";
    /**
     * A fresh backend is started in start and stopped in stop for each test.
     */
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        // Utils gets the application before any library code here runs.
        Utils.init(RuntimeEnvironment.getApplication());
        // The permissions are granted before any screen opens, so the screen's permission checks
        // pass on the Bluetooth and location paths.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        backend = BackendServer.start();
    }

    @After
    public void stop() {
        // Clearing the login lets the next test's Session.login begin with no user signed in.
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    /** The car-key screen as the car tab's key tile opens it: with the key's sn and binding id. */
    private static CarKeyActivity openKeyScreen() throws InterruptedException {
        // The binding id comes from the backend session for SN, so this helper only gives a
        // non-empty "userId" after Session.bind has answered "bound".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarKeyActivity.class).putExtra("sn", SN)
                .putExtra("userId", Session.bindingId(SN));
        ActivityController<CarKeyActivity> screen = Robolectric.buildActivity(CarKeyActivity.class, intent);
        // The theme is set on the built activity before setup runs onCreate, so its layout
        // inflates with an AppCompat theme.
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        // setup takes the activity through create, start, resume and visible before it is
        // returned.
        return screen.setup().get();
    }

    /**
     * Runs ms / 10 rounds, so 50 gives 5 rounds and anything under 10 gives none. Each round idles
     * the main looper and then sleeps 10 ms of real time, so work posted from other threads runs
     * in a later round.
     */
    private static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The colour drawn most within the view's bounds on the screen: its background. */
    private static int mostDrawn(Bitmap drawn, View view) {
        // The view's offset in the window is also its top-left pixel in the bitmap of the decor
        // view, which starts at the window's origin.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Map<Integer, Integer> counts = new HashMap<>();
        // Every pixel inside the view's rectangle is counted, so the view must lie wholly inside
        // the bitmap, because getPixel throws for coordinates outside it.
        for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                counts.merge(drawn.getPixel(x, y), 1, Integer::sum);
            }
        }
        // The colour with the highest count wins. Thin text covers few pixels, so white glyphs on
        // a dark fill return the fill colour.
        return Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
    }

    /** The contrast ratio of two colours by their relative luminance (1 to 21). */
    private static double contrast(int a, int b) {
        // Each luminance gets 0.05 added, so white (luminance 1) on black (0) gives 1.05 / 0.05 =
        // 21, and two equal colours give 1.
        double la = Color.luminance(a) + 0.05, lb = Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    @Test
    public void registeredKeyConnectsOpensTheCarAndDeletingItUnbindsIt() throws Exception {
        // Binding must answer "bound", or openKeyScreen would pass an empty binding id.
        Session.login(backend, "13800000011");
        assertEquals("bound", Session.bind(SN));
        // This key's lock state is what the open and close taps below are checked against.
        CarKey key = new CarKey(CREP);
        CarKeyLink.attach(key, MAC);
        // the phone registered with the key as the register screen does, and told the backend
        BleManager2.getInstance().init(RuntimeEnvironment.getApplication());
        LockInfo.getInstance().reset();
        LockInfo.getInstance().setSn(SN);
        LockInfo.getInstance().setCrep(CREP);
        BleManager2.getInstance().connect(new BleDevice(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), 0, null));
        idle(50);
        BleManager2.getInstance().openNotify();
        idle(50);
        BleManager2.getInstance().startRegister();
        idle(50);
        BleManager2.getInstance().disconnect();
        // The registered values and the MAC are uploaded as the key record, and 300 ms is allowed
        // for the request to finish.
        AccountManager.getInstance().updateCarKeyRecpPost(LockInfo.getInstance().getEncryptedCrep(),
                LockInfo.getInstance().getPhoneId(), BleFrameParser.getPhoneInfo(), LockInfo.getInstance().getEncryptedKeyD(), MAC);
        idle(300);
        // The reset drops the in-memory registration, so the screen has to authenticate from the
        // record it reads from the backend.
        LockInfo.getInstance().reset();
        CarKeyListManager.getInstance().switchKey(null); // no key cached from an earlier test: the record comes from the backend

        CarKeyActivity activity = openKeyScreen();
        // After 1.5 s the screen must have connected and authenticated, and its spinner must be
        // gone.
        idle(1500);
        assertTrue(LockInfo.getInstance().isAuthed());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
        // the key's name and MAC, white now, read on what is drawn behind them
        View screenView = activity.getWindow().getDecorView();
        // The whole decor view is drawn into a bitmap. Native graphics mode makes the drawn pixels
        // real, which the contrast check below needs.
        Bitmap drawn = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
        screenView.draw(new Canvas(drawn));
        for (int id : new int[]{R.id.ble_state_name, R.id.ble_state_mac}) {
            TextView text = activity.findViewById(id);
            assertEquals(Color.WHITE, text.getCurrentTextColor());
            assertTrue(text.getText().length() > 0);
            // A ratio of at least 3 between white and the most common colour in each text view's
            // bounds means the text stands out from what is drawn behind it.
            assertTrue(contrast(Color.WHITE, mostDrawn(drawn, text)) >= 3);
        }

        // Open must unlock the key and close must lock it again, each within 50 ms.
        activity.findViewById(R.id.open).performClick();
        idle(50);
        assertFalse(key.isLocked());
        activity.findViewById(R.id.close).performClick();
        idle(50);
        assertTrue(key.isLocked());

        // The unbinding goes through settings, then the delete item, then the dialog's confirm
        // button.
        activity.findViewById(R.id.setting).performClick();
        idle(50);
        activity.findViewById(R.id.delete_banding).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        idle(500);
        // After unbinding, the screen must be finishing and the backend must have no binding id
        // for SN.
        assertTrue(activity.isFinishing());
        assertEquals("", Session.bindingId(SN));
    }

    /**
     * No key is attached at MAC in this test, so the connection attempt started by the screen
     * cannot succeed.
     */
    @Test
    public void aKeyOutOfReachStopsTheSpinnerAndATapConnectsAgain() throws Exception {
        Session.login(backend, "13800000012");
        assertEquals("bound", Session.bind(SN));
        // a phone registered with the key earlier; the car is parked out of the phone's reach
        LockInfo.getInstance().init(RuntimeEnvironment.getApplication());
        LockInfo.getInstance().reset();
        LockInfo.getInstance().setSn(SN);
        LockInfo.getInstance().setCrep(CREP);
        // Setting keyD by hand stands in for a registration, so getEncryptedKeyD has a value for
        // the upload. The phone id "1" is passed literally.
        LockInfo.getInstance().setKeyD("8899AABBCCDDEEFF");
        AccountManager.getInstance().updateCarKeyRecpPost(LockInfo.getInstance().getEncryptedCrep(), "1",
                BleFrameParser.getPhoneInfo(), LockInfo.getInstance().getEncryptedKeyD(), MAC);
        idle(300);
        LockInfo.getInstance().reset();
        CarKeyListManager.getInstance().switchKey(null);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        CarKeyActivity activity = openKeyScreen();
        idle(1500);
        // The spinner stays shown while the screen is still trying to connect.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_loading).getVisibility());
        // idleFor moves the looper clock 20 s ahead, so the timeouts posted on it fire without
        // that much real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20)); // the connect and its one retry time out
        idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
        activity.findViewById(R.id.open).performClick();
        idle(100);
        // A tap on open starts a new connection attempt, which shows the spinner again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_loading).getVisibility());
    }
}
