/*
 * Builds the binary request frames the push client sends to its server. Each build method fills
 * one protobuf message from values held by the GLPushManager singleton, and most also take the
 * glsx key from its stored login result. It then serialises the message and hands the bytes to
 * ProtocolHandler.getProtocolHead, together with a command code and the 0xF2 byte, to get the
 * outer frame. buildLoginData draws only on manager settings, while the later requests read the
 * key from the login result, so they depend on a login result already being stored. concatAll is a
 * standalone helper for joining byte arrays.
 */
package com.branefen.pushsdk.common;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.pushsdk.manager.GLPushManager;
import com.branefen.pushsdk.model.GetOffLineIdItem;
import com.branefen.pushsdk.model.proto.MsgClient;
import com.branefen.pushsdk.tools.ProtocolHandler;
import com.google.protobuf.ByteString;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯协议参数拼接
 */

public class Param {

    public static final String TAG = "Param";

    /**
     * Returns a new mutable map on each call, holding the single entry type=1.
     */
    public static Map<String, String> getAccessIport() {
        Map<String, String> mapParam = new HashMap<String, String>();
        mapParam.put("type", "1");
        return mapParam;
    }

    /**
     * Joins the arrays end to end into a new array: Arrays.copyOf sizes it to the summed length
     * and copies first, then each rest array is copied in at the running offset. With first of
     * length 2 and rest arrays of lengths 3 and 1, the result has length 6 and the rest arrays
     * start at offsets 2 and 5. A null argument throws NullPointerException, and an empty rest
     * returns a copy of first.
     */
    public static byte[] concatAll(byte[] first, byte[]... rest) {
        int totalLength = first.length;
        for (byte[] array : rest) {
            totalLength += array.length;
        }
        byte[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * 发送登录请求
     */
    public static byte[] buildLoginData() {
        // Stays null if building or serialising throws, because the catch only logs; that null is
        // then what getProtocolHead receives.
        byte[] data = null;
        try {
            MsgClient.ClientLoginReq.Builder mBuilder = MsgClient.ClientLoginReq.newBuilder();
            // Every string is turned into bytes with the platform default charset; a null from any
            // of these getters throws inside the try and ends in the catch.
            mBuilder.setChAppKey(ByteString.copyFrom(GLPushManager.getInstance().getAppKey().getBytes()));
            mBuilder.setChannelSecret(ByteString.copyFrom(GLPushManager.getInstance().getChannelSecret().getBytes()));
            mBuilder.setChImei(ByteString.copyFrom(GLPushManager.getInstance().getImei().getBytes()));
            mBuilder.setNType(ByteString.copyFrom(GLPushManager.getInstance().getTypy().getBytes()));
            mBuilder.setChSdkVno(ByteString.copyFrom(GLPushManager.getInstance().getSdkVersion().getBytes()));
            mBuilder.setChIosDevToken(ByteString.copyFrom(GLPushManager.getInstance().getChIosDevToken().getBytes()));
            mBuilder.setChAppUserFlag(ByteString.copyFrom(GLPushManager.getInstance().getAppUserId().getBytes()));
            mBuilder.setChAppVersion(ByteString.copyFrom(GLPushManager.getInstance().getAppVersion().getBytes()));
            MsgClient.ClientLoginReq loginReq = mBuilder.build();
            data = loginReq.toByteArray();
        } catch (Exception e) {
           LogUtils.i(new Object[]{"TAG", "e = " + e.toString()});
        }
        // Command code 24913 tags this frame; the other builders pass their own code but the same
        // 0xF2 byte.
        return ProtocolHandler.getProtocolHead(data, (short) 24913, (byte) 0xF2);// 初始化头参数并把整个进行外层封装
    }

    /**
     * 请求心跳
     */
    public static Object buildHeartBeatData() {
        byte[] data = null;
        try {
            MsgClient.ClientHeartBeatReq.Builder mBuilder = MsgClient.ClientHeartBeatReq.newBuilder();
            // Reads the key through getmLoginResult(); if that result or its key is null, the
            // exception is caught and logged and null data is framed.
            mBuilder.setChGlsxKey(ByteString.copyFrom(GLPushManager.getInstance().getmLoginResult().getGlsxkey().getBytes()));
            MsgClient.ClientHeartBeatReq loginReq = mBuilder.build();
            data = loginReq.toByteArray();
        } catch (Exception e) {
            LogUtils.i(new Object[]{"TAG", "e = " + e.toString()});
        }
        return ProtocolHandler.getProtocolHead(data, (short) 24931, (byte) 0xF2);// 初始化头参数并把整个进行外层封装
    }

    /**
     * 请求登录离线信息
     */
    public static Object buildOffLineData() {
        byte[] data = null;
        try {
            MsgClient.ClientGetOfflineMsgReq.Builder mBuilder = MsgClient.ClientGetOfflineMsgReq.newBuilder();
            mBuilder.setChGlsxKey(ByteString.copyFrom(GLPushManager.getInstance().getmLoginResult().getGlsxkey().getBytes()));
            MsgClient.ClientGetOfflineMsgReq loginReq = mBuilder.build();
            data = loginReq.toByteArray();
        } catch (Exception e) {
            LogUtils.i(new Object[]{"TAG", "e = " + e.toString()});
        }
        LogUtils.i(new Object[]{"ylg", "请求获取离线数据"});
        return ProtocolHandler.getProtocolHead(data, (short) 24917, (byte) 0xF2);// 初始化头参数并把整个进行外层封装
    }

    /**
     * 请求登录离线详情封装
     */
    public static Object buildOffLineDetailData(List<GetOffLineIdItem> list) {
        byte[] data = null;
        try {
            MsgClient.ClientGetMsgContextByMsgIdsReq.Builder mBuilder = MsgClient.ClientGetMsgContextByMsgIdsReq.newBuilder();
            mBuilder.setChGlsxKey(ByteString.copyFrom(GLPushManager.getInstance().getmLoginResult().getGlsxkey().getBytes()));
            // Each id is inserted at index i while the loop runs in order, so the request keeps
            // the list's order. An empty list sends only the key, and a null list throws into the
            // catch.
            for (int i = 0; i < list.size(); i++) {
                MsgClient.MsgId.Builder mBuilderMsgId = MsgClient.MsgId.newBuilder();
                mBuilderMsgId.setChMsgId(ByteString.copyFrom(list.get(i).getMsgId().getBytes()));
                mBuilder.addChMsgIds(i, mBuilderMsgId);
            }
            MsgClient.ClientGetMsgContextByMsgIdsReq loginReq = mBuilder.build();
            data = loginReq.toByteArray();
        } catch (Exception e) {
            LogUtils.i(new Object[]{"TAG", "e = " + e.toString()});
        }
        LogUtils.i(new Object[]{"ylg", "请求根据联系数据ID获取详情封装"});
        // Same message type as buildSetMsgId; only the command code, 24919 here, tells the two
        // requests apart.
        return ProtocolHandler.getProtocolHead(data, (short) 24919, (byte) 0xF2);// 初始化头参数并把整个进行外层封装
    }

    /**
     * 退出请求封装
     */
    public static Object buildExitData() {
        byte[] data = null;
        try {
            MsgClient.ClientLogoutReq.Builder mBuilder = MsgClient.ClientLogoutReq.newBuilder();
            mBuilder.setChGlsxKey(ByteString.copyFrom(GLPushManager.getInstance().getmLoginResult().getGlsxkey().getBytes()));
            MsgClient.ClientLogoutReq loginReq = mBuilder.build();
            data = loginReq.toByteArray();
        } catch (Exception e) {
           LogUtils.i(new Object[]{"TAG", "e = " + e.toString()});
        }
        LogUtils.i(new Object[]{"ylg", "请求退出登录"});
        return ProtocolHandler.getProtocolHead(data, (short) 24915, (byte) 0xF2);// 初始化头参数并把整个进行外层封装
    }

    /**
     * 发送SDK版本请求
     */
    public static Object buildSendSdkVersion(int flag, int type) {
        byte[] data = null;
        try {
            MsgClient.ClientGetSdkVersionReq.Builder mBuilder = MsgClient.ClientGetSdkVersionReq.newBuilder();
            mBuilder.setChSdkVno(ByteString.copyFrom(GLPushManager.getInstance().getSdkVersion().getBytes()));
            // flag and type are copied unchanged from the caller; the SDK version string is the
            // only value taken from the manager.
            mBuilder.setNFlag(flag);
            mBuilder.setNType(type);
            MsgClient.ClientGetSdkVersionReq loginReq = mBuilder.build();
            data = loginReq.toByteArray();
        } catch (Exception e) {
            LogUtils.i(new Object[]{"TAG", "e = " + e.toString()});
        }
        LogUtils.i(new Object[]{"ylg", "请求获取SDK版本"});
        return ProtocolHandler.getProtocolHead(data, (short) 24933, (byte) 0xF2);// 初始化头参数并把整个进行外层封装
    }


    /**
     * 发送通知回执
     */
    public static Object buildSendData(short cmd, String msgId, String rvTime) {
        byte[] data = null;
        try {
            MsgClient.NotifyMsgToClientRsp.Builder mBuilder = MsgClient.NotifyMsgToClientRsp.newBuilder();
            mBuilder.setChGlsxKey(ByteString.copyFrom(GLPushManager.getInstance().getmLoginResult().getGlsxkey().getBytes()));
            // The receipt always reports success: empty error text and return code 0.
            mBuilder.setChErrDesc(ByteString.copyFrom("".getBytes()));
            mBuilder.setNRetCode(0);
            // rvTime and msgId come from the caller; a null for either throws and is logged,
            // leaving data null.
            mBuilder.setChRvTime(ByteString.copyFrom(rvTime.getBytes()));
            mBuilder.setChMsgId(ByteString.copyFrom(msgId.getBytes()));
            MsgClient.NotifyMsgToClientRsp loginReq = mBuilder.build();
            data = loginReq.toByteArray();
        } catch (Exception e) {
            LogUtils.i(new Object[]{"TAG", "e = " + e.toString()});
        }
        // Unlike the other builders, this passes the caller's cmd as an extra argument to
        // getProtocolHead.
        return ProtocolHandler.getProtocolHead(data, (short) 24928, (byte) 0xF2, cmd);// 初始化头参数并把整个进行外层封装
    }

    /**
     * 终端重新设置userId
     */
    public static Object buildSetUserIdData() {
        byte[] data = null;
        try {
            MsgClient.ClientUpAppUserFlagReq.Builder mBuilder = MsgClient.ClientUpAppUserFlagReq.newBuilder();
            mBuilder.setChGlsxKey(ByteString.copyFrom(GLPushManager.getInstance().getmLoginResult().getGlsxkey().getBytes()));
            // Sends whatever app user id GLPushManager holds at call time, paired with the session
            // key.
            mBuilder.setChAppUserFlag(ByteString.copyFrom(GLPushManager.getInstance().getAppUserId().getBytes()));
            MsgClient.ClientUpAppUserFlagReq loginReq = mBuilder.build();
            data = loginReq.toByteArray();
        } catch (Exception e) {
            LogUtils.i(new Object[]{"TAG", "e = " + e.toString()});
        }
        LogUtils.i(new Object[]{"ylg", "重新设置userId"});
        return ProtocolHandler.getProtocolHead(data, (short) 24937, (byte) 0xF2);// 初始化头参数并把整个进行外层封装
    }

    /**
     * 终端点击消息通知
     */
    public static Object buildSetMsgId(List<GetOffLineIdItem> list) {
        byte[] data = null;
        try {
            // Builds the same id-list message as buildOffLineDetailData, differing only in the
            // command code 24945.
            MsgClient.ClientGetMsgContextByMsgIdsReq.Builder mBuilder = MsgClient.ClientGetMsgContextByMsgIdsReq.newBuilder();
            mBuilder.setChGlsxKey(ByteString.copyFrom(GLPushManager.getInstance().getmLoginResult().getGlsxkey().getBytes()));
            for (int i = 0; i < list.size(); i++) {
                MsgClient.MsgId.Builder mBuilderMsgId = MsgClient.MsgId.newBuilder();
                mBuilderMsgId.setChMsgId(ByteString.copyFrom(list.get(i).getMsgId().getBytes()));
                mBuilder.addChMsgIds(i, mBuilderMsgId);
            }
            MsgClient.ClientGetMsgContextByMsgIdsReq loginReq = mBuilder.build();
            data = loginReq.toByteArray();
        } catch (Exception e) {
            LogUtils.i(new Object[]{"TAG", "e = " + e.toString()});
        }
        LogUtils.i(new Object[]{"ylg", "请求终端点击消息通知"});
        return ProtocolHandler.getProtocolHead(data, (short) 24945, (byte) 0xF2);// 初始化头参数并把整个进行外层封装
    }

}
