/*
 * Checks that each PushDialog button closes the dialog and answers through its
 * PushUpdateClickCallback: ok for the confirm buttons, cancel for cancel and close.
 */
package com.branefen.aicar.ui.views.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.branefen.aicar.R;
import com.branefen.aicar.glpush.PushUpdateClickCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushDialogTest {

    private final List<String> answers = new ArrayList<>();

    /**
     * Creates a new dialog on every call; setVisibility(true) selects the single-button form, and
     * the window focus change is sent by hand after show.
     */
    private PushDialog show(boolean singleButton) {
        PushDialog dialog = PushDialog.createDialog();
        if (singleButton) {
            dialog.setVisibility(true);
        }
        dialog.setBack(new PushUpdateClickCallback() {
            @Override
            public void ok() {
                answers.add("ok");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        });
        dialog.show();
        dialog.onWindowFocusChanged(true);
        return dialog;
    }

    @Test
    public void confirmButtonsAnswerOkAndCancelOrCloseAnswerCancel() {
        // Init with an activity comes before any createDialog call.
        PushDialog.init(Robolectric.buildActivity(Activity.class).setup().get());
        // The id order yields ok, cancel, cancel, and the single-button tap below adds the final
        // ok.
        int[] buttons = {R.id.id_ok, R.id.id_concle, R.id.iv_push_close};
        for (int id : buttons) {
            PushDialog dialog = show(false);
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        show(true).findViewById(R.id.layout_ok).performClick();
        assertEquals("[ok, cancel, cancel, ok]", answers.toString());
    }
}
