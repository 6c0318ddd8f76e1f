/*
 * Turns an ad action into a screen: shop and service items open H5 URLs in MarketingPushActivity,
 * plain links open GlWebActivity, a WeChat mini program is launched through the WeChat SDK, and
 * the ad list opens CdpDetailListActivity. Callers take the shared instance from getInstance and
 * call one public open method. The private URL builders read login state from AccountManager and
 * LoginManager at call time, so each URL carries whoever is signed in when the click happens.
 * Nothing is kept between calls.
 */
package com.branefen.aicar.c.cdp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.branefen.aicar.R;
import com.branefen.aicar.glpush.MarketingPushActivity;
import com.branefen.aicar.ui.activity.mpaas.CdpDetailListActivity;
import com.branefen.aicar.ui.activity.web.GlWebActivity;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.CommonConst;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.login.LoginManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 功能
 *      动作解析+跳转
 *      1、商城
 *      2、服务类型【权益】
 *      3、h5类型
 *      4、三方小程序【支付宝】
 *      5、三方小程序【微信】
 */
public class ActionRouter {
    /**
     * Created lazily by getInstance; it is the class's only field, so the instance just groups the
     * routing methods.
     */
    public static ActionRouter instance;


    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the second
     * check inside it stops two racing callers from each building one.
     */
    public static ActionRouter getInstance() {
        if (null == instance) {
            synchronized (ActionRouter.class) {
                if (null == instance) {
                    instance = new ActionRouter();
                }
            }
        }
        return instance;
    }

    private ActionRouter() {
    }

    /**
     * An empty or null goodsId opens the shop home page instead of a goods page; either way the
     * page is a URL handed to MarketingPushActivity.
     */
    public void openShopItem(Context context, String goodsId) {
        if (TextUtils.isEmpty(goodsId)) {
            // 打开首页
            openHomePage(context);
            return;
        }
        openGoodsDetail(context, goodsId);
    }

    /**
     * A service item with no id opens the equity page; with an id it opens the same goods-detail
     * URL that openShopItem builds for that id.
     */
    public void openServerItem(Context context, String serverId) {
        if (TextUtils.isEmpty(serverId)) {
            // 打开主页
            openEquityPage(context);
            return;
        }
        // 打开商品详情
        openGoodsDetailIfNotEmpty(context, serverId);
    }

    /**
     * Nothing opens for an empty URL; otherwise GlWebActivity gets the URL, an empty title and
     * showTitle set to true as extras.
     */
    public void openH5Page(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, GlWebActivity.class);
        intent.putExtra("loadurl", url);
        intent.putExtra("loadtitle", "");

