/*
 * Checks that AddCarDeviceActivity binds the serial currently in its field, not the one it was
 * opened with. The serial arrives in the "sn" extra, is edited in the field and must survive a
 * pause-to-resume cycle. The bind then goes to BackendServer, and Session.bindingId reads back
 * which serials the backend bound.
 */
package com.branefen.aicar.ui.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.blankj.utilcode.util.Utils;
import com.branefen.aicar.R;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.libaccount.login.LoginManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The add-device screen binds the serial in its field. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class AddCarDeviceActivityTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        // The utilcode Utils helper is given the application before the screen or session code
        // runs.
        Utils.init(RuntimeEnvironment.getApplication());
        backend = BackendServer.start();
        // Logs this number in through the backend so that the bind request belongs to a user.
        Session.login(backend, "13800000031");
    }

    @After
    public void stop() {
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    @Test
    public void aCorrectedSerialIsBoundAfterTheScreenComesBack() throws Exception {
        // the device list's scan opened the screen with the serial it read
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCarDeviceActivity.class).putExtra("sn", "868000000000011");
        ActivityController<AddCarDeviceActivity> screen = Robolectric.buildActivity(AddCarDeviceActivity.class, intent);
        // The theme is set before setup so it applies when the activity is created.
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AddCarDeviceActivity activity = screen.setup().get();
        EditText serial = activity.findViewById(R.id.et_add_device_car_imei_number);
        assertEquals("868000000000011", serial.getText().toString());
        // the user corrects it from the device's label, looks at another app and comes back
        serial.setText("868000000000013");
        // Runs pause, stop, restart, start and resume on the same instance, as leaving for another
        // app and returning does. The edited text must not be replaced from the intent's extra
        // here.
        screen.pause().stop().restart().start().resume();
        activity.findViewById(R.id.btn_add_device_car_add_imei_bind).performClick();
        // Polls up to 300 rounds of an idle main looper and 10 ms, until the activity finishes
        // after the bind.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        // The edited serial has a non-empty binding id, and the empty string for the original
        // shows that it was never bound.
        assertTrue(Session.bindingId("868000000000013").length() > 0);
        assertEquals("", Session.bindingId("868000000000011"));
    }
}
