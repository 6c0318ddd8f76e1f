package com.branefen.aicar.ui.activity.mstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.branefen.aicar.R;
import com.branefen.commonres.collection.FileItem;
import com.branefen.mstar.MStarCommandSetsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.dvr.MStarDvr;

@RunWith(RobolectricTestRunner.class)
public class MStarDeviceFileActivityTest {

    @Test
    public void theCameraPhotosAreShownOnTheFirstTab() throws Exception {
        MStarDvr dvr = new MStarDvr();
        dvr.start();
        dvr.addFile("Photo", "/SD/Photo/F/P1.JPG", new byte[4], "2024-05-01 09:00:00");
        dvr.addFile("Photo", "/SD/Photo/F/P2.JPG", new byte[4], "2024-05-02 09:00:00");
        dvr.addFile("Normal", "/SD/Normal/F/V1.MP4", new byte[4], "2024-05-02 09:00:00");
        ActivityController<MStarDeviceFileActivity> screen = Robolectric.buildActivity(MStarDeviceFileActivity.class);
        // The manifest names no theme yet; the screen is an AppCompat one.
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        MStarDeviceFileActivity activity = screen.setup().get();
        MStarCommandSetsTest.drain();
        shadowOf(Looper.getMainLooper()).idle();
        dvr.stop();

        GridView grid = activity.findViewById(R.id.remote_file_gridview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof FileItem) shown.add(((FileItem) item).name);
        }
        assertEquals(Arrays.asList("P2.JPG", "P1.JPG"), shown);
    }
}
