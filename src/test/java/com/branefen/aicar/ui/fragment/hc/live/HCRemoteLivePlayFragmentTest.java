package com.branefen.aicar.ui.fragment.hc.live;

import static org.junit.Assert.assertTrue;
import static com.branefen.aicar.ui.fragment.hc.HCLivePlayFragmentTest.run;

import android.widget.GridView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.libaccount.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The HC camera's remote (4G) live screen, opened from the bound camera on the intelligent page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HCRemoteLivePlayFragmentTest {

    private static final String HC = "868000000000013";
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start();
        StartApp.host();
    }

    @After
    public void stop() {
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    @Test
    public void theBoundCameraOpensItsRemoteLiveScreenAndItsSettingsNameIt() throws Exception {
        Session.login(backend, "13800000162");
        Session.bind(HC);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(2);
        // The Wi-Fi recorders' entry comes first, the bound camera second.
        ((GridView) main.findViewById(R.id.gv_intelligent_car_device)).performItemClick(null, 1, 1);
        run(2);
        GridView operations = main.findViewById(R.id.gd_icon_remote);
        assertTrue(operations.isShown());
        operations.performItemClick(null, 4, 4);
        run(2);
        assertTrue(((TextView) main.findViewById(R.id.settings_tv_imei)).getText().toString().contains(HC));
    }
}
