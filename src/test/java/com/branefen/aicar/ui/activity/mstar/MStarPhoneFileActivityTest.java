/*
 * Checks MStarPhoneFileActivity against files created in AppDirectories folders. One test creates
 * a photo in captureDir, waits for the grid to show it, taps it, and expects PhotoBrowActivity to
 * display the time carried in the file's name. The other creates a photo in captureDir and a video
 * in baseDir, then taps the video tab and the photo tab without a pause. It expects the video tab
 * to stay checked with the video listed. Both give the activity an AppCompat theme before setup.
 */
package com.branefen.aicar.ui.activity.mstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.ui.activity.brow.PhotoBrowActivity;
import com.branefen.commonres.collection.FileItem;
import com.branefen.libnet.file.worker.AppDirectories;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A photo saved on the phone opens from the phone's file list in the photo browser, with the time it was taken. */
@RunWith(RobolectricTestRunner.class)
public class MStarPhoneFileActivityTest {

    @Test
    public void aPhonePhotoOpensWithItsTime() throws Exception {
        StartApp.host();
        new File(AppDirectories.captureDir).mkdirs();
        new File(AppDirectories.captureDir, "2024_0501_083000_001.JPG").createNewFile();
        ActivityController<MStarPhoneFileActivity> screen = Robolectric.buildActivity(MStarPhoneFileActivity.class);
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        MStarPhoneFileActivity activity = screen.setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        int photo = -1;
        // The loop idles the looper and sleeps 10 ms, up to 500 rounds or about 5 s, until a
        // FileItem appears; photo stays -1 if none does.
        for (int i = 0; i < 500 && photo < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (int p = 0; p < grid.getAdapter().getCount(); p++) {
                if (grid.getAdapter().getItem(p) instanceof FileItem) photo = p;
            }
        }
        // Clicking the FileItem's position is what starts the browser; its intent is read back
        // from the activity's shadow.
        grid.performItemClick(null, photo, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        PhotoBrowActivity browser = Robolectric.buildActivity(PhotoBrowActivity.class, open).setup().get();
        assertEquals("2024-05-01 08:30:00", ((TextView) browser.findViewById(R.id.tv_image_time)).getText().toString());
    }

    /** A tab tapped right after another (inside the app's fast-tap window): the tab checked is the one whose files show. */
    @Test
    public void aTabTappedRightAfterAnotherIsCheckedOnlyWithItsFiles() throws Exception {
        StartApp.host();
        new File(AppDirectories.captureDir).mkdirs();
        new File(AppDirectories.baseDir).mkdirs();
        new File(AppDirectories.captureDir, "2024_0501_083000_001.JPG").createNewFile();
        new File(AppDirectories.baseDir, "2024_0501_090000_002.MP4").createNewFile();
        ActivityController<MStarPhoneFileActivity> screen = Robolectric.buildActivity(MStarPhoneFileActivity.class);
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        MStarPhoneFileActivity activity = screen.setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        shown(grid, "2024_0501_083000_001.JPG");
        // Waiting 650 ms moves past the fast-tap window after start-up, so the video tap counts;
        // the photo tap follows at once and lands inside the window.
        Thread.sleep(650);
        activity.findViewById(R.id.phone_file_capture_video).performClick();
        activity.findViewById(R.id.phone_file_capture_img).performClick();
        shown(grid, "2024_0501_090000_002.MP4");
        // The photo tap is expected to be ignored, so the video tab stays checked with the video
        // listed.
        assertEquals(R.id.phone_file_capture_video, ((RadioGroup) activity.findViewById(R.id.phone_file_fragmen_tab)).getCheckedRadioButtonId());
    }

    /** Runs the main looper until the grid shows the named file (at most 5 s). */
    private static void shown(GridView grid, String name) throws InterruptedException {
        List<String> names = new ArrayList<>();
        // Each round rebuilds the name list from the adapter's FileItems, so a file that appears
        // and then leaves is not counted; the assertion message prints the last names seen.
        for (int i = 0; i < 500 && !names.contains(name); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            names.clear();
            for (int p = 0; p < grid.getAdapter().getCount(); p++) {
                if (grid.getAdapter().getItem(p) instanceof FileItem) names.add(((FileItem) grid.getAdapter().getItem(p)).name);
            }
        }
        assertTrue(names.toString(), names.contains(name));
    }
}
