/*
 * Logs in to the business server and reassembles raw byte reads into whole frames before parsing
 * them into Protocol objects. channelActive sends the login frame as soon as the channel opens.
 * Reads whose last byte is not 3 are buffered in data_temp, with isShort set, until a chunk ending
 * in 3 completes the frame. A successful LOGIN_BACK updates NetStatu.busiStatus, stores the result
 * in GLPushManager, notifies the callback, requests offline messages and forwards the protocol. A
 * failed one calls closeAll, and every other command is forwarded unchanged.
 */
package com.branefen.pushsdk.biz;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.pushsdk.common.CmdContants;
import com.branefen.pushsdk.common.DecoderData;
import com.branefen.pushsdk.common.NetStatu;
import com.branefen.pushsdk.common.Param;
import com.branefen.pushsdk.manager.GLPushManager;
import com.branefen.pushsdk.model.LoginResult;
import com.branefen.pushsdk.model.Protocol;
import com.branefen.pushsdk.tools.ProtocolHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.Arrays;

public class LoginHandler extends ChannelInboundHandlerAdapter {

    public static final String TAG = "LoginHandler";

    public LoginHandler() {

    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {

        ctx.writeAndFlush(Param.buildLoginData());

    }

    /**
     * Static, so one partial-frame buffer is shared by every LoginHandler instance, while isShort
     * belongs to each instance.
     */
    static byte[] data_temp;
    /**
     * True while data_temp holds the start of a frame whose end byte has not yet arrived.
     */
    boolean isShort = false;

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg == null) {
            LogUtils.w(TAG, "channelRead, msg is null!");
            return;
        }

        // msg must be a byte array here; an empty array throws ArrayIndexOutOfBoundsException on
        // the last-byte check below.
        byte[] msg_temp = (byte[]) msg;
        // a packet not ending with 3 is incomplete; keep it for the next read
        if (msg_temp[msg_temp.length - 1] != 3) {
            // The first incomplete chunk replaces the buffer, and later ones are appended to it:
            // chunks [2,5,6] then [7] give data_temp [2,5,6,7].
            data_temp = isShort ? addBytes(data_temp, msg_temp) : msg_temp;
            isShort = true;
            LogUtils.w(TAG, "**1 msg is  = " + Arrays.toString(msg_temp));
            return;
        }
        // Continuing the example, a final chunk [8,3] makes msg [2,5,6,7,8,3], and the buffer
        // state is reset so that the next frame starts empty.
        if (isShort) {
            msg = addBytes(data_temp, msg_temp);
            LogUtils.w(TAG, "**2 msg is  = " + Arrays.toString((byte[]) msg));
            data_temp = null;
            isShort = false;
        }

        Protocol protocol;
        if (msg instanceof Protocol) {
            protocol = (Protocol) msg;
        } else {
            // A null result from parsing is dropped by the check below.
            protocol = ProtocolHandler.parseProtocol((byte[]) msg);
        }

        if (protocol == null || protocol.getData() == null) {
            LogUtils.w(TAG, "channelRead, protocol is null or protocol.getData() is null");
            return;
        }

        // Only a successful LOGIN_BACK reaches ctx.fireChannelRead here; a failed one stops after closeAll, so
        // nothing after this handler sees it.
        if (protocol.getCmdId() == CmdContants.LOGIN_BACK) {

            LoginResult loginResult = DecoderData.getLoginResult(protocol.getData());

            if (loginResult.getCode() == CmdContants.SUCCESS) {
                // Sets the shared status to 9, the logged-in value.
                NetStatu.busiStatus = NetStatu.LOGINED_BUSSERVER_SUCCESS;
                // Logs only whether a key arrived, not the key itself.
                LogUtils.d(TAG, "mLoginResult.getGlsxkey() received = " + (loginResult.getGlsxkey() != null));
                GLPushManager.getInstance().setmLoginResult(loginResult);
                // The callback is optional; login proceeds without it.
                if (GLPushManager.getInstance().getmPushBackFace() != null){
                    GLPushManager.getInstance().getmPushBackFace().LoginSuccess();
                }
                // Right after login, the client asks the server for its offline messages.
                GLPushManager.getInstance().buildGetOffLineData();
                ctx.fireChannelRead(protocol);
            } else {
                GLPushManager.getInstance().closeAll();
            }
        } else {
            ctx.fireChannelRead(protocol);

        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        ctx.flush();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {

        // Any exception just closes the channel, with no logging here.
        ctx.close();

    }

    /**
     * Returns a new array holding data1 followed by data2, e.g. lengths 3 and 2 give 5; neither
     * argument may be null.
     */
    public static byte[] addBytes(byte[] data1, byte[] data2) {
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }

}
