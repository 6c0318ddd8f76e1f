/*
 * Wraps the ad service from MCdpApi to fetch space info by code, refresh ads, show the splash ad,
 * and register an action executor that reports each intercepted click and routes it through
 * ActionRouter. The service is obtained lazily: every public entry point calls initService while
 * it is null and, if it stays null, skips the work or reports failure to its callback. Splash
 * timing is shared state, since showSplash stamps splashStartTime and reportSplashEvent measures
 * from it when the splash closes or is clicked. Placed-ad clicks go through interceptAction and
 * splash clicks through handleSpaceObjectClick, both using the same type-to-route table.
 */
package com.branefen.aicar.c.cdp;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.mpaas.cdp.ActionExecutor;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;

import java.util.HashMap;

/**
 * 功能【广告展示+跳转+埋点】
 */
public class AdManager {
    private String TAG = AdManager.class.getSimpleName();

    /**
     * Null until initService obtains it; each method that needs it retries initService first, so
     * callers never have to initialise it themselves.
     */
    private CdpAdvertisementService service;
    // 应用内显示的开始,单位毫秒
    private long splashStartTime;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialisation guarantees it is built once.
     */
    private static class InstanceHolder {
        private static final AdManager INSTANCE = new AdManager();
    }

    public static final AdManager getInstance() {
        return AdManager.InstanceHolder.INSTANCE;
    }

    /**
     * The ads client's service as its API provider gives it. Callers check for null after this and
     * retry on their next call.
     */
    public void initService() {
        service = MCdpApi.API.api().getCdpAdvertisementService();
    }

    /*-----------------------------空间信息---------------------------*/

    /**
     * 根据空间编码获取空间信息
     */
    public void fetchSpaceInfo(final String code, final AdLoadCallback callback) {
        // The outcome reaches the callback through onSuccess2 or onFail2; without a service,
        // onFail2 runs at once on the calling thread.
        if (null == service) {
            initService();
        }
        if (null != service) {
            LogUtils.d(TAG, "getSpaceInfoByCode,code =" + code);
            service.getSpaceInfoByCode(code, new CdpAdvertisementService.IAdGetSingleSpaceInfoCallBack() {
                @Override
                public void onSuccess(SpaceInfo spaceInfo) {
                    LogUtils.d(TAG, "getSpaceInfoByCode,onSuccess,spaceInfo =" + spaceInfo.toString());
                    if (null != callback) {
                        // The code passed back is the requested one captured from the argument, so
                        // one callback object can tell several requests apart.
                        callback.onSuccess2(code, spaceInfo);
                    }
                }

                @Override
                public void onFail() {
                    LogUtils.d(TAG, "getSpaceInfoByCode,onFail");
                    if (null != callback) {
                        callback.onFail2();
                    }
                }
            });
        } else {
            LogUtils.d(TAG, "getSpaceInfoByCode,null == service");
            if (null != callback) {
                callback.onFail2();
            }
        }
    }

    /**
     * Receives the fetchSpaceInfo result; CdpStatusManager uses it to mark a space available or
     * unavailable.
     */
    public interface AdLoadCallback {
        /**
         * 获取广告成功
         */
        void onSuccess2(String code, SpaceInfo spaceInfo);

        /**
         * 获取广告失败
         */
        void onFail2();
    }

    /*-----------------------------刷新广告信息---------------------------*/

    /**
     * 刷新广告
     */
    public void refreshAds() {
        // The start and end callbacks are left empty, so callers get no signal when the refresh
        // finishes; with no service nothing happens.
        if (null == service) {
            initService();
        }
        if (null != service) {
            service.refresh(new CdpAdvertisementService.IRefreshZoneCallBack() {
                @Override
                public void onStart() {
                    // 刷新广告开始
                }

                @Override
                public void onEnd() {
                    // 刷新广告结束
                }
            });
        }
    }

    /*-----------------------------动作拦截---------------------------*/