        intent.putExtra("showTitle", true);
        context.startActivity(intent);
    }

    /**
     * Requires a non-empty appId; appType picks the target, and any type other than wechat or
     * alipay does nothing.
     */
    public void openThirdPartyApp(Context context, String appId, String appType, String path) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if ("wechat".equals(appType)) {
            launchWechatMiniProgram(context, appId, path);
        } else if ("alipay".equals(appType)) {
            checkNetworkForAlipay(appId);
        }
    }

    /**
     * Opens the list screen for space cdp_detail_list, the same code that reportAdEvent routes to
     * reportAdsDetailsListEvent.
     */
    public void openCdpList(Context context) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, CdpDetailListActivity.class);
        intent.putExtra("spaceId", "cdp_detail_list");
        context.startActivity(intent);
    }

    // H5地址构造-权益
    private String buildEquityUrl() {
        // Logged-in users get their session id as the sessionId query value, while guests get the
        // bare hash route. Example: with session S9 the result is the H5 server base plus
        // /scrm-equity-h5/#/?sessionId=S9.
        String baseUrl = HttpConst.SERVER_HTTP_CAR_LIFE_H5_SERVER;
        StringBuilder equityUrlBuilder = new StringBuilder();
        if (AccountManager.getInstance().isLogin()) {
            baseUrl += "/scrm-equity-h5/#/?sessionId=";
        } else {
            baseUrl += "/scrm-equity-h5/#/";
        }
        equityUrlBuilder.append(baseUrl);
        if (AccountManager.getInstance().isLogin()) {
            equityUrlBuilder.append(LoginManager.getInstance().getSessionId());
        }
        return equityUrlBuilder.toString();
    }

    private void openEquityPage(Context context) {
        if (null == context) {
            return;
        }
        // MarketingPushActivity reads the address from the url extra; the home and goods-detail
        // openers use the same key.
        Intent intent = new Intent(context, MarketingPushActivity.class);
        intent.putExtra("url", buildEquityUrl());
        context.startActivity(intent);
    }

    private void openHomePage(Context context) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, MarketingPushActivity.class);
        intent.putExtra("url", buildHomeUrl());
        context.startActivity(intent);
    }

    private String buildHomeUrl() {
        // The id parameter packs account id, session id and fixed fields joined by |. Logged in as
        // A1 with session S9 the URL ends in /home?id=A1|S9|2|index; logged out both ids are
        // empty, giving /home?id=||2|index.
        String baseUrl = HttpConst.SERVER_HTTP_CAR_LIFE_H5 + "/home?id=";
        StringBuilder homeUrlBuilder = new StringBuilder();
        homeUrlBuilder.append(baseUrl);
        String accountId = "";
        String sessionId = "";
        if (AccountManager.getInstance().isLogin()) {
            accountId = AccountManager.getInstance().getAccountId();
            sessionId = LoginManager.getInstance().getSessionId();
        }
        homeUrlBuilder.append(accountId).append("|").append(sessionId).append("|").append("2|index");
        return homeUrlBuilder.toString();
    }

    private void openGoodsDetail(Context context, String goodsId) {
        // Same packed id as buildHomeUrl but with three separators before the goods id: logged out
        // with goods g7 the URL ends in /goodsDetail?id=||2|||g7.
        String baseUrl = HttpConst.SERVER_HTTP_CAR_LIFE_H5 + "/goodsDetail?id=";
        StringBuilder homeUrlBuilder = new StringBuilder();
        homeUrlBuilder.append(baseUrl);
        String accountId = "";
        String sessionId = "";
        if (AccountManager.getInstance().isLogin()) {
            accountId = AccountManager.getInstance().getAccountId();
            sessionId = LoginManager.getInstance().getSessionId();
        }
        homeUrlBuilder.append(accountId).append("|").append(sessionId).append("|").append("2|||").append(goodsId);
        String homeUrl = homeUrlBuilder.toString();
        Intent intent = new Intent(context, MarketingPushActivity.class);
        intent.putExtra("url", homeUrl);
        context.startActivity(intent);
    }

    /**
     * Builds the same URL as openGoodsDetail; the emptiness check repeats the one openServerItem
     * has already made.
     */
    private void openGoodsDetailIfNotEmpty(Context context, String goodsId) {
        if (!TextUtils.isEmpty(goodsId)) {
            String baseUrl = HttpConst.SERVER_HTTP_CAR_LIFE_H5 + "/goodsDetail?id=";
            StringBuilder homeUrlBuilder = new StringBuilder();
            homeUrlBuilder.append(baseUrl);
            String accountId = "";
            String sessionId = "";
            if (AccountManager.getInstance().isLogin()) {
                accountId = AccountManager.getInstance().getAccountId();
                sessionId = LoginManager.getInstance().getSessionId();
            }
            homeUrlBuilder.append(accountId).append("|").append(sessionId).append("|").append("2|||").append(goodsId);
            String homeUrl = homeUrlBuilder.toString();
            Intent intent = new Intent(context, MarketingPushActivity.class);
            intent.putExtra("url", homeUrl);
            context.startActivity(intent);
        }
    }

    private void checkNetworkForAlipay(String appId) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.showShortResId(R.string.public_network_off);
        }
    }

    /**
     * 微信小程序跳转
     *
     * @param appId 小程序注册的appId
     * @param path  跳转的小程序路径
     */
    private void launchWechatMiniProgram(Context context, String appId, String path) {
        // Returns silently without a context or app id; when offline, a network-off toast is shown
        // instead of a launch.
        if (null == context || TextUtils.isEmpty(appId)) {
            return;
        }
        // path 此处需要打开固定连接【packageVip/pages/index/index】
        if (NetworkUtils.isNetworkAvailable()) {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            IWXAPI api = WXAPIFactory.createWXAPI(context, CommonConst.weixinAppID);
            // 小程序设置
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            // 小程序的原始id
            req.userName = appId;
            // An empty path leaves req.path unset; any non-empty value is replaced by the fixed
            // page path.
            if (!TextUtils.isEmpty(path)) {
                req.path = "packageVip/pages/index/index";
            }
            // 正式版:0，测试版:1，体验版:2
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req);
        } else {
            ToastHelper.showShortResId(R.string.public_network_off);
        }
    }
}
