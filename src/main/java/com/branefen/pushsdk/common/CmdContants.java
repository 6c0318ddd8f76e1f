/*
 * Holds the protocol flag bytes and the command IDs exchanged with the push server. Commands come
 * as a send ID and a reply ID, and in most pairs the reply is the send ID plus one, e.g.
 * LOGIN_SEND 0x6151 and LOGIN_BACK 0x6152. Handlers compare Protocol.getCmdId() against the BACK
 * values to choose how to act on a frame. SUCCESS is the result code that decoded replies are
 * checked against.
 */
package com.branefen.pushsdk.common;

public final class CmdContants {
    // 协议标识
    public static final byte FLAGS_F0 = (byte) 0xF0;
    public static final byte FLAGS_F1 = (byte) 0xF1;
    public static final byte FLAGS_F2 = (byte) 0xF2;
    public static final byte FLAGS_F3 = (byte) 0xF3;
    // 操作是否成功标识
    public static short SUCCESS = 0x0000;

    public static short seq;


    // 登陆
    public static final short LOGIN_SEND = 0x6151;
    /**
     * Both LoginHandler and HeartBeatHandler react to this reply: one records the login, the other
     * starts the heartbeat timer.
     */
    public static final short LOGIN_BACK = 0x6152;

    // 心跳
    public static final short HEART_SEND = 0x6163;
    /**
     * HeartBeatHandler decodes this reply and logs it when its code is SUCCESS.
     */
    public static final short HEART_BACK = 0x6164;

    // 退出
    public static final short EXIT_SEND = 0x6153;
    public static final short EXIT_BACK = 0x6154;

    // 获取离线消息
    public static final short GET_OFF_LINE_SEND = 0x6155;
    public static final short GET_OFF_LINE_BACK = 0x6156;

    // 获取离线消息详情
    public static final short GET_OFF_LINE_DETAIL_MESSAGE_SEND = 0x6157;
    public static final short GET_OFF_LINE_DETAIL_MESSAGE_BACK = 0x6158;

    // 服务端推送消息给客户端
    public static final short SERVER_PUSH_MESSAGE_SEND = 0x6159;
    public static final short SERVER_PUSH_MESSAGE_BACK = 0x6160;

    // 挤号响应
    public static final short SERVER_EXIT_SEND = 0x6161;
    public static final short SERVER_EXIT_BACK = 0x6162;

    // 点击消息
    public static final short CLICK_MSG_SEND = 0x6171;
    public static final short CLICK_MSG_BACK = 0x6172;

    // 获取sdk版本信息
    public static final short GET_VERSION_SEND = 0x6165;
    public static final short GET_VERSION_BACK = 0x6166;

    // 设置userAccount
    public static final short SET_USERID_SEND = 0x6169;
    public static final short SET_USERID_BACK = 0x6170;


}
