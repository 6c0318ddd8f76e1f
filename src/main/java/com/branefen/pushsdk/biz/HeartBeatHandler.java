/*
 * Keeps a push connection alive after login by sending heartbeat frames on a timer, and logs
 * heartbeat replies. When a LOGIN_BACK protocol arrives, it stores the context in GLPushManager if
 * none is stored yet. It then schedules a fixed-rate HeartBeatTask on the channel's event loop.
 * The timer is kept in heartBeat; while that field is set, later LOGIN_BACKs start no second
 * timer. exceptionCaught calls cancelHeartBeat, which cancels and clears the timer so a later
 * login can start a new one. Every non-null Protocol, whatever its command, is passed on with
 * fireChannelRead.
 */
package com.branefen.pushsdk.biz;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.pushsdk.common.CmdContants;
import com.branefen.pushsdk.common.DecoderData;
import com.branefen.pushsdk.common.Param;
import com.branefen.pushsdk.common.PushCommon;
import com.branefen.pushsdk.manager.GLPushManager;
import com.branefen.pushsdk.model.Entry;
import com.branefen.pushsdk.model.Protocol;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sharable, so one instance may sit in several pipelines, and they would then share the single
 * heartBeat field.
 */
@ChannelHandler.Sharable
public class HeartBeatHandler extends ChannelInboundHandlerAdapter {

    public static final String TAG = "HeartBeatReqHandler";

    /**
     * Volatile so that a value written on one thread is seen by channelRead and cancelHeartBeat
     * running on other threads.
     */
    private volatile ScheduledFuture<?> heartBeat;

    @Override
    public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // A null msg passes the cast and is caught by the check below; a non-Protocol object
        // throws ClassCastException here.
        Protocol protocol = (Protocol) msg;

        // Such frames are dropped and not forwarded to later handlers.
        if (protocol == null || protocol.getData() == null) {
            LogUtils.w(TAG, "channelRead, protocol is null or protocol.getData() is null");
            return;
        }

        if (protocol.getCmdId() == CmdContants.LOGIN_BACK) {
            if (GLPushManager.getInstance().getmChannelHandlerContext() == null){
                GLPushManager.getInstance().setmChannelHandlerContext(ctx);
            }

            // start the periodic heartbeat once after login
            if (heartBeat == null) {
                // The initial delay is 0, so the first heartbeat is written at once, then again
                // every HEART_REQUEST_TIME seconds on the channel's own event loop.
                heartBeat = ctx.executor().scheduleAtFixedRate(new HeartBeatTask(ctx), 0, PushCommon.HEART_REQUEST_TIME, TimeUnit.SECONDS);

            }
        } else if (CmdContants.HEART_BACK == protocol.getCmdId()) {
            Entry result = DecoderData.getHearBeat(protocol.getData());
            if (result.getCode() == CmdContants.SUCCESS) {
                LogUtils.w(TAG, "发送心跳成功，心跳响应 CmdId = " + protocol.getCmdId());
            }
        }

        // Login replies, heartbeat replies and all other commands all go on to the next handler.
        ctx.fireChannelRead(protocol);
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        ctx.flush();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        // The timer is cancelled before ctx.close() runs.
        cancelHeartBeat();
        LogUtils.e(TAG, "exceptionCaught 业务服务器异常, ", cause);
        ctx.close();
    }

    /**
     * Synchronized so that the check, cancel and clear happen as one step for callers of this
     * method; clearing to null is what lets the next LOGIN_BACK schedule again.
     */
    public synchronized void cancelHeartBeat() {
        if (heartBeat != null) {
            LogUtils.w(TAG, "关闭心跳定时器");
            heartBeat.cancel(true);
            heartBeat = null;
        }
    }

    /**
     * Static, so it holds only the context captured when scheduled; each run writes and flushes
     * one frame from Param.buildHeartBeatData.
     */
    private static class HeartBeatTask implements Runnable {
        private final ChannelHandlerContext ctx;

        public HeartBeatTask(final ChannelHandlerContext ctx) {
            this.ctx = ctx;
        }

        @Override
        public void run() {
            ctx.writeAndFlush(Param.buildHeartBeatData()).addListener(
                    new ChannelFutureListener() {
                        @Override
                        public void operationComplete(ChannelFuture future) throws Exception {
                            future.isSuccess();

                        }
                    });

        }
    }

}
