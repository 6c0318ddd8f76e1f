/*
 * Shows the agreement dialog in a Robolectric Activity. It checks that the two buttons store the
 * choice under "IS_AGREE" in MmkvStore and report it, and that each terms link in tip3 reports its
 * own type. The listener appends every answer to answers, so the tests compare the order of calls
 * as one string.
 */
package com.branefen.aicar.ui.views.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.commonres.util.MmkvStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgreeMentDialogTest {

    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<>();

    private AgreeMentDialog show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AgreeMentDialog dialog = new AgreeMentDialog(activity, R.style.CostAnalyzeDialog1, false, null,
                new AgreeMentDialog.OnCloseListener() {
                    @Override
                    public void onClickConfirm(Dialog d, boolean confirm) {
                        answers.add(confirm ? "agree" : "disagree");
                    }

                    @Override
                    public void onClickLinkText(Dialog d, int type) {
                        answers.add("link" + type);
                    }
                });
        dialog.show();
        return dialog;
    }

    @Test
    public void agreeAndDisagreeAreStoredAndAnswered() {
        AgreeMentDialog dialog = show();
        dialog.findViewById(R.id.btn_agree).performClick();
        // The opposite defaults prove that a stored value exists: true is read against default
        // false, then false against default true, so false is really stored and not merely absent.
        assertTrue(MmkvStore.getBoolean("IS_AGREE", false));
        dialog.findViewById(R.id.btn_disagree).performClick();
        assertFalse(MmkvStore.getBoolean("IS_AGREE", true));
        assertEquals("[agree, disagree]", answers.toString());
    }

    @Test
    public void eachTermsLinkOpensItsOwnDocument() {
        AgreeMentDialog dialog = show();

        TextView tip3 = dialog.findViewById(R.id.tip3);
        Spanned text = (Spanned) tip3.getText();
        // Exactly two clickable spans in tip3; each one's title is the text between its start and
        // end.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        List<String> titles = new ArrayList<>();
        for (ClickableSpan link : links) {
            titles.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            // Clicking them in the order getSpans returns them must report type 0 and then type 1.
            link.onClick(tip3);
        }
        assertEquals("[《User Terms》, 《Data Rules》]", titles.toString());
        assertEquals("[link0, link1]", answers.toString());
    }
}
