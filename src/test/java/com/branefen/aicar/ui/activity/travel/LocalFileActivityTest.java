/*
 * Opens the phone-video picker and taps the phone-file entry. It then feeds back a content URI for
 * a video id that the media store has no row for, and expects the picker to start nothing further.
 */
package com.branefen.aicar.ui.activity.travel;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.branefen.aicar.R;
import com.branefen.aicar.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The travel note's phone-video picker, given a picked video that the phone's media store has no row for. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {

    @Test
    public void aPickedVideoTheMediaStoreDoesNotListLeavesThePickerOpen() throws Exception {
        StartApp.host();
        LocalFileActivity picker = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        picker.findViewById(R.id.tv_phone_file).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Clears what the tap started, so the check at the end sees only what the result leads to.
        shadowOf(picker).clearNextStartedActivities();
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the picker started no activity after receiving the result.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }
}
