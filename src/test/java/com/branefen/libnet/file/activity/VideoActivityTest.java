/*
 * Opens VideoActivity on an MP4 URI and checks that an upward drag across its video view raises
 * the music stream volume.
 */
package com.branefen.libnet.file.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.branefen.libnet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player that a camera's video opens in (SocketFileListView.openFile). */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void anUpwardSwipeOnTheRightOfTheVideoRaisesTheVolume() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, VideoActivity.class)
                .setDataAndType(Uri.parse("http://127.0.0.1:8080/20261215101610.MP4"), "video/mp4");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The music stream's volume before the gesture is the baseline for the final comparison.
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        View video = activity.findViewById(R.id.video_textureview);
        // The drag starts at (300, 500), moves up in 10-pixel steps from 470 to 300, eighteen
        // moves in all, and ends at 300, a rise of 200 pixels with x fixed.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0));
        for (int y = 470; y >= 300; y -= 10) {
            video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 300, 0));
        // Any increase passes; the size of the step is not checked.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > before);
    }
}
