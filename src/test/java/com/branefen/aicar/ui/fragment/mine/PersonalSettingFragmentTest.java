/*
 * Checks that, on the account info screen, confirming the gender popup without choosing anything
 * leaves the shown gender as it was. The test logs in against a local backend and stores gender 1,
 * which the screen shows as the label held in male. Tear-down clears the login and stops the
 * backend.
 */
package com.branefen.aicar.ui.fragment.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.account.MyAccountInfoActivity;
import com.branefen.aicar.ui.activity.login.LoginActivityTest;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingFragmentTest {

    private static final String MOBILE = "13800000003";
    /**
     * Started inside the test and stopped in logOut.
     */
    private BackendServer backend;

    @After
    public void logOut() {
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    /** The gender choice confirmed with nothing picked keeps the gender shown. */
    @Test
    public void confirmingTheGenderChoiceWithNothingPickedKeepsTheGender() throws Exception {
        backend = BackendServer.start();
        LoginActivityTest.logIn(backend, MOBILE);
        // Storing gender 1 gives the screen a gender to show before the popup opens.
        MmkvStore.putInt("pref_gender", 1);
        ActivityController<MyAccountInfoActivity> controller = Robolectric.buildActivity(MyAccountInfoActivity.class);
        // The theme is set before setup, so the activity's layout inflates under an AppCompat
        // theme.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        MyAccountInfoActivity activity = controller.setup().get();
        TextView shown = activity.findViewById(R.id.tv_person_gender);
        String male = "男";
        assertEquals(male, shown.getText().toString());

        activity.findViewById(R.id.ll_person_gender).performClick();
        // The popup is the latest one the application has shown, and its confirm is tapped with no
        // choice made.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_popwin_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(male, shown.getText().toString());
    }
}
