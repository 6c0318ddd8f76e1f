// Stands in for the WeChat SDK's (com.tencent.mm.opensdk 6.8.0) WXApiImplV10, the IWXAPI that WXAPIFactory
// makes: the served one reaches the real WeChat app only, and takes an answer only with WeChat's own token
// and checksum. The members the login screen and WXEntryActivity call go to the WeChat stand-in
// (standin.wechat.WeChat) instead: WeChat is installed while it runs, an auth request goes to it, and its
// auth answer reaches the handler. Everything else is the served SDK's (BaseWXApiImplV10).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import standin.wechat.WeChat;

final class WXApiImplV10 extends BaseWXApiImplV10 {

    WXApiImplV10(Context context, String appId, boolean checkSignature, int launchMode) {
        super(context, appId, checkSignature, launchMode);
    }

    @Override
    public boolean isWXAppInstalled() {
        return WeChat.running() != null;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        WeChat weChat = WeChat.running();
        if (weChat == null || !(req instanceof SendAuth.Req)) {
            return super.sendReq(req);
        }
        weChat.authorize(context, appId, (SendAuth.Req) req);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle answer = intent.getExtras();
        // the answer's type, as BaseResp.toBundle writes it
        if (answer == null || answer.getInt("_wxapi_command_type") != ConstantsAPI.COMMAND_SENDAUTH) {
            return super.handleIntent(intent, handler);
        }
        handler.onResp(new SendAuth.Resp(answer));
        return true;
    }
}
