package com.mpaas.cdp.enums;

import com.squareup.wire.ProtoEnum;

/**
 * @Description: 广告位置
 */
public enum AdPosition implements ProtoEnum {
    TOP(0), // 顶部

    BOTTOM(1), // 底部

    HEADER(2), // 页眉

    FOOTER(3), // 页脚
    FULL(4), // 全屏
    FLOATTOP(5), // 浮动顶部
    NULL(6), //空
    FLOATBOTTOM(7), // 浮动底部
    FIRSTSCREENTOPLEFT(8), // 首屏左上
    FIRSTSCREENTOPRIGHT(9), // 首屏右上
    FIRSTSCREENBOTTOMLEFT(10), // 首屏左下
    FIRSTSCREENBOTTOMRIGHT(11), // 首屏右下
    FIRSTSCREENMIDDLELEFT(12), // 首屏中左
    FIRSTSCREENMIDDLERIGHT(13), // 首屏中右
    ;

    private final int value;

    private AdPosition(int value) {
        this.value = value;
    }

    /**
     * Wire sends this number, so a new position needs an unused one; 14 is next.
     */
    @Override
    public final int getValue() {
        return value;
    }
}