    public void registerActionExecutor(final Context context) {
        // The context given here is captured by the executor and used for every later click it
        // routes.
        if (null == service) {
            initService();
        }
        if (null != service) {
            service.setActionExecutor(new ActionExecutor() {
                @Override
                public boolean interceptAction(SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, String action) {
                    // 事件上报
                    reportAdEvent(spaceInfo, spaceObjectInfo, action);
                    // action is a JSON string; a missing type reads as empty, matches no branch
                    // and ends in false. Reporting happens before this, whatever the type.
                    String actionType = JsonUtils.getString(action, "type", "");
                    // 商城类型
                    if ("shop".equals(actionType)) {
                        String goodsId = JsonUtils.getString(action, "goodsId", "");
                        ActionRouter.getInstance().openShopItem(context, goodsId);
                        return true;
                        // 服务类型【权益】
                    } else if ("server".equals(actionType)) {
                        String serverId = JsonUtils.getString(action, "serverId", "");
                        ActionRouter.getInstance().openServerItem(context, serverId);
                        return true;
                        // h5类型
                    } else if ("h5".equals(actionType)) {
                        String url = JsonUtils.getString(action, "url", "");
                        ActionRouter.getInstance().openH5Page(context, url);
                        return true;
                        // 三方小程序类型【支付宝】
                    } else if ("alipay".equals(actionType)) {
                        String appId = JsonUtils.getString(action, "appId", "");
                        ActionRouter.getInstance().openThirdPartyApp(context, appId, "alipay", "");
                        return true;
                        // 三方小程序类型【微信】
                    } else if ("wechat".equals(actionType)) {
                        // For wechat the mini program id comes from the appId field and the
                        // optional page from path.
                        String userName = JsonUtils.getString(action, "appId", "");
                        String path = JsonUtils.getString(action, "path", "");
                        ActionRouter.getInstance().openThirdPartyApp(context, userName, "wechat", path);
                        return true;
                    } else if ("cdp_list".equals(actionType)) {
                        ActionRouter.getInstance().openCdpList(context);
                        return true;
                    }
                    // Only the six known types return true; anything else returns false without
                    // routing.
                    return false;
                }

                @Override
                public int executeAction(SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, String action) {
                    return 0;
                }
            });
        }
    }

    /*-----------------------------事件上报---------------------------*/

    /**
     * 广告点击事件上报
     *
     * @param spaceInfo
     * @param spaceObjectInfo
     * @param action
     */
    public void reportAdEvent(SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, String action) {
        // Nothing is reported unless both the space and the clicked object are present.
        if (spaceInfo == null || spaceObjectInfo == null) {
            return;
        }

        // The account id is read without a login check, unlike ActionRouter's URL builders.
        String userId = AccountManager.getInstance().getAccountId();

        // The space code picks the report method; the car pair, the home pair and the default case
        // also pass the code along, while yuzhi_01, cdp_detail_list and service_tend do not. In
        // every case a PIC object reports its href URL and a URL object its content, and other
        // content types report nothing. Example: a URL object in intelligent_home_right reports
        // its content through reportAdsIntelligentHomeEvent together with that code.
        switch (spaceInfo.spaceCode) {
            case "intelligent_car_left":
            case "intelligent_car_right":
                if ("PIC".equals(spaceObjectInfo.contentType)) {
                    UploadMPaaSManager.getInstance().reportAdsIntelligentCarEvent(spaceObjectInfo.getHrefUrl(), action, userId, spaceInfo.spaceCode);
                } else if ("URL".equals(spaceObjectInfo.contentType)) {
                    UploadMPaaSManager.getInstance().reportAdsIntelligentCarEvent(spaceObjectInfo.content, action, userId, spaceInfo.spaceCode);
                }
                break;
            case "intelligent_home_left":
            case "intelligent_home_right":
                if ("PIC".equals(spaceObjectInfo.contentType)) {
                    UploadMPaaSManager.getInstance().reportAdsIntelligentHomeEvent(spaceObjectInfo.getHrefUrl(), action, userId, spaceInfo.spaceCode);
                } else if ("URL".equals(spaceObjectInfo.contentType)) {
                    UploadMPaaSManager.getInstance().reportAdsIntelligentHomeEvent(spaceObjectInfo.content, action, userId, spaceInfo.spaceCode);
                }
                break;
            case "yuzhi_01":
                if ("PIC".equals(spaceObjectInfo.contentType)) {
                    UploadMPaaSManager.getInstance().reportAdsIntelligentBannerEvent(spaceObjectInfo.getHrefUrl(), action, userId);
                } else if ("URL".equals(spaceObjectInfo.contentType)) {
                    UploadMPaaSManager.getInstance().reportAdsIntelligentBannerEvent(spaceObjectInfo.content, action, userId);
                }
                break;
            case "cdp_detail_list":
                if ("PIC".equals(spaceObjectInfo.contentType)) {
                    UploadMPaaSManager.getInstance().reportAdsDetailsListEvent(spaceObjectInfo.getHrefUrl(), action, userId);
                } else if ("URL".equals(spaceObjectInfo.contentType)) {
                    UploadMPaaSManager.getInstance().reportAdsDetailsListEvent(spaceObjectInfo.content, action, userId);
                }
                break;
            case "service_tend":
                if ("PIC".equals(spaceObjectInfo.contentType)) {
                    UploadMPaaSManager.getInstance().reportAdsServiceTendEvent(spaceObjectInfo.getHrefUrl(), action, userId);
                } else if ("URL".equals(spaceObjectInfo.contentType)) {
                    UploadMPaaSManager.getInstance().reportAdsServiceTendEvent(spaceObjectInfo.content, action, userId);
                }
                break;
            // Every space code not listed above is reported through reportAdsPopupEvent, with the
            // code passed along.
            default:
                if ("PIC".equals(spaceObjectInfo.contentType)) {
                    UploadMPaaSManager.getInstance().reportAdsPopupEvent(spaceObjectInfo.getHrefUrl(), action, userId, spaceInfo.spaceCode);
                } else if ("URL".equals(spaceObjectInfo.contentType)) {
                    UploadMPaaSManager.getInstance().reportAdsPopupEvent(spaceObjectInfo.content, action, userId, spaceInfo.spaceCode);
                }
                break;
        }
    }

