/*
 * Tests the travel-note publish form against a local BackendServer that each test starts and logs
 * into, with LoginManagerTest.NoMmkv as a shadow. The first test sends twice. With no comment, it
 * only gets a toast. With an over-long comment, the form uploads a 3,000,000-byte file, publishes
 * the note and closes, after which TravelsManager's note list must hold exactly one note whose
 * content and video bytes match. The second test covers a path to a missing file and an intent
 * with no path at all.
 */
package com.branefen.aicar.ui.activity.travel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.branefen.aicar.R;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.TravelsManager;
import com.branefen.libaccount.http.entity.travelnote.TravelNoteListItemEntity;
import com.branefen.libaccount.http.inface.travels.TravelsNoteListCallBack;
import com.branefen.libaccount.login.LoginManagerTest;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The publish form: a comment is needed and cut to 140 characters; sending uploads the video in slices and publishes the note. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class TravelVideoSubmitActivityTest {
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        backend = BackendServer.start();
        Session.login(backend, "13800000019");
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Sleeps 650 ms of real time before each tap, so two sends in a row are at least that far
     * apart. It then idles once so the tap's immediate effects, such as a toast, show up.
     */
    private static void send(TravelVideoSubmitActivity activity) throws InterruptedException {
        Thread.sleep(650);
        activity.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commentIsCheckedAndTheVideoIsUploadedAndPublished() throws Exception {
        byte[] video = new byte[3000000];
        // A Random seeded with 18 gives the same bytes every run; they are compared byte for byte
        // after publishing.
        new Random(18).nextBytes(video);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.06.01.mp4");
        Files.write(file.toPath(), video);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelVideoSubmitActivity.class)
                .putExtra("video_file_path", file.getAbsolutePath());
        TravelVideoSubmitActivity activity = Robolectric.buildActivity(TravelVideoSubmitActivity.class, intent).setup().get();

        send(activity);
        // The first send has an empty comment, and its only outcome checked is this toast.
        assertEquals(activity.getString(R.string.please_input_comment_content), ShadowToast.getTextOfLatestToast());

        EditText comment = activity.findViewById(R.id.et_input);
        // 150 'a' characters: a new char array holds 150 '\0' characters, and replace turns each
        // into 'a'.
        comment.setText(new String(new char[150]).replace('\0', 'a'));
        // The field keeps 140 of the 150, so the limit applies as the text is set, before any
        // send.
        assertEquals(140, comment.getText().length());
        send(activity);
        // Up to 500 rounds of idling with 10 ms sleeps while the upload and publish run.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());

        ArrayList<TravelNoteListItemEntity> notes = new ArrayList<>();
        TravelsManager.getInstance().getTravelNoteList(1, 10, null, true, new TravelsNoteListCallBack() {
            @Override public void onRequestTravelNoteListSuccess(ArrayList<TravelNoteListItemEntity> list) { notes.addAll(list); Session.result.set("ok"); }
            @Override public void onRequestTravelNoteListFailure(int code, String msg) { Session.result.set("failure:" + code); }
        }, null);
        assertEquals("ok", Session.await());
        assertEquals(1, notes.size());
        // The published content is the 140 characters the field kept.
        assertEquals(140, notes.get(0).getContent().length());
        // new File(URI) accepts only file: URIs, so the video URL must point to a local file. Its
        // bytes must equal the original ones in order.
        assertArrayEquals(video, Files.readAllBytes(new File(URI.create(notes.get(0).getVideoUrl())).toPath()));
        assertTrue(notes.get(0).getVideoUrl().endsWith(".mp4"));
    }

    @Test
    public void aVideoGoneMeanwhileOrNotNamedClosesTheForm() {
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelVideoSubmitActivity.class)
                .putExtra("video_file_path", gone.getAbsolutePath());
        // The path names a file that was never written, and the form is finishing right after
        // setup.
        assertTrue(Robolectric.buildActivity(TravelVideoSubmitActivity.class, intent).setup().get().isFinishing());
        Intent none = new Intent(RuntimeEnvironment.getApplication(), TravelVideoSubmitActivity.class);
        // With no path extra, the form is finishing too; destroy() runs before the check.
        assertTrue(Robolectric.buildActivity(TravelVideoSubmitActivity.class, none).setup().destroy().get().isFinishing());
    }
}
