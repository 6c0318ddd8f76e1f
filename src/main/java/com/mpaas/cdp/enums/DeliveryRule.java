/*
 * Enumerates ad delivery rules, each carrying a fixed protobuf integer that getValue returns for
 * wire encoding.
 */
package com.mpaas.cdp.enums;

import com.squareup.wire.ProtoEnum;

/**
 * @Description: 投放规则
 */
public enum DeliveryRule implements ProtoEnum {

    ALWAYS(0),  // 始终投
    CLOSE_AFTER_SHUT(1), // 关闭才停
    CLOSE_AFTER_MOMENT(2), // 此刻关闭
    CLOSE_EVERYDAY_TIMES(3), // 每天展现N次均关闭
    CLOSE_AFTER_TIMES(4),// N次展现关闭
    CLOSE_EVERYDAY_CLICK(5),//每天点击关闭
    CLOSE_AFTER_CLICK(6),//点击关闭
    CLOSE_AFTER_CLOSE(7),//X关闭
    CLOSE_EVERYDAY_CLOSE(8), //每天点击X关闭
    DELIVERY_PER_DAYS(9), //每隔若干天投放
    ;

    /**
     * Wire code for the rule; the values run from 0 to 9 in declaration order with none skipped.
     */
    private final int value;

    private DeliveryRule(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return value;
    }
}
