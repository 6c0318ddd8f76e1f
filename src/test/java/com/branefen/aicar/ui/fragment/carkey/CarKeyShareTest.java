/*
 * Tests the car-key share pages hosted in an MPaasActivity against a local backend. start logs in,
 * binds SN and sets it on LockInfo, then brings up the host activity. Each test starts a share
 * page, works its date picker, checkbox, button or switches, and then reads the backend's share
 * list through AccountManager to see what was stored. Session.await hands each callback's answer
 * back to the test. A sleep followed by a looper idle gives each backend request time to answer
 * and lets its callback, posted to the main thread, run.
 */
package com.branefen.aicar.ui.fragment.carkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Switch;

import com.blankj.utilcode.util.Utils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.entity.devices.CarKeyShareListEntity;
import com.branefen.libaccount.http.entity.devices.CarKeyShareListItem;
import com.branefen.libaccount.http.entity.devices.CarKeyShareUrlGetEntity;
import com.branefen.libaccount.http.inface.carkey.CarKeyShareListCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeyShareUrlGetCallback;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A key is shared until the end of a chosen day that has not passed; its share switch is asked before it goes off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class CarKeyShareTest {

    /**
     * The serial that every test binds, sets on LockInfo and lists shares for.
     */
    private static final String SN = "CK0000000000031";
    /**
     * A fresh backend is started per test before the login and stopped in stop.
     */
    private BackendServer backend;
    /**
     * The host activity started for each test; share pages are started inside it.
     */
    private MPaasActivity activity;

    @Before
    public void start() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        backend = BackendServer.start();
        // Login has to follow the backend's start, and binding has to follow the login, since both
        // talk to it.
        Session.login(backend, "13800000021");
        assertEquals("bound", Session.bind(SN));
        // LockInfo is initialised and given SN before the host starts, because the share pages use
        // the key's serial.
        LockInfo.getInstance().init(RuntimeEnvironment.getApplication());
        LockInfo.getInstance().setSn(SN);
        ActivityController<MPaasActivity> host = Robolectric.buildActivity(MPaasActivity.class);
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity = host.setup().get();
    }

    @After
    public void stop() {
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    /**
     * Counts the share entries on page "1", with page size "10". A failure sets "failure:<code>",
     * which parseInt rejects with a NumberFormatException, so that test fails.
     */
    private int shares() throws InterruptedException {
        AccountManager.getInstance().requestCarKeyShareList(SN, "1", "10", new CarKeyShareListCallback() {
            @Override public void onCarKeyShareListSuccess(CarKeyShareListEntity data) { Session.result.set("" + data.getShareList().size()); }
            @Override public void onCarKeyShareListFailure(int code, String msg) { Session.result.set("failure:" + code); }
        });
        return Integer.parseInt(Session.await());
    }

    /**
     * Opens the date picker and passes the date straight to the page's onDateChanged, with no
     * picker widget. The month is the zero-based month Calendar gives. It then confirms the
     * dialog, ticks the checkbox and taps share.
     */
    private void shareUntil(CarKeyShareToFragment page, Calendar day) throws InterruptedException {
        activity.findViewById(R.id.tv_share_to_time).performClick();
        page.onDateChanged(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((CheckBox) activity.findViewById(R.id.cb_share_to)).setChecked(true);
        activity.findViewById(R.id.btn_share_to_friends).performClick();
        // 300 ms of real time for the share request to answer, then the idle runs its callback.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aShareEndsOnAChosenDayThatHasNotPassed() throws Exception {
        // The share-to page is started inside the host before its views are looked up.
        CarKeyShareToFragment page = CarKeyShareToFragment.newInstance();
        activity.start(page, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Calendar day = Calendar.getInstance();
        // A day back from now, for example the 9th when run on the 10th.
        day.add(Calendar.DAY_OF_MONTH, -1);
        shareUntil(page, day);
        // Yesterday has passed, so no share is stored.
        assertEquals(0, shares());
        shareUntil(page, Calendar.getInstance());
        // Today counts as not yet passed, because the share lasts until the end of the chosen day.
        assertEquals(1, shares());
    }

    @Test
    public void shareSwitchGoesOnAtOnceAndOffOnlyWhenConfirmed() throws Exception {
        // Turning the share switch on must take effect without a dialog, while turning it off must
        // ask first.
        activity.start(CarKeyShareFragment.newInstance(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Switch share = activity.findViewById(R.id.switch_car_key_share);
        // The switch is marked pressed, as it is during a user's tap, before its state changes.
        share.setPressed(true);
        share.setChecked(true);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // After the on request has had 300 ms and its callback has run, the switch is still on.
        assertTrue(share.isChecked());

        share.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the dialog that turning off opened must put the switch back on.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isChecked());
    }

    /** The key's shares as the backend lists them. */
    private List<CarKeyShareListItem> shareItems() throws InterruptedException {
        // The callback fills this list before it sets "ok", so the list is complete once await
        // returns "ok".
        List<CarKeyShareListItem> items = new ArrayList<>();
        AccountManager.getInstance().requestCarKeyShareList(SN, "1", "10", new CarKeyShareListCallback() {
            @Override public void onCarKeyShareListSuccess(CarKeyShareListEntity data) { items.addAll(data.getShareList()); Session.result.set("ok"); }
            @Override public void onCarKeyShareListFailure(int code, String msg) { Session.result.set("failure:" + code); }
        });
        assertEquals("ok", Session.await());
        return items;
    }

    @Test
    public void aCancelledSecondPickKeepsTheConfirmedEndDay() throws Exception {
        CarKeyShareToFragment page = CarKeyShareToFragment.newInstance();
        activity.start(page, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Calendar day = Calendar.getInstance();
        // Three days ahead of now, confirmed once with the picker's positive button.
        day.add(Calendar.DAY_OF_MONTH, 3);
        activity.findViewById(R.id.tv_share_to_time).performClick();
        page.onDateChanged(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the user looks at the picker again and cancels it
        activity.findViewById(R.id.tv_share_to_time).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) activity.findViewById(R.id.cb_share_to)).setChecked(true);
        activity.findViewById(R.id.btn_share_to_friends).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 100 times, 30 ms apart, until the share shows up on the backend.
        for (int i = 0; i < 100 && shares() == 0; i++) Thread.sleep(30);
        // Expects the month with two digits and the day without padding, so month 3 and day 5 give
        // "-03-5 23:59:59" after the year.
        assertEquals(String.format("%d-%02d-%d 23:59:59", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH)), shareItems().get(0).getShareEndTime());
    }

    @Test
    public void aShareClosedInTheListIsStoppedOnTheBackend() throws Exception {
        // A share is created directly through the share-url request, with an end time well ahead,
        // so that the list page has an entry.
        AccountManager.getInstance().requestCarKeyShareUrlGet(SN, "2099-01-1 23:59:59",
                new CarKeyShareUrlGetCallback() {
            @Override public void onCarKeyShareUrlGetSuccess(CarKeyShareUrlGetEntity data) { Session.result.set("ok"); }
            @Override public void onCarKeyShareUrlGetFailure(int code, String msg) { Session.result.set("failure:" + code); }
        });
        assertEquals("ok", Session.await());
        activity.start(CarKeyShareFragment.newInstance(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Switch share = activity.findViewById(R.id.switch_car_key_share);
        share.setPressed(true);
        share.setChecked(true);
        // 600 ms gives the switch request and the share-list load time to finish, so the entry's
        // switch exists.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        // The entry's own switch belongs to the one share created above.
        Switch record = activity.findViewById(R.id.switch_car_key_share_item);
        record.setPressed(true);
        record.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog opened by turning the entry's switch off sends the stop to the
        // backend.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The backend now reports status "0" for that share.
        assertEquals("0", shareItems().get(0).getLockShareStatus());
    }
}
