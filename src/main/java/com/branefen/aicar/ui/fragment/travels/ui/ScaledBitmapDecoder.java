/*
 * Decodes an image file into an ARGB_8888 bitmap in two passes. The first pass reads only the
 * image's dimensions to choose a sample size of 1 or 2, and the second decodes the pixels from a
 * file stream at that size.
 */
package com.branefen.aicar.ui.fragment.travels.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScaledBitmapDecoder {

    public static int imageCount = 0;
    public static boolean loadEnabled = true;
    public static List<Bitmap> bitmapCache = new ArrayList<Bitmap>();
    public static List<String> pathCache = new ArrayList<String>();

    public static Bitmap decodeSampledBitmap(String path) {
        Bitmap bitmap = null;
        int inSampleSize;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 通过这个标志，让解码只返回图片的边界信息
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // The arithmetic is all integer before it is widened to double. For example, 1920x1080
        // gives 2073600/8/1024 = 253, so the image is kept at full size, while 4000x3000 gives
        // 1464 and is halved.
        double panoSize = outWidth*outHeight/8/1024;
        System.out.println("        图片大小：KB           "+panoSize);

        // A sample size of 2 halves each dimension, so the bitmap holds about a quarter of the
        // pixels.
        if (panoSize < 600){
            inSampleSize = 1;
        }else{
            inSampleSize = 2;
        }
        options.inSampleSize = inSampleSize;

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        FileInputStream isBm = null;
        try {
            isBm = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing or unreadable file returns null instead of throwing, so callers must check for
        // null.
        if (isBm == null) {
            return null;
        }
        System.out.println(" -------------原图大小---------------||   " + isBm.toString().length());
        // The stream is closed in finally even if decoding throws; decodeStream returns null when
        // the data can't be decoded.
        try {
            bitmap = BitmapFactory.decodeStream(isBm, null, options);
        } finally {
            try {
                isBm.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


}
