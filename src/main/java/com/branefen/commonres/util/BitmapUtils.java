/*
 * Decodes images from a local file path or a URL at a reduced size, so large images fit a
 * requested box without decoding every pixel. Each load first reads only the image bounds, then
 * passes them with the target width and width times height to calculateInSampleSize. It then
 * decodes again with that sample size, and failures end in a null Bitmap.
 */
package com.branefen.commonres.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.LogUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

    // 1x1 的空白图片
    public static Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

    private final static String TAG = BitmapUtils.class.getSimpleName();

    /**
     * 加载图片. 如果 path 以非"/"开头，会当作网络地址处理
     */
    public static Bitmap loadBitmap(int destWidth, int destHeight, String path) {
        Bitmap result = null;

        // Any path not starting with "/" is treated as a URL, so a relative file path would be
        // opened as a URL too.
        if (path != null && !path.startsWith("/")) {
            result = loadBitmapFromUrl(destWidth, destHeight, path);
            return result;
        }

        try {

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true; // 为true时，并没有真正加载图片，而是获得其宽高
            // Failure to read the header leaves outWidth or outHeight at -1, which stops the
            // method with null before any pixel memory is used.
            BitmapFactory.decodeFile(path, opt);
            // opt返回宽高
            if (opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1) {
                return null; // 图片信息读取失败，后续不需要继续
            }
            // 设置图片采样率
            opt.inSampleSize = calculateInSampleSize(opt, destWidth,
                    (destWidth == -1 || destHeight == -1) ? -1 : destWidth * destHeight);
            // 设 false 表示按上面的缩放比例处理图片
            opt.inJustDecodeBounds = false;
            opt.inDither = false;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // An OutOfMemoryError during this full decode is logged, and result stays null.
            result = BitmapFactory.decodeFile(path, opt);
        }catch (OutOfMemoryError e) {
            LogUtils.e(new Object[]{TAG, "Got oom exception ", e});

        }

        return result;
    }

    public static Bitmap loadBitmapFromUrl(int destWidth, int destHeight, String path) {
        Bitmap result = null;

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true; // 为true时，并没有真正加载图片，而是获得其宽高
            opt.inDither = true;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;

            // The stream is opened twice, once for the bounds and once for the pixels, because the
            // first decode consumes it. Any exception on either pass, including a malformed URL,
            // is printed and null is returned.
            URL url = new URL(path);
            try (InputStream is2 = url.openStream()) {
                BitmapFactory.decodeStream(is2, null, opt);
            }

            opt.inSampleSize = calculateInSampleSize(opt, destWidth,
                    (destWidth == -1 || destHeight == -1) ? -1 : destWidth * destHeight);
            opt.inJustDecodeBounds = false;

            try (InputStream is = url.openStream()) {
                result = BitmapFactory.decodeStream(is, null, opt);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 计算采样率，不大于 8 时取 2 的幂，否则取 8 的倍数
     *
     * see {@link BitmapFactory.Options#inSampleSize}
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxSize,
                                            int minSize) {
        // The raw factor is rounded up to a power of two while it is at most 8, and to a multiple
        // of 8 above that: raw 3 becomes 4, raw 8 stays 8, raw 10 becomes 16.
        final int initialSize = calculateRawSampleSize(options, maxSize, minSize);
        final int sampleSize;

        if (initialSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
            sampleSize = roundedSize;
        } else {
            sampleSize = (initialSize + 7) / 8 * 8;
        }
        return sampleSize;
    }

    private static int calculateRawSampleSize(BitmapFactory.Options options, int maxSize,
                                              int minSize) {
        final double width = options.outWidth;
        final double height = options.outHeight;

        // Take a 4000x3000 image with maxSize 1000 and minSize 800000. maxIntegerFactor is
        // ceil(sqrt(15)) = 4 and minIntegerFactor is min(4, 3) = 3. Since 3 < 4 the pixel budget
        // wins, the factor is 4, and the image decodes at 1000x750.
        final int maxIntegerFactor = (minSize == -1) ? 1
                : (int) Math.ceil(Math.sqrt(width * height / minSize));
        final int minIntegerFactor = (maxSize == -1) ? 128
                : (int) Math.min(Math.floor(width / maxSize), Math.floor(height / maxSize));

        final int targetInSampleSize;
        if (minIntegerFactor < maxIntegerFactor) {
            targetInSampleSize = maxIntegerFactor;
        } else if (minSize == -1 && maxSize == -1) {
            targetInSampleSize = 1;
        } else if (maxSize == -1) {
            targetInSampleSize = maxIntegerFactor;
        } else {
            targetInSampleSize = minIntegerFactor;
        }

        return targetInSampleSize;
    }



    /**
     * 按原始尺寸解码文件中的图片，文件不存在时返回 null
     */
    public static Bitmap decodeFile(String filePath) {

        // Decodes at original size with default options; a missing file or a read error is printed
        // and gives null.
        try (FileInputStream fis = new FileInputStream(filePath)) {
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
