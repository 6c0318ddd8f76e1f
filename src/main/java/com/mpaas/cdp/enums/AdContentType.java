package com.mpaas.cdp.enums;

import com.squareup.wire.ProtoEnum;

/**
 * @Description: 广告内容类型
 */
public enum AdContentType implements ProtoEnum {
    ALL(0), // 全部

    TEXT(1), // 文本

    PIC(2), // 图片

    HTML(3), // HTML

    URL(4), // URL

    TEMPLATE(5), // 模板

    /**
     * Values 6 and 8 are skipped, so from here ordinal and value differ: PIC_TEXT is ordinal 6,
     * value 7.
     */
    PIC_TEXT(7), //图文

    LOTTIE(9), //lottie
    DIALOG(10), //dialog
    VIDEO(11), //视频
    BADGE(12); //图标角标

    private final int value;

    private AdContentType(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return value;
    }
}
