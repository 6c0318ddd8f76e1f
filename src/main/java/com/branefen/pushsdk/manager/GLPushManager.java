/*
 * Holds the push SDK's shared state (keys, device id, user id, versions, login result, callback
 * and network channel) and turns public calls into protocol messages. init loads stored values
 * through Tools and then starts the connection through BizClient. Each build method sends only
 * when NetStatu.busiStatus equals 9 and a client exists. writeMsg then drops the message unless a
 * ChannelHandlerContext has been stored through setmChannelHandlerContext. GLNotifiactionManager
 * reads its Context from here, so setMyContext or init must run before it is used.
 */
package com.branefen.pushsdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.pushsdk.biz.BizClient;
import com.branefen.pushsdk.common.NetStatu;
import com.branefen.pushsdk.common.Param;
import com.branefen.pushsdk.iface.PushBackFace;
import com.branefen.pushsdk.model.GetOffLineIdItem;
import com.branefen.pushsdk.model.GetOfflLineDataResult;
import com.branefen.pushsdk.model.LoginResult;
import com.branefen.pushsdk.tools.Tools;

import io.netty.channel.ChannelHandlerContext;

import java.util.ArrayList;
import java.util.List;

/**
 * description： 推送sdk对外主要管理类
 */
public class GLPushManager {


    private static String TAG = "GLPushManager";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile GLPushManager glPushManager;

    /**
     * Empty until init finds a stored value; init only overwrites this and channelSecret with
     * non-empty values.
     */
    private String appKey = "";           ////app 唯一标识

    private String channelSecret = "";    //sdk 唯一标识

    /**
     * Unlike the other fields, init assigns this unconditionally, even when Tools returns an empty
     * value.
     */
    private String imei = "";            //推送唯一标识

    private String typy = "1";            //推送类型

    private String appUserId = "";        //用户ID

    private String sdkVersion = "1.1.0.0";      //sdk版本号

    private String chIosDevToken = "";          //ios token

    private String appVersion = "";        //app 版本号

    private String glsxKey = "";          //GLSX 公共 key


    private BizClient bizClient;
    private LoginResult mLoginResult;
    private PushBackFace mPushBackFace;
    /**
     * Netty channel context used by writeMsg; while it is null every outgoing message is silently
     * dropped.
     */
    private ChannelHandlerContext mChannelHandlerContext;

    public Context getMyContext() {
        return myContext;
    }

    public void setMyContext(Context myContext) {
        this.myContext = myContext;
    }

    /**
     * Used by every Tools lookup here and by GLNotifiactionManager; null until setMyContext or
     * init runs.
     */
    private Context myContext;

    public static GLPushManager getInstance() {   //获取单例对象
        if (glPushManager == null) {
            synchronized (GLPushManager.class) {
                if (glPushManager == null) {
                    glPushManager = new GLPushManager();
                }
            }
        }
        return glPushManager;
    }

