package com.branefen.commonres.util;

import android.content.Context;

public class DensityUtils {

    /**
     * dp转px, rounded to the nearest pixel
     */
    public static int dp2px(Context context, float dp) {
        return CommonUtils.dpToPx(context, dp);
    }
}
