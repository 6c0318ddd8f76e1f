/*
 * Tests the travel note activity's pick flows under Robolectric. A video is picked through a
 * dialog's album option and a photo through an on-screen choice's gallery option. The Album
 * provider, registered under the authority album, answers the activity's media store query with
 * whatever path a test puts in its static field. Each test then feeds the activity a result and
 * checks which screen it starts, if any: trimming for a video, cropping for a photo. The last test
 * recreates the activity to check the fragment count.
 */
package com.branefen.aicar.ui.fragment.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.travel.VideoTailorToolActivity;
import com.branefen.aicar.ui.fragment.travels.ui.cutview.CutViewActivity;
import com.branefen.libaccount.login.LoginManagerTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing starts from a pick: an album video goes to trimming as folder and name (other formats and empty files refused), a gallery photo to cropping. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class TravelNoteFragmentTest {

    /** The album: answers the path of the one file picked. */
    public static class Album extends ContentProvider {
        /**
         * Shared across tests and set just before each result is delivered, because the activity
         * queries the provider only when the result arrives.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI and selection and returns one row holding only the path, so a query that
         * asks for more than one column fails in addRow.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        /**
         * The remaining provider calls are never exercised and answer nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Picks this file in the album (the media store answers its path, none for null) and returns the screen started next, if any. */
    private static Intent pick(TravelNoteActivity activity, File file) {
        // The video button opens a dialog whose album option starts the media store picker for a
        // result.
        activity.findViewById(R.id.iv_travel_note_video).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_option_album).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The same start is also recorded in the plain started list and is discarded here, so the
        // call at the end returns only what the result handler starts.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, request.getData());
        Album.path = file == null ? null : file.getAbsolutePath();
        // The authority album matches the one the tests register, so the activity's query reaches
        // Album.
        Uri picked = Uri.parse("content://album/video/1");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        // Runs work the result handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the activity started nothing, as for a refused file or a missing path.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pickedVideoGoesToTrimmingUnlessOfAnotherFormatOrEmpty() throws Exception {
        // Registered before the activity is built, under the authority used in every content URI
        // here.
        Robolectric.setupContentProvider(Album.class, "album");
        TravelNoteActivity activity = Robolectric.buildActivity(TravelNoteActivity.class).setup().get();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File video = new File(dir, "trip.mp4");
        // 1024 zero bytes make a non-empty file; the content itself is never read.
        Files.write(video.toPath(), new byte[1024]);

        Intent trim = pick(activity, video);
        assertEquals(VideoTailorToolActivity.class.getName(), trim.getComponent().getClassName());
        // The folder comes with a trailing slash and the name separately, from the one absolute
        // path.
        assertEquals(dir.getAbsolutePath() + "/", trim.getStringExtra("filepath"));
        assertEquals("trip.mp4", trim.getStringExtra("filename"));

        File other = new File(dir, "trip.avi");
        Files.write(other.toPath(), new byte[1024]);
        // An .avi file of the same size is refused and only a toast is shown.
        assertNull(pick(activity, other));
        assertEquals("格式不支持", ShadowToast.getTextOfLatestToast());

        // The same .mp4, now emptied, is refused with the size-limit toast.
        Files.write(video.toPath(), new byte[0]);
        assertNull(pick(activity, video));
        assertEquals("文件大小超过限制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedVideoTheAlbumHasNoPathForOpensNothing() {
        Robolectric.setupContentProvider(Album.class, "album");
        TravelNoteActivity activity = Robolectric.buildActivity(TravelNoteActivity.class).setup().get();
        // With no path in the album's answer, nothing is started.
        assertNull(pick(activity, null));
    }

    @Test
    public void galleryPhotoGoesToCroppingUnlessItHasNoPathAndBackFirstClosesTheChoice() {
        // Granted first, so the gallery option goes straight to the picker in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Album.class, "album");
        TravelNoteActivity activity = Robolectric.buildActivity(TravelNoteActivity.class).setup().get();
        // The choice views are looked up through the window's decor view, where the photo choice
        // is shown.
        View decor = activity.getWindow().getDecorView();
        activity.findViewById(R.id.iv_travel_note_photo).performClick();
        View choice = decor.findViewById(R.id.view_bg);
        assertTrue(choice.isShown());
        // The first back only hides the choice; the activity must not finish.
        activity.onBackPressed();
        assertFalse(choice.isShown());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.iv_travel_note_photo).performClick();
        decor.findViewById(R.id.from_gallery).performClick();
        // Picking gallery hides the choice once posted work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(choice.isShown());
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
        // This path comes back unchanged in the crop intent's url extra.
        Album.path = "/sdcard/DCIM/lake.jpg";
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/images/1")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutViewActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/lake.jpg", crop.getStringExtra("url"));

        // a photo the gallery has no path for opens nothing
        activity.findViewById(R.id.iv_travel_note_photo).performClick();
        decor.findViewById(R.id.from_gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cleared so a leftover start cannot be mistaken for one caused by the second result.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Album.path = null;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/images/2")));
        // A gallery answer with no path starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Turned (the activity recreated), the travel notes show once: the restored page, no second one over it. */
    @Test
    public void aTurnedScreenShowsTheTravelNotesOnce() {
        ActivityController<TravelNoteActivity> controller = Robolectric.buildActivity(TravelNoteActivity.class).setup();
        // Recreating destroys and rebuilds the activity, with the fragment manager restoring saved
        // fragments.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int pages = 0;
        // Only TravelNoteFragment instances are counted, so other fragments on the page do not
        // matter.
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof TravelNoteFragment) pages++;
        }
        assertEquals(1, pages);
    }
}
