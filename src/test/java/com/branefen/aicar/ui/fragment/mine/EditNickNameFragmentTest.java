/*
 * Checks the nickname editor that opens from the account info screen. A logged-in account with a
 * stored nickname opens the editor, each refused entry shows its own toast, and an accepted entry
 * appears both on the screen and in the store. Set-up logs in against a local backend and seeds
 * the stored nickname. Tear-down clears the login and stops the backend, so each test starts
 * logged out with a fresh server.
 */
package com.branefen.aicar.ui.fragment.mine;

import static com.branefen.aicar.ui.activity.login.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.account.MyAccountInfoActivity;
import com.branefen.aicar.ui.activity.login.LoginActivityTest;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditNickNameFragmentTest {

    private static final String MOBILE = "13800000001";
    /**
     * Started in logIn and stopped in logOut, so the backend runs for exactly one test.
     */
    private BackendServer backend;

    @Before
    public void logIn() throws Exception {
        backend = BackendServer.start();
        LoginActivityTest.logIn(backend, MOBILE);
        // Seeding the stored nickname makes the account screen show "Driver" and gives the fifth
        // refused entry a name to match once trimmed.
        MmkvStore.putString("pref_nickname", "Driver");
    }

    @After
    public void logOut() {
        LoginManager.getInstance().clearLoginStatus();
        backend.stop();
    }

    /** The text of the last toast: ToastHelper's toasts carry it in a view of their own. */
    private static String latestToast() {
        TextView text = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        return text.getText().toString();
    }

    @Test
    public void aNicknameOfTwoToTwelveCharactersWithoutSpacesIsSaved() throws Exception {
        ActivityController<MyAccountInfoActivity> controller = Robolectric.buildActivity(MyAccountInfoActivity.class);
        // The theme is set before setup runs the activity's creation, so its layout inflates under
        // an AppCompat theme.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        MyAccountInfoActivity activity = controller.setup().get();
        TextView shown = activity.findViewById(R.id.tv_person_nickname);
        assertEquals("Driver", shown.getText().toString());

        activity.findViewById(R.id.ll_person_nickname).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditNickNameFragment page = activity.findFragment(EditNickNameFragment.class);
        EditText name = page.getView().findViewById(R.id.et_nickname);
        // Refusals pair with the names below by index: blank after trimming is empty, one trimmed
        // character and thirteen characters fall outside the length bounds, an inner space is a
        // bad character, and the current name with spaces around it is the same name.
        int[] refusals = {R.string.public_account_edit_nickname_empty, R.string.public_account_edit_nickname_length_invalid,
                R.string.public_account_edit_nickname_length_invalid, R.string.public_account_edit_nickname_char_invalid,
                R.string.public_account_edit_nickname_the_same};
        String[] names = {"   ", " a ", "abcdefghijklm", "ab cd", " Driver "};
        for (int i = 0; i < names.length; i++) {
            name.setText(names[i]);
            page.getView().findViewById(R.id.tv_save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The entry itself is the assertion message, so a failure names the input that drew
            // the wrong toast.
            assertEquals(names[i], activity.getString(refusals[i]), latestToast());
        }

        // Surrounding spaces are trimmed before saving, so both the screen and the store end up
        // with the bare name.
        name.setText(" RoadKing ");
        page.getView().findViewById(R.id.tv_save).performClick();
        await(() -> "RoadKing".equals(shown.getText().toString()));
        assertEquals("RoadKing", MmkvStore.getString("pref_nickname", ""));
    }
}