    /**
     * description： 推送sdk环境初始化操作
     *
     */
    public void init(Context context) {
        // Stored first because every Tools call below and the connection step depend on it.
        this.myContext = context;

        // Restores a user id saved by an earlier setUserId, so the id survives restarts.
        String userId = Tools.getUserFlag(myContext);
        if (!TextUtils.isEmpty(userId)){
            setAppUserId(userId);
        }

        setImei(Tools.getImei(myContext));

        if (!TextUtils.isEmpty(Tools.getAppKey(myContext))){
            setAppKey(Tools.getAppKey(myContext));
        }

        if (!TextUtils.isEmpty(Tools.getChannelSecret(myContext))){
            setChannelSecret(Tools.getChannelSecret(myContext));
        }

        // Falls back to the version code when the stored app version is empty.
        if (!TextUtils.isEmpty(Tools.getAppVersion(myContext))){
            setAppVersion(Tools.getAppVersion(myContext));
        }else{
            setAppVersion(Tools.getVersonCode(myContext));
        }

        LogUtils.i(
            "ylgHandler", "Context = " + myContext + "\n" +
                    "Imei = " + imei + "\n" +
                    "appUserId = " + appUserId + "\n" +
                    "appKey = " + appKey + "\n" +
                    "appVerion = " + appVersion + "\n" +
                    "mPushBackFace = " + mPushBackFace);

        // 连接服务器
        GLPushManager.getInstance().connectServer();
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelSecret() {
        return channelSecret;
    }

    public void setChannelSecret(String channelSecret) {
        this.channelSecret = channelSecret;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getTypy() {
        return typy;
    }

    public void setTypy(String typy) {
        this.typy = typy;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getChIosDevToken() {
        return chIosDevToken;
    }

    public void setChIosDevToken(String chIosDevToken) {
        this.chIosDevToken = chIosDevToken;
    }

    public String getGlsxKey() {
        return glsxKey;
    }

    public void setGlsxKey(String glsxKey) {
        this.glsxKey = glsxKey;
    }

    public LoginResult getmLoginResult() {
        return mLoginResult;
    }

    public void setmLoginResult(LoginResult mLoginResult) {
        this.mLoginResult = mLoginResult;
    }

    public PushBackFace getmPushBackFace() {
        return mPushBackFace;
    }

    public void setmPushBackFace(PushBackFace mPushBackFace) {
        this.mPushBackFace = mPushBackFace;
    }

    public ChannelHandlerContext getmChannelHandlerContext() {
        return mChannelHandlerContext;
    }

    public void setmChannelHandlerContext(ChannelHandlerContext mChannelHandlerContext) {
        this.mChannelHandlerContext = mChannelHandlerContext;
    }

    /**
     * description： sdk 用户ID设置
     *               @param UserId 用户ID
     *
     */
    public void setUserId(String UserId) {
        // Empty ids are ignored. The id is saved before the server request, so if the connection
        // is not ready buildSetUserId only logs, and the saved id is restored by the next init.
        if (!TextUtils.isEmpty(UserId)){
            setAppUserId(UserId);
            Tools.saveUserFlag(myContext,UserId);
            buildSetUserId(); // 重新设置UserFlag
        }
    }

    /**
     * description：发送退出登录请求
     *
     */
    public void exitLogin() {
        buildExit();
    }



    /**
     * description：连接服务器
     *
     */
    public void connectServer() {

        LogUtils.d(TAG, "connectServer  NetStatu.busiStatus= " + NetStatu.busiStatus);

        // 连接服务器
        if (NetStatu.busiStatus != 9 || bizClient == null) {
            // Reached unless the status is 9 and a client already exists, so repeated init calls
            // do not restart a running connection.
            bizClient = BizClient.getInstance();
            bizClient.startClient();
        }
    }

    /**
     * description：断开业务连接
     *
     */
    public void closeBizConnect() {
        // Does nothing if connectServer never ran.
        if (bizClient != null) {
            bizClient.closeConnect();
        }
    }

    /**
     * description：关闭全部连接
     *
     */
    public void closeAll() {
        if (bizClient != null) {
            bizClient.closeAll();
            LogUtils.w(TAG,"closeAll3");
        }
    }

    /**
     * description：进行登录请求
     *
     */
    public void buildLogin() {
        // Sends only when the status is 9 and a client has been started; otherwise the request is
        // skipped without notice.
        if (NetStatu.busiStatus == 9 && bizClient != null) {

            writeMsg(Param.buildLoginData());
        }
    }


    /**
     * description：进行获取离线数据请求
     *
     */
    public void buildGetOffLineData() {
        if (NetStatu.busiStatus == 9 && bizClient != null) {

            LogUtils.i(TAG,"开始获取离线数据请求");
            writeMsg(Param.buildOffLineData());
        }
    }


    /**
     * description：进行获取离线数据详情请求
     *
     */
    public void buildGetOffLineDetailData() {
        if (NetStatu.busiStatus == 9 && bizClient != null) {

            LogUtils.i(TAG,"开始进行获取离线消息详情请求");
            // Takes the offline id list from DataManager, sends it as one detail request, then
            // clears it (count 0, list null) so the same ids are not requested again. A missing or
            // empty list sends nothing.
            GetOfflLineDataResult getOfflLineDataResult = DataManager.getInstance().getmGetOfflLineDataResult();
            if (getOfflLineDataResult != null ){
                List<GetOffLineIdItem> getOffLineIdItemList = getOfflLineDataResult.getmListMsgId();
                if (getOffLineIdItemList != null && getOffLineIdItemList.size() > 0){
                    writeMsg(Param.buildOffLineDetailData(getOffLineIdItemList));
                    // 清空列表数据
                    getOfflLineDataResult.setCount(0);
                    getOfflLineDataResult.setmListMsgId(null);
                    DataManager.getInstance().setmGetOfflLineDataResult(getOfflLineDataResult);
                }
            }
        }
    }

    /**
     * description：进行退出登录请求
     *
     */
    public void buildExit() {
        if (NetStatu.busiStatus == 9 && bizClient != null) {

            LogUtils.i(TAG,"开始进行退出登录请求");
            writeMsg(Param.buildExitData());
        }
    }

    /**
     * description：进行重新设置UserFlag请求
     *
     */
    public void buildSetUserId() {
        if (NetStatu.busiStatus == 9 && bizClient != null) {

            LogUtils.i(TAG,"ylgHandler开始进行重新设置UserFlag请求");
            writeMsg(Param.buildSetUserIdData());
        }else{
            LogUtils.i(TAG,"ylgHandler,buildSetUserId failed()");
        }
    }


    /**
     * description：进行设置sdk版本请求
     *
     */
    public void buildSetSdkVersion() {
        if (NetStatu.busiStatus == 9 && bizClient != null) {

            writeMsg(Param.buildSendSdkVersion(0,1));
        }
    }


    /**
     * description：进行消息ID设置为点击通知
     *
     */
    public void buildSetMsgId(List<String> strings) {
        // A null or empty list returns before the connection check, so nothing is logged or sent.
        if (strings == null || strings.size() == 0) {
            return;
        }


        if (NetStatu.busiStatus == 9 && bizClient != null) {

            LogUtils.i(TAG,"开始进行终端点击消息通知请求");
            // Each id string is wrapped in a GetOffLineIdItem in input order, e.g. ["a","b"] gives
            // two items with msgId a and b.
            List<GetOffLineIdItem> getOffLineIdItemList = new ArrayList<>();
            for (int i = 0; i < strings.size(); i++){
                GetOffLineIdItem getOffLineIdItem = new GetOffLineIdItem();
                getOffLineIdItem.setMsgId(strings.get(i));
                getOffLineIdItemList.add(getOffLineIdItem);
            }
            writeMsg(Param.buildSetMsgId(getOffLineIdItemList));
        }
    }


    public void writeMsg(Object msg) {
        if (mChannelHandlerContext != null) {
            // writeAndFlush queues the write on the Netty channel and returns without waiting; the
            // outcome is not checked.
            mChannelHandlerContext.writeAndFlush(msg);
        }
    }
}
