/*
 * Shows toasts through ToastUtils with one fixed look, black background and white text. The
 * methods vary only in duration, text source and, for the centered variants, position. Each call
 * sets these on a builder freshly made by ToastUtils.make().
 */
package com.branefen.commonres.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;

/**
 * Every method takes ToastUtils.make(), makes the same calls with the same arguments in the same
 * order, and passes the resource id or text last. The overloads taking a Context never use it.
 */
public class ToastHelper {
    private static Toast toast;

    /**
     * 短时间显示
     */
    public static void showShortResId(int resId) {
        ToastUtils utils = ToastUtils.make();
        utils.setDurationIsLong(false);
        // 0xff000000 is opaque black, and -0x1 is 0xFFFFFFFF, opaque white, as ARGB ints.
        utils.setBgColor(0xff000000);
        utils.setTextColor(-0x1);
        // resId must name a string resource; the int overload of show resolves it to text rather
        // than displaying the number.
        utils.show(resId);
    }


    /**
     * 短时间显示
     */
    public static void showShortResId(Context context, int resId) {
        ToastUtils utils = ToastUtils.make();
        utils.setDurationIsLong(false);
        utils.setBgColor(0xff000000);
        utils.setTextColor(-0x1);
        utils.show(resId);
    }

    /**
     * 长时间显示
     */
    public static void showLongResId(int resId) {
        ToastUtils utils = ToastUtils.make();
        utils.setDurationIsLong(true);
        utils.setBgColor(0xff000000);
        utils.setTextColor(-0x1);
        utils.show(resId);
    }


    /**
     * 长时间显示，传入的字符串
     */
    public static void showLongText(CharSequence strMessage) {
        ToastUtils utils = ToastUtils.make();
        utils.setDurationIsLong(true);
        utils.setBgColor(0xff000000);
        utils.setTextColor(-0x1);
        // The CharSequence overloads accept styled text, while showCenteredText takes only a
        // String.
        utils.show(strMessage);
    }

    /**
     * 长时间显示，传入的字符串
     */
    public static void showLongText(Context context, CharSequence strMessage) {
        ToastUtils utils = ToastUtils.make();
        utils.setDurationIsLong(true);
        utils.setBgColor(0xff000000);
        utils.setTextColor(-0x1);
        utils.show(strMessage);
    }


    /**
     * 短时间显示，传入的字符串
     */
    public static void showShortText(CharSequence strMessage) {
        ToastUtils utils = ToastUtils.make();
        utils.setDurationIsLong(false);
        utils.setBgColor(0xff000000);
        utils.setTextColor(-0x1);
        utils.show(strMessage);
    }

    /**
     * 显示居中Toast
     */
    public static void showCenteredResId(int resId) {
        ToastUtils utils = ToastUtils.make();
        // Gravity.CENTER with a y offset of -300 places the toast 300 pixels above the screen
        // center rather than at its exact middle.
        utils.setGravity(Gravity.CENTER, 0, -300);
        // setDurationIsLong(false) picks the short duration; the long variants pass true.
        utils.setDurationIsLong(false);
        utils.setBgColor(0xff000000);
        utils.setTextColor(-0x1);
        utils.show(resId);
    }

    /**
     * 显示居中Toast
     */
    public static void showCenteredText(String strMessage) {
        ToastUtils utils = ToastUtils.make();
        utils.setGravity(Gravity.CENTER, 0, -300);
        utils.setDurationIsLong(false);
        utils.setBgColor(0xff000000);
        utils.setTextColor(-0x1);
        utils.show(strMessage);
    }

}
