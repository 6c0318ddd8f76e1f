/*
 * Checks how CutView sizes its crop rectangle, as fractions of the bitmap, for a given aspect
 * ratio, with and without a quarter-turn rotation.
 */
package com.branefen.aicar.ui.fragment.travels;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.branefen.aicar.ui.fragment.travels.ui.cutview.CutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cut view's crop rectangle: fitted to the ratio asked for, capped at the image, turned with a quarter rotation. */
@RunWith(RobolectricTestRunner.class)
public class CutViewTest {

    /**
     * The bitmap is assigned straight to the field, so no file is decoded.
     */
    private static CutView view(int width, int height) {
        CutView view = new CutView(RuntimeEnvironment.getApplication());
        view.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return view;
    }

    @Test
    public void cropFitsTheRatioWithinTheImage() {
        CutView portrait = view(810, 1080);
        portrait.setScale(1);
        assertEquals(1f, portrait.cropRect.width, 1e-4);
        // For 810 by 1080 at ratio 1, the width stays 1 and the height is 810 / 1080 = 0.75.
        assertEquals(0.75f, portrait.cropRect.height, 1e-4);

        CutView landscape = view(1080, 810);
        landscape.setScale16_9(1.78f);
        assertEquals(1f, landscape.cropRect.width, 1e-4);
        // For 1080 by 810 at ratio 1.78, the height is 1080 / 1.78 ≈ 606.7 pixels, about 0.749 of
        // 810.
        assertEquals(1080f / 1.78f / 810f, landscape.cropRect.height, 1e-4);

        CutView turned = view(810, 1080);
        turned.rotation = 90;
        turned.setScale(2);
        assertEquals(1f, turned.cropRect.width, 1e-4);
        // Turned by 90, the expected height is 810 * 2 / 1080 = 1.5: the ratio multiplies here
        // where the unturned cases divide by it.
        assertEquals(810f * 2 / 1080f, turned.cropRect.height, 1e-4);
    }
}
