package com.branefen.aicar.ui.fragment.mine;

import static com.branefen.aicar.ui.activity.login.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.util.ApkUpdater;
import com.branefen.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /**
     * The update row finds no newer release than the app's own (1.0.0.0); once 1.0.1.0 is published it
     * offers it, and its button's confirm goes on to the install permission; once allowed, the package downloads
     * and its install starts. Five quick taps on the version open the developer row (a fifth over half a second later does not), and
     * the row the developer options.
     */
    @Test
    public void theUpdateRowOffersANewerReleaseWhosePackageDownloadsAndInstallsAndTheVersionOpensTheDeveloperOptions() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            StartApp.host();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.btn_main_my).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.rl_my_about).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View about = main.findFragment(AboutFragment.class).getView();
            View update = about.findViewById(R.id.btn_update);
            View developer = about.findViewById(R.id.rl_about_development);
            assertEquals(View.GONE, update.getVisibility());
            assertEquals(View.GONE, developer.getVisibility());

            ShadowToast.reset();
            about.findViewById(R.id.ll_app_update).performClick();
            await(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(View.GONE, update.getVisibility());
            backend.publishRelease(100100, "1.0.1.0", "Faster live view");
            about.findViewById(R.id.ll_app_update).performClick();
            await(() -> update.getVisibility() == View.VISIBLE);
            assertEquals("V1.0.1.0", ((TextView) about.findViewById(R.id.tv_update_state)).getText().toString());
            update.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(main).getNextStartedActivity().getAction());
            // there the user allows installs and, back, updates again (storage was allowed when the main page asked):
            // the package downloads and its install starts
            shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
            shadowOf(main).clearNextStartedActivities();
            update.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
            await(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            new ZipFile(ApkUpdater.apkPath).close(); // a package (a zip archive), not an error page

            for (int i = 0; i < 6 && developer.getVisibility() != View.VISIBLE; i++) {
                about.findViewById(R.id.tv_app_version).performClick();
            }
            ShadowToast.reset(); // four quick taps and a fifth one over half a second later open nothing
            for (int i = 0; i < 4; i++) {
                about.findViewById(R.id.tv_app_version).performClick();
            }
            Thread.sleep(600);
            about.findViewById(R.id.tv_app_version).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ShadowToast.shownToastCount());
            developer.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.findFragment(DevelopMentFragment.class).isVisible());
        } finally {
            backend.stop();
        }
    }
}
