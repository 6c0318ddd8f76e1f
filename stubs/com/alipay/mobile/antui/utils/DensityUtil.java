package com.alipay.mobile.antui.utils;

import android.content.Context;

/**
 * Stands in for the mPaaS AntUI DensityUtil: dp to pixels at the screen's density.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
