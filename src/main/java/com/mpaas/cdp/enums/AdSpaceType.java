package com.mpaas.cdp.enums;

import com.squareup.wire.ProtoEnum;

public enum AdSpaceType implements ProtoEnum {
    ROTATION(0), //多图轮播

    LIST(1), //列表

    BANNER(2), //单图

    ANNOUNCEMENT(3), //广告公告

    MESSAGE(4), //消息

    LAUNCHER(5),

    SUBSCRIPT(6), //图标角标

    NOTIFY(7), //通知

    SDKCONFIG(8), //sdk配置

    TAB(9), //楼层tab页

    SERCHKEY(10), //搜索热点

    IMMERSION(11), //沉浸区

    BUOY(12), //广告浮标

    WORDS(13), //多文案位

    ;

    private final int value;

    private AdSpaceType(int value) {
        this.value = value;
    }

    /**
     * Numbers 0 to 13 are contiguous here, so a new type takes 14.
     */
    @Override
    public final int getValue() {
        return value;
    }
}
