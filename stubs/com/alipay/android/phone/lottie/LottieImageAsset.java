package com.alipay.android.phone.lottie;

/**
 * Stands in for the mPaaS Lottie image asset, known by its id.
 */
public class LottieImageAsset {
    private final String id;

    public LottieImageAsset(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
