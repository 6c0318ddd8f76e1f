/*
 * Integer codes for whether a system message has been read.
 */
package com.branefen.aicar.msg.bean;

public class SysMsgState {

    /**
     * 已读
     */
    public static final int STAE_READED = 1;

    /**
     * 未读
     */
    public static final int STAE_UN_READED = 2;

}
