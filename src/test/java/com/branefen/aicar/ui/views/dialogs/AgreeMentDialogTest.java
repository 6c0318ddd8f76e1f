package com.branefen.aicar.ui.views.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.branefen.aicar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgreeMentDialogTest {

    @Test
    public void eachTermsLinkOpensItsOwnDocument() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> opened = new ArrayList<>();
        AgreeMentDialog dialog = new AgreeMentDialog(activity, R.style.CostAnalyzeDialog1, false, null,
                new AgreeMentDialog.OnCloseListener() {
                    @Override
                    public void onClickConfirm(Dialog d, boolean confirm) {
                    }

                    @Override
                    public void onClickLinkText(Dialog d, int type) {
                        opened.add(type);
                    }
                });
        dialog.show();

        TextView tip3 = dialog.findViewById(R.id.tip3);
        Spanned text = (Spanned) tip3.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        List<String> titles = new ArrayList<>();
        for (ClickableSpan link : links) {
            titles.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            link.onClick(tip3);
        }
        assertEquals("[《User Terms》, 《Data Rules》]", titles.toString());
        assertEquals("[0, 1]", opened.toString());
    }
}
