/*
 * Drives UploadDialog against a local NvtCamera: show takes a firmware file path and a result
 * callback, and each test polls the main looper until that callback has fired. The first test
 * checks that the file's bytes reach the camera's firmware field and the result is true. The
 * second makes one camera command at a time reply with a failure status and expects false, with
 * the confirm view left visible.
 */
package com.branefen.aicar.link.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.branefen.aicar.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.nvt.NvtCamera;

/** The firmware upload: the dialog prepares the camera, sends the file and waits for the camera's upgrade. */
@RunWith(RobolectricTestRunner.class)
public class UploadDialogTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void theFirmwareReachesTheCameraAndTheUpgradeCompletes() throws Exception {
        NvtCamera camera = NvtCamera.start();
        try {
            File firmware = dir.newFile("FW96658A.bin");
            Files.write(firmware.toPath(), "firmware image".getBytes(StandardCharsets.UTF_8));
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
            List<Boolean> results = new ArrayList<>();
            // The callback is results::add, so each report appends one Boolean. The loop below
            // waits up to about 4 seconds (200 rounds of 20 ms) for the first one.
            new UploadDialog(activity, R.style.Theme_AppCompat_Light_Dialog_Alert).show(firmware.getPath(), results::add);
            for (int i = 0; i < 200 && results.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Comparing with List.of(true) also asserts that exactly one report had arrived when
            // the loop ended.
            assertEquals(List.of(true), results);
            // ISO_8859_1 maps each byte to exactly one char, so this comparison checks the
            // received bytes one to one against the written text.
            assertEquals("firmware image", new String(camera.firmware, StandardCharsets.ISO_8859_1));
        } finally {
            camera.stop();
        }
    }

    /** A camera that does not get ready for the upload, or whose upgrade fails, ends the dialog with a failure the user can close. */
    @Test
    public void aCameraThatFailsTheUpgradeEndsTheDialogWithAFailure() throws Exception {
        NvtCamera camera = NvtCamera.start();
        try {
            File firmware = dir.newFile("FW96658A.bin");
            Files.write(firmware.toPath(), "firmware image".getBytes(StandardCharsets.UTF_8));
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
            // Whatever the command and argument, this handler answers with a Status of -1.
            NvtCamera.Command fails = (c, cmd, arg) -> "<Status>-1</Status>\n";
            // Each command number fails in its own dialog run, so either one failing on its own
            // must end the dialog with false.
            for (int failing : new int[]{5003, 5002}) {
                // put returns the handler it replaced. Restoring it after the round keeps only one
                // command failing at a time, so in the second round the first command works again.
                NvtCamera.Command kept = camera.commands.put(failing, fails);
                List<Boolean> results = new ArrayList<>();
                UploadDialog dialog = new UploadDialog(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.show(firmware.getPath(), results::add);
                for (int i = 0; i < 200 && results.isEmpty(); i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertEquals(List.of(false), results);
                // The confirm view must be visible after the failure so the user has a way to
                // close the dialog.
                assertEquals(View.VISIBLE, dialog.findViewById(R.id.viewActionConfirm).getVisibility());
                // Dismissing before the next round means that round's findViewById and result come
                // from a fresh dialog.
                dialog.dismiss();
                camera.commands.put(failing, kept);
            }
        } finally {
            camera.stop();
        }
    }
}
