package com.branefen.commonres.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;

/**
 * Every method takes ToastUtils.a(), makes the same calls with the same arguments in the same
 * order, and passes the resource id or text last. The overloads taking a Context never use it.
 */
public class ToastHelper {
    private static Toast toast;

    /**
     * 短时间显示
     */
    public static void showShortResId(int resId) {
        ToastUtils utils = ToastUtils.a();
        utils.a(false);
        utils.a(0xff000000);
        utils.b(-0x1);
        utils.c(resId);
    }


    /**
     * 短时间显示
     */
    public static void showShortResId(Context context, int resId) {
        ToastUtils utils = ToastUtils.a();
        utils.a(false);
        utils.a(0xff000000);
        utils.b(-0x1);
        utils.c(resId);
    }

    /**
     * 长时间显示
     */
    public static void showLongResId(int resId) {
        ToastUtils utils = ToastUtils.a();
        utils.a(true);
        utils.a(0xff000000);
        utils.b(-0x1);
        utils.c(resId);
    }


    /**
     * 长时间显示，传入的字符串
     */
    public static void showLongText(CharSequence strMessage) {
        ToastUtils utils = ToastUtils.a();
        utils.a(true);
        utils.a(0xff000000);
        utils.b(-0x1);
        utils.a(strMessage);
    }

    /**
     * 长时间显示，传入的字符串
     */
    public static void showLongText(Context context, CharSequence strMessage) {
        ToastUtils utils = ToastUtils.a();
        utils.a(true);
        utils.a(0xff000000);
        utils.b(-0x1);
        utils.a(strMessage);
    }


    /**
     * 短时间显示，传入的字符串
     */
    public static void showShortText(CharSequence strMessage) {
        ToastUtils utils = ToastUtils.a();
        utils.a(false);
        utils.a(0xff000000);
        utils.b(-0x1);
        utils.a(strMessage);
    }

    /**
     * 显示居中Toast
     */
    public static void showCenteredResId(int resId) {
        ToastUtils utils = ToastUtils.a();
        // This call is made before the shared settings. The centered variants differ from the
        // other methods only by this call.
        utils.a(Gravity.CENTER, 0, -300);
        utils.a(false);
        utils.a(0xff000000);
        utils.b(-0x1);
        utils.c(resId);
    }

    /**
     * 显示居中Toast
     */
    public static void showCenteredText(String strMessage) {
        ToastUtils utils = ToastUtils.a();
        utils.a(Gravity.CENTER, 0, -300);
        utils.a(false);
        utils.a(0xff000000);
        utils.b(-0x1);
        utils.a(strMessage);
    }

}
