/*
 * Opens MainActivity against a local BackendServer with a paused main looper and checks the bottom
 * tabs, the scene tab's WebView and the first-start storage prompt. The WebView tests call its
 * clients' shouldOverrideUrlLoading and onGeolocationPermissionsShowPrompt directly. They read the
 * outcome from the WebView's URL, the recorded callback or the next started intent. Each test
 * starts its own server and stops it in finally, so the server is stopped even when an assertion
 * fails.
 */
package com.branefen.aicar.ui.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.fragment.server.IntHolder;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.util.MmkvStore;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainFragmentTest {

    /**
     * A tab's button shows its page alone and marks the button (the scene page loads, and its back row asks the
     * page to go back); a page can switch tabs by event too.
     */
    @Test
    public void aTabShowsItsPageAloneAndMarksItsButton() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            StartApp.host();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs the start-up work posted to the paused looper before any button is tapped.
            shadowOf(Looper.getMainLooper()).idle();
            Button intelligent = main.findViewById(R.id.btn_main_intelligent);
            Button scene = main.findViewById(R.id.btn_main_scene);
            // The theme colour marks the selected tab's text, and the unselected tab's text must
            // differ from it.
            int theme = main.getColor(R.color.public_color_theme);
            View page = main.findViewById(R.id.gl_web_view_scene);

            scene.performClick();
            // Moving the clock a second forward lets work posted with a delay after the tap run
            // before the page is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(page.isShown());
            assertFalse(main.findViewById(R.id.rl_my_login_state).isShown());
            assertEquals(theme, scene.getCurrentTextColor());
            assertNotEquals(theme, intelligent.getCurrentTextColor());
            WebView web = page.findViewById(R.id.web_view);
            assertTrue(web.getUrl().contains("/ddh-car-life-scene/#/?source=android&sessionId="));
            page.findViewById(R.id.ll_return_view).performClick();
            // The back row hands going back to the page: it loads a javascript: URL that calls
            // GLSX.AppCallJs.back, so that call becomes the WebView's last URL.
            assertEquals("javascript:GLSX.AppCallJs.back()", web.getUrl());

            // An IntHolder posted on the default EventBus switches tabs. Value 4 selects the tab
            // holding rl_my_login_state, which hides the scene page and unmarks its button.
            EventBus.getDefault().post(new IntHolder(4));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.findViewById(R.id.rl_my_login_state).isShown());
            assertFalse(page.isShown());
            assertNotEquals(theme, scene.getCurrentTextColor());
        } finally {
            backend.stop();
        }
    }

    /** The app's main page, started, with the scene tab's button tapped and its page loaded. */
    private static MainActivity scenePageShown() {
        // Setup shared by the two WebView tests. The caller starts and stops the backend around
        // it.
        StartApp.host();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_main_scene).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** On the scene page a link to the page's own site opens in the page; one to another site goes to the browser. */
    @Test
    public void aLinkOnTheScenePageToAnotherSiteOpensInTheBrowser() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            MainActivity main = scenePageShown();
            WebView web = main.findViewById(R.id.gl_web_view_scene).findViewById(R.id.web_view);
            // Replaces everything from the scene path onward with another path while keeping
            // scheme, host and port, so the link stays on the page's own site.
            String sameSite = web.getUrl().replaceFirst("/ddh-car-life-scene/.*", "/goodsDetail?id=1");
            // Called as the WebView would call it for a tapped link. Afterwards the same-site link
            // is the WebView's current URL.
            web.getWebViewClient().shouldOverrideUrlLoading(web, sameSite);
            assertEquals(sameSite, web.getUrl());

            web.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/");
            // The other site's link leaves the WebView on the same-site page and starts an
            // ACTION_VIEW intent for it instead.
            assertEquals(sameSite, web.getUrl());
            Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://example.com/", browser.getDataString());
        } finally {
            backend.stop();
        }
    }

    /** The scene page's own site gets the phone's location when it asks; another site does not. */
    @Test
    public void onlyTheScenePagesOwnSiteGetsTheLocation() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            MainActivity main = scenePageShown();
            WebView web = main.findViewById(R.id.gl_web_view_scene).findViewById(R.id.web_view);
            Map<String, Boolean> allowed = new HashMap<>();
            // Cutting off the scene path leaves only the page's origin, which is the form a
            // geolocation prompt names.
            String ownSite = web.getUrl().replaceFirst("/ddh-car-life-scene/.*", "");
            // Each prompt's callback stores whether its origin was allowed. If a prompt never
            // answered, get would return null and unboxing it in the assertion would throw.
            web.getWebChromeClient().onGeolocationPermissionsShowPrompt(ownSite, (origin, allow, retain) -> allowed.put(origin, allow));
            web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> allowed.put(origin, allow));
            assertTrue(allowed.get(ownSite));
            assertFalse(allowed.get("https://example.com"));
        } finally {
            backend.stop();
        }
    }

    /** The first main page explains and asks for storage; once answered it asks no more. */
    @Test
    public void theFirstMainPageAsksForStorageOnce() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            StartApp.host();
            // held already, so the permission library asks Android nothing (its bridge service binds to nothing here)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Robolectric.buildActivity(MainActivity.class).setup();
            Dialog ask = ShadowDialog.getLatestDialog();
            // Confirming records the answer under is_permissions_agreed in MMKV, and that flag
            // stays set for the second main page below.
            ask.findViewById(R.id.dialog_btn_confirm).performClick();
            assertFalse(ask.isShowing());
            assertTrue(MmkvStore.getBoolean("is_permissions_agreed", false));

            // Forgets earlier dialogs, so getLatestDialog stays null unless the second main page
            // shows a new one.
            ShadowDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            backend.stop();
        }
    }
}
