package com.alipay.android.phone.lottie;

import android.graphics.Bitmap;

/**
 * Stands in for the mPaaS Lottie image delegate: supplies the bitmap of an image asset.
 */
public interface ImageAssetDelegate {
    Bitmap fetchBitmap(LottieImageAsset asset);
}
