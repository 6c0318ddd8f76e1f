package com.mpaas.cdp.enums;

import com.squareup.wire.ProtoEnum;

/**
 * @Title: AdFeature.java
 * @Package com.mpaas.cdp.enums
 * @Description: 广告feature属性
 */
public enum AdFeature implements ProtoEnum {
    LBS(0), // 开启LBS

    FEEDBACK_CLICKREALTIMEREPORT(1), // 点击实时上报

    FEEDBACK_SHOWREALTIMEREPORT(2), // 曝光实时上报

    FEEDBACK_CLOSEREALTIMEREPORT(3), // 关闭实时上报

    RPC_WITHOUT_CACHE(4), //读取广告信息无缓存

    PRELOAD(5), //预加载
    CHECK_INCREMENT_AD(6),
    ;

    private final int value;

    private AdFeature(int value) {
        this.value = value;
    }

    /**
     * Wire encodes this number, not the ordinal, so existing numbers must never change.
     */
    @Override
    public final int getValue() {
        return value;
    }
}
