/*
 * Debounces taps with timestamps kept in static fields. All three checks read and write the same
 * lastClickTime, so calls to one method change what the others return.
 */
package com.branefen.commonres.util;

public class ClickUtils {
    private static long lastClickTime;

    public static boolean isFastClickShort() {
        long time = System.currentTimeMillis();
        // The first tap more than 600 ms after the previous call passes. The time is stored either
        // way, so a run of quick taps keeps being rejected; isFastClickLong works the same with
        // 1000 ms.
        if (600 < time - lastClickTime) {
            lastClickTime = time;
            return false;
        }
        lastClickTime = time;
        return true;
    }

    public static boolean isFastClickLong() {
        long time = System.currentTimeMillis();
        if (1000 < time - lastClickTime) {
            lastClickTime = time;
            return false;
        }
        lastClickTime = time;
        return true;
    }

    static int clickCount;

    /**
     * 每次间隔小于 500 毫秒连续点击到第 5 次时返回 true
     */
    public static boolean isMultiClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A zero time starts a new series. Four more taps, each under 500 ms after the last, make
        // the fifth call return true, and any slower tap resets both fields.
        if (lastClickTime == 0) {
            lastClickTime = time;
            clickCount++;
            return false;
        }
        if (timeD < 500 && clickCount < 4) {
            clickCount++;
            lastClickTime = time;
            return false;
        } else if (timeD < 500 && clickCount == 4) {
            clickCount = 0;
            lastClickTime = 0;
            return true;
        }
        lastClickTime = 0;
        clickCount = 0;
        return false;
    }
}
