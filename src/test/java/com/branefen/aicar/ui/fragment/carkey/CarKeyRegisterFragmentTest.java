package com.branefen.aicar.ui.fragment.carkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.ui.activity.carkey.CarKeyActivity;
import com.branefen.backend.Session;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.CarKeyActionUploadManager;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.CarKeyListManager;
import com.branefen.libaccount.http.entity.acountdata.CarKeyRecpDataEntity;
import com.branefen.libaccount.http.inface.carkey.RequsetCarKeyRecpCallback;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.libble.manager.CarKeyManager;
import com.branefen.libble.manager.LockInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The key screen sends a new phone to register with the car's key; after a restart the stored key opens the car,
 * and its settings turn auto-sense on.
 */
@RunWith(RobolectricTestRunner.class)
public class CarKeyRegisterFragmentTest {

    private static final String SN = "CK0000000000031", MAC = "00:11:22:33:44:31";
    private StartApp.StandIns standIns;

    @Before
    public void start() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        // the backend and the registry's first key (this SN) in reach of the phone
        standIns = StartApp.up("", "backend,carkey");
    }

    @After
    public void stop() throws Exception {
        LoginManager.getInstance().clearLoginStatus();
        standIns.stop();
    }

    private static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static ActivityController<CarKeyActivity> openKeyScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarKeyActivity.class).putExtra("sn", SN);
        ActivityController<CarKeyActivity> screen = Robolectric.buildActivity(CarKeyActivity.class, intent);
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return screen.setup();
    }

    /** Drags a picker's wheel (rows of 40 dp) slowly by whole rows: up (positive) to later items, down to earlier. */
    public static void turnWheel(View wheel, int rows) {
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        float to = y - rows * 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, x, to, 0));
    }

    @Test
    public void phoneRegistersWithTheFoundKeyWhichOpensTheCarAfterARestartAndSetsItsAutoSense() throws Exception {
        Session.login(standIns.backend, "13800000031");
        assertEquals("bound", Session.bind(SN));
        LockInfo.getInstance().init(RuntimeEnvironment.getApplication());
        LockInfo.getInstance().reset();
        CarKeyListManager.getInstance().switchKey(null); // no key chosen in an earlier test
        ActivityController<CarKeyActivity> screen = openKeyScreen();
        idle(500);
        // the backend's key record has no phone yet: register now
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        idle(100);
        idle(100);
        screen.get().findViewById(R.id.ItemLayout).performClick();
        idle(2000);
        assertTrue(LockInfo.getInstance().isAuthed());
        AccountManager.getInstance().requestCarKeyRecp(SN, new RequsetCarKeyRecpCallback() {
            @Override public void onCarKeyRecpSuccess(CarKeyRecpDataEntity entity) {
                Session.result.set(entity.getSmartLockMac() + " " + entity.getMobileCode());
            }
            @Override public void onCarKeyRecpFailure(int code, String msg) { Session.result.set("failure:" + code); }
        });
        assertEquals(MAC + " " + LockInfo.getInstance().getPhoneId(), Session.await());

        // a restart: the link and the session end with the process, what is stored stays; the new process reads
        // the key list from storage (MainActivity) and the car tab's key tile chooses the key
        screen.pause().stop().destroy();
        CarKeyManager.getInstance().disconnect();
        idle(100);
        assertFalse(LockInfo.getInstance().isAuthed());
        CarKeyListManager.getInstance().loadCarKeyListFromDB();
        CarKeyListManager.getInstance().switchKey(SN);
        CarKeyActivity activity = openKeyScreen().get();
        idle(1500);
        activity.findViewById(R.id.open).performClick();
        idle(50);
        assertFalse(standIns.carKey.isLocked());

        // auto-sense from off to near: the wheel turned one row, confirmed; the phone pairs with the key
        activity.findViewById(R.id.setting).performClick();
        idle(50);
        activity.findViewById(R.id.setting_key).performClick();
        idle(500);
        Dialog picker = ShadowDialog.getLatestDialog();
        turnWheel(picker.findViewById(R.id.loopView), 1);
        idle(500);
        picker.findViewById(R.id.define_txt).performClick();
        idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        idle(5500); // the pairing request 3 s after the key took the level, the app's confirm 2 s later
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_define).performClick();
        idle(100);
        assertEquals(1, standIns.carKey.getAutoSense());
        assertEquals("自动感应:近", ((TextView) activity.findViewById(R.id.setting_key)).getText().toString());
    }

    @Test
    public void aKeyActionTheServerMissesIsQueuedBesideTheOnesAnEarlierRunQueued() throws Exception {
        // an earlier run of the app could not upload the car's unlocking; the phone is offline now
        MmkvStore.putString("pref_carkey_offline_actions",
                "[{\"createTime\":\"2026-12-16 08:00:00\",\"crepCode\":\"A1B2C3\",\"keyCommand\":\"1\"}]");
        standIns.backend.stop();
        CarKeyActionUploadManager.getInstance().uploadCarKeyAction("A1B2C3", "2");
        for (int i = 0; i < 300 && !MmkvStore.getString("pref_carkey_offline_actions").contains("\"keyCommand\":\"2\""); i++) {
            idle(10);
        }
        String queued = MmkvStore.getString("pref_carkey_offline_actions");
        assertTrue(queued, queued.contains("\"keyCommand\":\"1\"") && queued.contains("\"keyCommand\":\"2\""));
    }
}
