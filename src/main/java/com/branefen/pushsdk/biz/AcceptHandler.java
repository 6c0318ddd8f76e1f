/*
 * Handles decoded inbound messages on the push channel. Each message becomes a Protocol, is
 * dispatched by command id to the matching DecoderData call, and the result drives GLPushManager,
 * DataManager and GLNotifiactionManager. Offline messages arrive in steps: one command starts the
 * list request, the list reply is stored and starts the detail request, and the detail reply
 * raises one notification per item. Logout and forced-exit replies clear the user and server
 * state, set NetStatu.busiStatus to 1 and reconnect. After dispatch, each protocol with data is
 * passed on to the next handler.
 */
package com.branefen.pushsdk.biz;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.pushsdk.common.CmdContants;
import com.branefen.pushsdk.common.DecoderData;
import com.branefen.pushsdk.common.NetStatu;
import com.branefen.pushsdk.common.Param;
import com.branefen.pushsdk.common.PushCommon;
import com.branefen.pushsdk.manager.DataManager;
import com.branefen.pushsdk.manager.GLNotifiactionManager;
import com.branefen.pushsdk.manager.GLPushManager;
import com.branefen.pushsdk.model.Entry;
import com.branefen.pushsdk.model.ForceExitEntry;
import com.branefen.pushsdk.model.GetOffLineContentItem;
import com.branefen.pushsdk.model.GetOfflLineContentDataResult;
import com.branefen.pushsdk.model.GetOfflLineDataResult;
import com.branefen.pushsdk.model.Protocol;
import com.branefen.pushsdk.model.SdkVersionResult;
import com.branefen.pushsdk.tools.ProtocolHandler;
import com.branefen.pushsdk.tools.Tools;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * des      业务处理handler
 */
public class AcceptHandler extends ChannelInboundHandlerAdapter {
    public static final String TAG = "AcceptHandler";

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if(msg == null) {
            LogUtils.w(TAG, "channelRead, msg is null!");
            return;
        }

