package com.branefen.aicar.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.CommonConst;
import com.branefen.libaccount.http.HttpConst;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rxhttp.RxHttp;

/**
 * WeChat's answer to the login screen's auth request. The code that WeChat gives is exchanged for the
 * user's access token, openid and unionid, then the user's nickname and head image are read, and the
 * result goes to LoginActivity as the in-app "WEIXIN_LOGIN_RESULT" broadcast: result 0 with unionid,
 * openid, nickname and headimgurl, or result 1 when the user refused or a request failed.
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();

    private IWXAPI api;

    /** WeChat's replies: access token (with openid and unionid) and user info; errcode is 0 on success. */
    static class WechatUser {
        int errcode;
        String errmsg;
        String access_token;
        String openid;
        String unionid;
        String nickname;
        String headimgurl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, CommonConst.weixinAppID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d(TAG, "onResp errCode = " + resp.errCode);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            requestUserInfo(((SendAuth.Resp) resp).code);
        } else {
            sendLoginResult(null);
        }
    }

    // 用授权码换取 access_token，再获取用户信息
    private void requestUserInfo(String code) {
        // The WeChat host, or the one that the system property "wechat.host" names in its place.
        String host = System.getProperty("wechat.host", HttpConst.WECHAT_HOST);
        RxHttp.get(host + "sns/oauth2/access_token")
                .add("appid", CommonConst.weixinAppID)
                .add("secret", CommonConst.weixinAppKey)
                .add("code", code)
                .add("grant_type", "authorization_code")
                .asClass(WechatUser.class)
                .flatMap(token -> RxHttp.get(host + "sns/userinfo")
                        .add("access_token", token.access_token)
                        .add("openid", token.openid)
                        .asClass(WechatUser.class))
                .as(RxLife.asOnMain(this))//感知生命周期，并在主线程回调
                .subscribe(user -> sendLoginResult(user.errcode == 0 ? user : null), throwable -> {
                    LogUtils.d(TAG, "requestUserInfo throwable = " + throwable);
                    sendLoginResult(null);
                });
    }

    // 将微信登录结果广播给登录页面；user 为空表示失败
    private void sendLoginResult(WechatUser user) {
        Intent intent = new Intent("WEIXIN_LOGIN_RESULT");
        intent.setPackage(getPackageName());
        intent.putExtra("result", user == null ? 1 : 0);
        if (user != null) {
            intent.putExtra("unionid", user.unionid);
            intent.putExtra("openid", user.openid);
            intent.putExtra("nickname", user.nickname);
            intent.putExtra("headimgurl", user.headimgurl);
        }
        sendBroadcast(intent);
        finish();
    }
}
