package com.alipay.multimedia.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stands in for the mPaaS multimedia GIF view: a plain ImageView (an image set on it shows, without
 * animation).
 */
public class APMGifView extends ImageView {

    public APMGifView(Context context) {
        super(context);
    }
}
