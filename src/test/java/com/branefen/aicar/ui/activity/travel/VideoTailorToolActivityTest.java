/*
 * Feeds VideoTailorToolActivity a 95.7 s video made up through ShadowMediaMetadataRetriever: a
 * duration, a 64 by 36 size, and blank frames keyed by time. It then checks the frame strip and
 * the start and end labels. Frames arrive over later main-looper turns, so the test idles until 33
 * are in. It then measures, lays out, scrolls and lays out the RecyclerView again before reading
 * the labels. A second test gives no file name and expects the tool to close with a toast.
 */
package com.branefen.aicar.ui.activity.travel;

import static android.view.View.MeasureSpec.EXACTLY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branefen.aicar.R;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.login.LoginManagerTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The tailor tool (closed for a pick without a file name) samples a frame every 1/0.34 s of a long video and keeps a clip of at most 30 s from the frame scrolled to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class VideoTailorToolActivityTest {

    @Test
    public void framesAreSampledAndTheClipEndsAtThirtySecondsOrTheVideosEnd() throws Exception {
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String path = new File(dir, "drive.06.01.mp4").getAbsolutePath();
        DataSource source = DataSource.toDataSource(path);
        // 95,700 ms is 95.7 s, shown as 01:35 in minutes and seconds.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "95700");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        // Frame times are in microseconds, one every 2,941,176 µs (1/0.34 s). The last time below
        // the 95,700,000 µs end is 32 × 2,941,176 = 94,117,632, giving 33 frames.
        for (long t = 0; t < 95700000L; t += 2941176) {
            ShadowMediaMetadataRetriever.addFrame(source, t, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTailorToolActivity.class)
                .putExtra("filepath", dir.getAbsolutePath() + "/").putExtra("filename", "drive.06.01.mp4");
        VideoTailorToolActivity activity = Robolectric.buildActivity(VideoTailorToolActivity.class, intent).setup().get();
        RecyclerView frames = activity.findViewById(R.id.rv_frame);
        TextView start = activity.findViewById(R.id.tv_tailor_start_time);
        TextView end = activity.findViewById(R.id.tv_tailor_end_time);
        // Before any scroll, the clip runs from 0 to the 30 s cap.
        assertEquals("00:00 00:30", start.getText() + " " + end.getText());

        // Up to 500 rounds of idle plus 10 ms sleep while the sampled frames reach the adapter.
        for (int i = 0; i < 500 && frames.getAdapter().getItemCount() < 33; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(33, frames.getAdapter().getItemCount());
        // EXACTLY | size builds an exact MeasureSpec: the mode bits OR'd with the pixel size.
        frames.measure(EXACTLY | 48, EXACTLY | 64);
        frames.layout(0, 0, 48, 64);
        frames.scrollToPosition(23);
        // A second measure and layout applies the pending scroll before the looper runs the label
        // update.
        frames.measure(EXACTLY | 48, EXACTLY | 64);
        frames.layout(0, 0, 48, 64);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 23 starts at 23 × 2.941176 s ≈ 67.6 s, shown as 01:07. Adding 30 s gives 97.6
        // s, past the 95.7 s end, so the end label shows 01:35.
        assertEquals("01:07 01:35", start.getText() + " " + end.getText());
    }

    @Test
    public void aPickWithoutAFileNameClosesTheTool() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTailorToolActivity.class)
                .putExtra("filepath", RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath() + "/");
        // The activity is already finishing after create() alone; destroy() runs before the check.
        assertTrue(Robolectric.buildActivity(VideoTailorToolActivity.class, intent).create().destroy().get().isFinishing());
        assertEquals("本地文件异常,请重试 !", ShadowToast.getTextOfLatestToast());
    }
}
