package com.branefen.aicar.ui.fragment.carkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.carkey.CarKey;
import standin.carkey.CarKeyLink;

/** A phone registered with the bound key opens the car from the car-key screen; deleting the key unbinds it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class CarKeyMainFragmentTest {

    private static final String SN = "CK0000000000031", CREP = "1122334455667788", MAC = "00:11:22:33:44:66";
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        backend = BackendServer.start();
    }

    @After
    public void stop() {
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    private static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void registeredKeyConnectsOpensTheCarAndDeletingItUnbindsIt() throws Exception {
        Session.login(backend, "13800000011");
        assertEquals("bound", Session.bind(SN));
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
        AccountManager.getInstance().updateCarKeyRecpPost(LockInfo.getInstance().getEncryptedCrep(),
                LockInfo.getInstance().getPhoneId(), BleFrameParser.getPhoneInfo(), LockInfo.getInstance().getEncryptedKeyD(), MAC);
        idle(300);
        LockInfo.getInstance().reset();
        CarKeyListManager.getInstance().switchKey(null); // no key cached from an earlier test: the record comes from the backend

        // the car tab's key tile opens the screen with the key's sn and binding id
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarKeyActivity.class).putExtra("sn", SN)
                .putExtra("userId", Session.bindingId(SN));
        ActivityController<CarKeyActivity> screen = Robolectric.buildActivity(CarKeyActivity.class, intent);
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        CarKeyActivity activity = screen.setup().get();
        idle(1500);
        assertTrue(LockInfo.getInstance().isAuthed());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());

        activity.findViewById(R.id.open).performClick();
        idle(50);
        assertFalse(key.isLocked());
        activity.findViewById(R.id.close).performClick();
        idle(50);
        assertTrue(key.isLocked());

        activity.findViewById(R.id.setting).performClick();
        idle(50);
        activity.findViewById(R.id.delete_banding).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        idle(500);
        assertTrue(activity.isFinishing());
        assertEquals("", Session.bindingId(SN));
    }
}