        //1. 消息转化为协议类
        Protocol protocol = null;
        // An earlier handler may already have produced a Protocol; otherwise msg is taken as the
        // byte[] from ByteArrayDecoder, and any other type fails the cast.
        if(msg instanceof Protocol) {
            protocol = (Protocol) msg;
        }else {
            byte[] respContent = (byte[]) msg;
            protocol = ProtocolHandler.parseProtocol(respContent);
        }
        // Messages that cannot be parsed, or that carry no data, end here and are not forwarded to
        // later handlers.
        if(protocol == null || protocol.getData() == null){
            LogUtils.w(TAG,"channelRead, protocol is null or protocol.getData() is null");
            return;
        }
        //2. 根据命令，对数据进行解码
        short cmdId = protocol.getCmdId();
        switch (cmdId){
            case (short) 0x6152: //获取离线数据
                // This command only starts the offline-list request; its reply arrives later as
                // 0x6156.
                GLPushManager.getInstance().buildGetOffLineData();
                break;

            case (short) 0x6154: //登出push请求
                Entry entry = DecoderData.getHearBeat(protocol.getData());
                // State is reset only on a success code. The user id and stored flag are emptied
                // and the business server URL and port cleared, and busiStatus 1 makes BizClient's
                // loop fetch a fresh address from the access server before it reconnects.
                if (entry.getCode() == CmdContants.SUCCESS){
                    LogUtils.w(TAG,"请求退出登录成功");
                    GLPushManager.getInstance().closeAll();
                    LogUtils.w(TAG, "开始重新登录，userFlag为空");
                    GLPushManager.getInstance().setAppUserId("");
                    Tools.saveUserFlag(GLPushManager.getInstance().getMyContext(),"");
                    PushCommon.BUSSI_SVR_URL = "";
                    PushCommon.BUSSI_SVR_port = 0;
                    NetStatu.busiStatus = 1;
                    GLPushManager.getInstance().connectServer();
                }
                break;

            case (short) 0x6170: //更换userId push请求

                Entry entry_userId = DecoderData.getHearBeat(protocol.getData());
                // A code of 0 counts as success here; the new user id is followed by a fresh
                // offline-data request.
                if (entry_userId.getCode() == 0){
                    LogUtils.w(TAG,"重新设置UserId成功" + entry_userId.getErrMessage());
                    GLPushManager.getInstance().buildGetOffLineData();
                }
                break;

            case (short) 0x6156:
                LogUtils.w(TAG, "获取离线数据成功");
                GetOfflLineDataResult getOfflLineDataResult = DecoderData.getOffLineData(protocol.getData());

                if (getOfflLineDataResult.getCode() == CmdContants.SUCCESS) {
                    LogUtils.w(TAG, "离线数据 条数 count = " + getOfflLineDataResult.getCount());

                    // The id list is only logged; the whole decoded result is what gets stored,
                    // and the detail request follows only on a success code.
                    for (int i = 0; i < getOfflLineDataResult.getmListMsgId().size(); i++){
                        LogUtils.w(TAG, "离线数据 条数 id = " + getOfflLineDataResult.getmListMsgId().get(i).getMsgId());
                    }

                    // Stored before buildGetOffLineDetailData is called, so the result is already
                    // in DataManager when that request is built.
                    DataManager.getInstance().setmGetOfflLineDataResult(getOfflLineDataResult);

                    /**
                     * 开始拉取离线数据详情
                     */
                    GLPushManager.getInstance().buildGetOffLineDetailData();
                }
                break;

            case (short) 0x6158:
                GetOfflLineContentDataResult getOfflContextDataResult = DecoderData.getOffLineContextData(protocol.getData());
                if (getOfflContextDataResult.getCode() == CmdContants.SUCCESS) {
                    LogUtils.w(TAG, "获取到离线内容数据= ");
                    // Each content item raises its own notification from its title, content and
                    // attribute.
                    for (int j = 0; j < getOfflContextDataResult.getmList().size(); j++) {
                        LogUtils.w(TAG, "离线数据内容 = " + getOfflContextDataResult.getmList().get(j).getMsgContext());
                        GLNotifiactionManager.getInstance().setOffMessageNotification(getOfflContextDataResult.getmList().get(j).getMsgTitle(), getOfflContextDataResult.getmList().get(j).getMsgContext(),
                                getOfflContextDataResult.getmList().get(j).getMsgAttribute());
                    }
                }
                break;

            case (short) 0x6159:  //推送消息
                // A pushed message first raises a notification. An acknowledgement is then written
                // straight back on this channel, echoing the request's seq together with the
                // message id and the current time.
                GetOffLineContentItem mGetOffLineContentItem = DecoderData.getSeviceToClientMsg(protocol.getData());
                LogUtils.w(TAG, "服务器推送消息成功");
                /**
                 * 服务器推送消息弹出通知
                 */
                GLNotifiactionManager.getInstance().setUpNotification(mGetOffLineContentItem.getMsgTitle(),
                        mGetOffLineContentItem.getMsgContext(), mGetOffLineContentItem.getMsgAttribute(), mGetOffLineContentItem.getMsgId());
                /**
                 * 订阅消息服务返回
                 */
                ctx.writeAndFlush(Param.buildSendData(protocol.getSeq(), mGetOffLineContentItem.getMsgId(), CommonUtils.getCurrentTime()));
                break;

            case (short) 0x6172: //终端点击消息通知

                Entry entry1 = DecoderData.getHearBeat(protocol.getData());
                // Success here only logs; this command changes no state.
                if (entry1.getCode() == 0){
                    LogUtils.w(TAG,"终端点击消息通知成功" + entry1.getErrMessage());
                }

                break;

            case (short) 0x6166: //获取sdk版本 push请求
                SdkVersionResult sdkVersionResult = DecoderData.getSdkVersionData(protocol.getData());
                // The SDK version reply is only logged on code 0.
                if (sdkVersionResult.getCode() == 0){
                    LogUtils.w(TAG,"获取SDK版本号" +sdkVersionResult.getChVerNo() + ", CMDID = " + cmdId);
                }
                break;

            case (short) 0x6161: //强制退出登录push请求
                ForceExitEntry forceExitEntry = DecoderData.getForceExitLogin(protocol.getData());
                // A forced exit resets the session only when the reply carries a non-empty key
                // that differs from GLPushManager's current key; an empty or matching key leaves
                // the connection as it is.
                if (forceExitEntry.getChRstCode() == 0){
                    LogUtils.w(TAG,"接收到强制退出请求");

                    if(!TextUtils.isEmpty(forceExitEntry.getChGlsxKey())){
                        if(!forceExitEntry.getChGlsxKey().equals(GLPushManager.getInstance().getGlsxKey())){
                            GLPushManager.getInstance().closeAll();
                            LogUtils.w(TAG, "开始重新登录，userFlag为空");
                            GLPushManager.getInstance().setAppUserId("");
                            Tools.saveUserFlag(GLPushManager.getInstance().getMyContext(),"");
                            PushCommon.BUSSI_SVR_URL = "";
                            PushCommon.BUSSI_SVR_port = 0;
                            NetStatu.busiStatus = 1;
                            GLPushManager.getInstance().connectServer();
                        }
                    }
                }
                break;

            default:
                break;
        }

        //交给下一个handler处理
        ctx.fireChannelRead(protocol);
    }

    /**
     * Both overrides defer to the adapter defaults, which pass the event on along the pipeline.
     */
    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        super.channelReadComplete(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
    }
}
