/*
 * Tests the travel notes' shine tab under Robolectric against a BackendServer started and logged
 * in before each test and stopped after it. Cards are posted either straight through
 * CarBabyShineManager or through ShineAddPostActivity, the way the crop screen would open it. The
 * list helper waits for the tab's ListView to reach a given row count and lays it out in full, and
 * content reads a card's caption. The counts assume 30 cards to a page plus one footer row, and
 * newest cards first.
 */
package com.branefen.aicar.ui.fragment.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.view.View.MeasureSpec.EXACTLY;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.ui.activity.main.MainActivity;
import com.branefen.aicar.ui.fragment.travels.ui.FindShineAdapter;
import com.branefen.aicar.ui.fragment.travels.ui.ShineAddPostActivity;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.http.entity.travel.CarBabyShineManager;
import com.branefen.libaccount.http.entity.travel.GetShineAddPostCallBack;
import com.branefen.libaccount.login.LoginManagerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shine tab of the travel notes, opened from the server page: none yet says so; a publish reloads, its caption as typed; cards come 30 at a time after the last one held; a like counts once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class TravelNotePhotoFragmentTest {
    /**
     * Started and logged in before each test and stopped after it, so each test begins with no
     * cards.
     */
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        backend = BackendServer.start();
        // Logs in the test user by phone number, so posts and likes are made as that user.
        Session.login(backend, "13800000020");
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Posts one 16 by 9 JPEG with theme 0 and fails the test unless the callback reports success.
     */
    private static void post(String text) throws InterruptedException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        CarBabyShineManager.getInstance().getShineAddPost(jpeg.toByteArray(), text, "0", new GetShineAddPostCallBack() {
            // The callbacks hand their outcome to Session.result, which Session.await returns: ok,
            // or failure with the code.
            @Override public void onGetShineAddPostSuccess(String imgUrl) { Session.result.set("ok"); }
            @Override public void onGetShineAddPostFailure(int code, String msg) { Session.result.set("failure:" + code); }
        }, null);
        assertEquals("ok", Session.await());
    }

    /** Posts a card from the publish screen as the crop screen opens it: the caption typed, the post tapped. */
    private static void postFromScreen(String caption) throws Exception {
        // A JPEG file is written to the cache folder, because the publish screen reads its image
        // from the path extra.
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shine.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent crop = new Intent(RuntimeEnvironment.getApplication(), ShineAddPostActivity.class)
                .putExtra("pix", 2).putExtra("path", jpeg.getPath()).putExtra("themeId", "0");
        ShineAddPostActivity screen = Robolectric.buildActivity(ShineAddPostActivity.class, crop).setup().get();
        ((EditText) screen.findViewById(R.id.shine_content)).setText(caption);
        // Submitting finishes the screen only after the post completes, so the loop runs the main
        // looper for up to 500 rounds of 10 ms until then.
        screen.findViewById(R.id.tv_submit).performClick();
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(screen.isFinishing());
    }

    /** The photo tab's list once it holds this many rows (footer included), laid out in full. */
    private static ListView list(TravelNoteActivity activity, int rows) throws InterruptedException {
        ListView list = null;
        // Polls for up to 500 rounds; if the count is never reached, the list is measured as last
        // found.
        for (int i = 0; i < 500 && (list == null || list.getCount() != rows); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            list = activity.findViewById(R.id.shine_new_ls);
            Thread.sleep(10);
        }
        // A 720 by 100000 exact size gives every row a child view, so getChildAt can reach the
        // footer.
        list.measure(EXACTLY | 720, EXACTLY | 100000);
        list.layout(0, 0, 720, 100000);
        return list;
    }

    private static String content(ListView list, int row) {
        // A fresh row view is built from the adapter, so the caption shown is checked even for
        // rows off screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.find_shine_content)).getText().toString();
    }

    @Test
    public void publishReloadsCardsComeAPageAtATimeAndALikeCountsOnce() throws Exception {
        StartApp.host();
        // Position 5 in the server grid starts the travel note activity on its shine tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((GridView) main.findViewById(R.id.gv_intelligent_server)).performItemClick(null, 5, 5);
        Intent shine = shadowOf(main).getNextStartedActivity();
        TravelNoteActivity activity = Robolectric.buildActivity(TravelNoteActivity.class, shine).setup().get();
        View noData = null;
        // Waits until the empty view shows, with the no-photo text, before any card exists.
        for (int i = 0; i < 500 && (noData == null || noData.getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            noData = activity.findViewById(R.id.nodata_rel);
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.no_photo), ((TextView) activity.findViewById(R.id.no_data_tv)).getText().toString());

        // 30 cards through the manager plus one from the screen make 31, one more than a page.
        for (int i = 1; i <= 30; i++) {
            post("card " + i);
        }
        postFromScreen("card 31");
        // 31 rows are the first page's 30 cards plus the footer; newest first, row 0 is card 31
        // and row 29 is card 2.
        ListView list = list(activity, 31);
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(31, list.getCount());
        assertEquals("card 31", content(list, 0));
        assertEquals("card 2", content(list, 29));

        // An idle scroll state asks for the next page, which holds only card 1: 32 rows with card
        // 1 at row 30.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list = list(activity, 32);
        assertEquals(32, list.getCount());
        assertEquals("card 1", content(list, 30));

        View row = list.getAdapter().getView(0, null, list);
        // A like on the first card raises its shown count to 1 at once.
        row.findViewById(R.id.find_shine_assi_lay).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.find_shine_assi_tv)).getText().toString());
        Thread.sleep(200);
        // The event reloads the tab from the first page, back to 30 cards plus the footer.
        EventBus.getDefault().post(new EmptyTravelsHolder());
        list = list(activity, 31);
        row = list.getAdapter().getView(0, null, list);
        // After the reload the count is still 1 and the like button is disabled, so the same user
        // cannot like the card again.
        assertEquals("1", ((TextView) row.findViewById(R.id.find_shine_assi_tv)).getText().toString());
        assertFalse(row.findViewById(R.id.find_shine_assi_lay).isEnabled());
    }

    /** Past the last card the load-more footer goes away. */
    @Test
    public void pastTheLastCardTheFooterGoesAway() throws Exception {
        post("card 1");
        TravelNoteActivity activity = Robolectric.buildActivity(TravelNoteActivity.class).setup().get();
        // One card and the footer make 2 rows; the footer is the second child.
        ListView list = list(activity, 2);
        assertEquals("card 1", content(list, 0));
        View footer = list.getChildAt(1);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // The next page holds no cards, so the footer goes from visible to gone.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        for (int i = 0; i < 500 && footer.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(View.GONE, footer.getVisibility());
    }
}
