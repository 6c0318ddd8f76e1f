/*
 * Makes a rotated, optionally aspect-cropped and downscaled copy of a bitmap. fitBitmap swaps the
 * sides for quarter-turn rotations, asks computeFitBounds for the largest centered box of the
 * wanted ratio, shrinks that box to the size limits and draws the source into a new bitmap through
 * one matrix.
 */
package com.branefen.aicar.ui.fragment.travels.ui.cutview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

public class BitmapUtils {
    public static class FitBounds {
        public float left;
        public float top;
        public float width;
        public float height;
    }

    /**
     * Returns null for a null source. A ratio of zero or less keeps the whole rotated image, and a
     * limit of zero or less leaves that side unbounded. The image is only shrunk, never enlarged.
     */
    public static Bitmap fitBitmap(Bitmap sourceBitmap, int fitWidth, int fitHeight, float fitAspectRatio, int rotation, Bitmap.Config config) {
        Bitmap newBitmap = null;
        if (sourceBitmap != null) {
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            // Swap width and height for quarter-turn rotations
            if (rotation % 180 != 0) {
                // Swaps without a temporary: 400x300 gives width 700, then height 400, then width
                // 300.
                width += height;
                height = width - height;
                width = width - height;
            }

            FitBounds b;
            if (fitAspectRatio > 0) {
                b = computeFitBounds(width, height, fitAspectRatio);
            } else {
                b = new FitBounds();
                b.left = b.top = 0;
                b.width = width;
                b.height = height;
            }

            float scaleTo = 1;
            // Takes the smaller ratio so both limits hold: bounds 2000x1000 with limits 1080x1920
            // give min(0.54, 1.92) = 0.54, a 1080x540 result.
            if (fitWidth > 0 && fitHeight > 0 && (fitWidth < b.width || fitHeight < b.height)) {
                scaleTo = Math.min(fitWidth / b.width, fitHeight / b.height);
            } else if (fitWidth > 0 && fitWidth < b.width) {
                scaleTo = fitWidth / b.width;
            } else if (fitHeight > 0 && fitHeight < b.height) {
                scaleTo = fitHeight / b.height;
            }

            float scaledWidth = b.width * scaleTo;
            float scaledHeight = b.height * scaleTo;

            float halfWidth = scaledWidth / 2f;
            float halfHeight = scaledHeight / 2f;
            Matrix matrix = new Matrix();
            // Puts the source's center on the output's center, so the rotate and scale pivoted
            // there keep it centered.
            matrix.postTranslate((scaledWidth - sourceBitmap.getWidth()) / 2f, (scaledHeight - sourceBitmap.getHeight()) / 2f);
            matrix.postRotate(rotation, halfWidth, halfHeight);
            matrix.postScale(scaleTo, scaleTo, halfWidth, halfHeight);

            newBitmap = Bitmap.createBitmap((int) scaledWidth, (int) scaledHeight, config);
            Canvas canvas = new Canvas(newBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(sourceBitmap, matrix, null);

        }
        return newBitmap;
    }

    /**
     * Fills the full width first and, if the height then overflows, the full height, then centers
     * the box: area 1000x800 with ratio 1 gives 800x800 at left 100, top 0.
     */
    public static FitBounds computeFitBounds(float areaWidth, float areaHeight, float aspectRatio) {
        FitBounds b = new FitBounds();
        b.width = areaWidth;
        b.height = areaWidth / aspectRatio;

        if (b.height > areaHeight) {
            b.height = areaHeight;
            b.width = areaHeight * aspectRatio;
        }

        b.left = (areaWidth - b.width) / 2f;
        b.top = (areaHeight - b.height) / 2f;

        return b;
    }
}
