package com.alipay.android.phone.lottie;

/**
 * Stands in for the mPaaS Lottie composition (a parsed animation), the type LottieAnimationView.setComposition
 * takes; the stand-in renders nothing, so it holds nothing.
 */
public class LottieComposition {
}
