/*
 * Drives SplashActivity through two launch paths, with MmkvStore flags deciding the route. On a
 * first start the introduction pager is moved to its fourth page to reveal the enter button, and
 * the agreement dialog is confirmed. IS_AGREE then becomes true, and the splash finishes after
 * starting MainActivity, whose five tab buttons must all be shown. For a returning user, with
 * IS_SHOW_INTRODUCE already set, the dialog is shown and nothing is started until IS_AGREE is
 * stored; after that, a second splash goes straight to MainActivity and finishes. The looper is
 * paused, so queued work runs only on the idle calls.
 */
package com.branefen.aicar.ui.activity.main;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.util.MmkvStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SplashActivityTest {

    @Test
    public void firstStartGoesThroughTheIntroductionAndTheAgreementToTheMainTabs() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            StartApp.host();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            View enter = splash.findViewById(R.id.splash_introduce_btn_goto_main);
            ((ViewPager) splash.findViewById(R.id.splash_introduce_viewpager)).setCurrentItem(3);
            // setCurrentItem(3) selects the fourth, zero-based page; the paused looper has to be
            // idled before the enter button's visibility reflects that page.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, enter.getVisibility());

            enter.performClick();
            // Clicking enter alone must not record agreement; the flag stays false until the
            // dialog's agree button is clicked.
            assertFalse(MmkvStore.getBoolean("IS_AGREE", false));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
            // One second of looper time is run before the flag, the finish and the started
            // activity are checked, so the work posted after agreeing has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(MmkvStore.getBoolean("IS_AGREE", false));
            assertTrue(splash.isFinishing());

            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int tab : new int[]{R.id.btn_main_intelligent, R.id.btn_main_scene, R.id.btn_main_server, R.id.btn_main_shop, R.id.btn_main_my}) {
                assertTrue(main.findViewById(tab).isShown());
            }
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aReturningUserIsAskedToAgreeUntilAgreedAndThenGoesStraightToTheMainPage() {
        StartApp.host();
        MmkvStore.putBoolean("IS_SHOW_INTRODUCE", true);
        SplashActivity unagreed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A null next activity means the splash waits on the dialog rather than moving on.
        assertNull(shadowOf(unagreed).getNextStartedActivity());

        MmkvStore.putBoolean("IS_AGREE", true);
        // A second SplashActivity is built after the flag is stored, so the flag is read during
        // its setup, as on a relaunch.
        SplashActivity agreed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(agreed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(agreed.isFinishing());
    }
}
