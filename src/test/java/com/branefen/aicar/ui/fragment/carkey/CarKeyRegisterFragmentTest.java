package com.branefen.aicar.ui.fragment.carkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.entity.acountdata.CarKeyRecpDataEntity;
import com.branefen.libaccount.http.inface.carkey.RequsetCarKeyRecpCallback;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.libaccount.login.LoginManagerTest;
import com.branefen.libble.manager.LockInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.carkey.CarKey;
import standin.carkey.CarKeyLink;

/** The register screen finds the car's key, registers the phone, authenticates and tells the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class CarKeyRegisterFragmentTest {

    private static final String SN = "CK0000000000031", CREP = "1122334455667788", MAC = "00:11:22:33:44:77";
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN", "android.permission.ACCESS_FINE_LOCATION");
        backend = BackendServer.start();
    }

    @After
    public void stop() {
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    @Test
    public void phoneRegistersWithTheFoundKey() throws Exception {
        Session.login(backend, "13800000031");
        assertEquals("bound", Session.bind(SN));
        CarKey key = new CarKey(CREP);
        CarKeyLink.attach(key, MAC);
        LockInfo.getInstance().init(RuntimeEnvironment.getApplication());
        LockInfo.getInstance().reset();
        LockInfo.getInstance().setSn(SN);
        LockInfo.getInstance().setCrep(CREP);
        ActivityController<MPaasActivity> host = Robolectric.buildActivity(MPaasActivity.class);
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        MPaasActivity activity = host.setup().get();
        CarKeyRegisterFragment page = CarKeyRegisterFragment.newInstance();
        activity.start(page, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ScanResult found = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), null, -50, 0);
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, found);
        }
        page.onItemClick(null, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(LockInfo.getInstance().isAuthed());

        Thread.sleep(500); // the registration's upload
        AccountManager.getInstance().requestCarKeyRecp(SN, new RequsetCarKeyRecpCallback() {
            @Override public void onCarKeyRecpSuccess(CarKeyRecpDataEntity entity) {
                Session.result.set(entity.getSmartLockMac() + " " + entity.getMobileCode());
            }
            @Override public void onCarKeyRecpFailure(int code, String msg) { Session.result.set("failure:" + code); }
        });
        assertEquals(MAC + " " + LockInfo.getInstance().getPhoneId(), Session.await());
    }
}
