package com.branefen.aicar.ui.fragment.nvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;
import com.branefen.aicar.ui.activity.live.DvrLiveNvtActivity;
import com.branefen.commonres.collection.FileItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.nvt.NvtCamera;

/** The Novatek live page's icon grid against the camera's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NvtLivePlayFragmentTest {

    private NvtCamera camera;
    private DvrLiveNvtActivity activity;
    private final List<String> sent = new CopyOnWriteArrayList<>();

    @Before
    public void open() throws Exception {
        camera = NvtCamera.start();
        camera.files.put("A:\\CARDV\\PHOTO\\2026_1215_101600_002.JPG", new byte[4]);
        camera.files.put("A:\\CARDV\\MOVIE\\2026_1215_101500_001.MP4", new byte[10]);
        camera.commands.replaceAll((cmd, command) -> (c, n, arg) -> {
            sent.add(arg == null ? String.valueOf(n) : n + "=" + arg);
            return command.answer(c, n, arg);
        });
        StartApp.host();
        activity = Robolectric.buildActivity(DvrLiveNvtActivity.class).setup().get();
        // The page starts the camera recording as it shows.
        await(() -> sent.contains("2001=1"));
    }

    @After
    public void close() {
        camera.stop();
    }

    /** Taps the icon at the position of a live page's icon grid. */
    public static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The names of the files that a device file page's grid lists. */
    public static List<String> listed(Activity activity) {
        List<String> names = new ArrayList<>();
        AdapterView<?> grid = activity.findViewById(R.id.remote_file_gridview);
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof FileItem) names.add(((FileItem) item).name);
        }
        return names;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void takingAPhotoWhileRecordingStoresItOnTheCard() throws Exception {
        Thread.sleep(1100);
        tap(activity.findViewById(R.id.gd_icon_nvt), 0);
        await(() -> camera.files.size() == 3);
        assertTrue(sent.contains("2017"));
    }

    @Test
    public void theDeviceFilesPageShowsTheCardsPhotos() throws Exception {
        tap(activity.findViewById(R.id.gd_icon_nvt), 1);
        await(() -> listed(activity).contains("2026_1215_101600_002.JPG"));
        assertFalse(listed(activity).contains("2026_1215_101500_001.MP4"));
    }

    @Test
    public void theFullscreenButtonOpensTheFullscreenLivePage() {
        activity.findViewById(R.id.iv_nvt_live_fullscreen).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NvtLiveFullscreenActivity.class.getName(), next.getComponent().getClassName());
        Activity fullscreen = Robolectric.buildActivity(NvtLiveFullscreenActivity.class, next).setup().get();
        assertTrue(fullscreen.findViewById(R.id.texture_view_nvt_live).isShown());
    }
}