    /*-----------------------------启动页---------------------------*/

    public boolean isSplashPrepared() {
        // Returns false when no service can be obtained, so callers can skip the splash in that
        // case.
        if (null == service) {
            initService();
        }
        if (null != service) {
            return service.checkIfSplashPrepared();
        }
        return false;
    }

    public void showSplash(final Activity activity) {
        if (null == service) {
            initService();
        }
        if (null != service) {
            // 应用内显示的开始,单位毫秒
            splashStartTime = System.currentTimeMillis();
            // The start time is stamped before doSplash so the later close or jump report covers
            // the whole display; an empty HashMap is passed as doSplash's second argument.
            service.doSplash(activity, new HashMap<>(), new CdpAdvertisementService.IAdEventHandler() {
                // 事件上报
                @Override
                public void onClosed(SpaceInfo spaceInfo) {
                    // Closing also sends the boot_ads_scrip analytics event before the timed close
                    // report.
                    AnalyticsCollector.getInstance().trackEvent("boot_ads_scrip");
                    reportSplashEvent(spaceInfo, "Close");
                }

                @Override
                public void onJump(SpaceInfo spaceInfo) {
                    // The jump is reported before routing, so the measured duration stops at the
                    // click rather than at the opened page.
                    reportSplashEvent(spaceInfo, "Open");
                    handleSpaceObjectClick(activity, spaceInfo);
                }
            });
        }
    }

    private void handleSpaceObjectClick(Context context, SpaceInfo spaceInfo) {
        // Only the first object of the splash space is routed; a null space, list or first object
        // stops here.
        if (spaceInfo == null || null == spaceInfo.spaceObjectList) {
            return;
        }
        SpaceObjectInfo objectInfo = spaceInfo.spaceObjectList.get(0);
        if (objectInfo == null) {
            return;
        }
        String action = objectInfo.actionUrl;
        // Same type table as interceptAction but without a reportAdEvent call, because onJump has
        // already reported the click through reportSplashEvent.
        String actionType = JsonUtils.getString(action, "type", "");
        // 商城类型
        if ("shop".equals(actionType)) {
            String goodsId = JsonUtils.getString(action, "goodsId", "");
            ActionRouter.getInstance().openShopItem(context, goodsId);
            // 服务类型
        } else if ("server".equals(actionType)) {
            String serverId = JsonUtils.getString(action, "serverId", "");
            ActionRouter.getInstance().openServerItem(context, serverId);
            // h5类型
        } else if ("h5".equals(actionType)) {
            String url = JsonUtils.getString(action, "url", "");
            ActionRouter.getInstance().openH5Page(context, url);
            // 三方小程序类型
        } else if ("alipay".equals(actionType)) {
            String appId = JsonUtils.getString(action, "appId", "");
            ActionRouter.getInstance().openThirdPartyApp(context, appId, "alipay", "");
            // 三方小程序类型
        } else if ("wechat".equals(actionType)) {
            String userName = JsonUtils.getString(action, "appId", "");
            String path = JsonUtils.getString(action, "path", "");
            ActionRouter.getInstance().openThirdPartyApp(context, userName, "wechat", path);
        } else if ("cdp_list".equals(actionType)) {
            ActionRouter.getInstance().openCdpList(context);
        }
    }

    /**
     * Reports the first object's href URL with Open or Close and the seconds since showSplash set
     * splashStartTime. Example: a start of 1000 ms and an end of 4500 ms give 3500 / 1000.0 = 3.5,
     * sent as the string 3.5.
     */
    private void reportSplashEvent(SpaceInfo spaceInfo, String event) {
        if (spaceInfo == null) {
            return;
        }
        if (null == spaceInfo.spaceObjectList) {
            return;
        }
        SpaceObjectInfo objectInfo = spaceInfo.spaceObjectList.get(0);
        if (objectInfo == null) {
            return;
        }
        String url = objectInfo.getHrefUrl();
        // 应用内显示的结束,单位毫秒
        long splashEndTime = System.currentTimeMillis();
        // 计算结果,单位秒
        double durationSeconds = (splashEndTime - splashStartTime) / 1000.0;
        UploadMPaaSManager.getInstance().reportAdsStartPageEvent(url, event, String.valueOf(durationSeconds));
    }
}
