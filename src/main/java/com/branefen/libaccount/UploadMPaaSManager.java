/*
 * Turns app user actions into analytics events for the mPaaS MPLogger. Each public method builds a
 * fresh string map of named parameters and passes it, with an event id and a group name, to
 * MPLogger.event. Callers reach the methods through the single instance that getInstance returns.
 * Calls share no state except the mParams field, which the three travel methods overwrite on each
 * call, and the login-success path, which also sets the logger's user id. Many events add a
 * use_time stamp from CommonUtils.getCurrentTime, and reportAllEvent hands off to
 * MPLogger.uploadAll.
 */
package com.branefen.libaccount;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.CommonUtils;
import com.mpaas.mas.adapter.api.MPLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * @Descrip: 上传MPAAS系统 数据接口
 */
public class UploadMPaaSManager {

    /**
     * Log tag equal to the class's simple name, used by the LogUtils.d debug lines in the ad and
     * travel methods.
     */
    private static final String TAG = UploadMPaaSManager.class.getSimpleName();

    /**
     * Lazy holder: the JVM initializes this nested class, and so builds INSTANCE, once, on the
     * first getInstance call, and every later call returns that same object without any locking.
     */
    private static class Holder {
        private static final UploadMPaaSManager INSTANCE = new UploadMPaaSManager();
    }

    /**
     * Returns the shared instance; no method below keeps state between calls apart from mParams,
     * so callers need not hold their own reference.
     */
    public static UploadMPaaSManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 登录成功事件上传接口
     *
     * @param account 唯一标识（android端：userId,IOS端:MPaaS的UserID）
     * @param type    登录类型
     */
    public void reportLoginSuccessEvent(String account, String type) {
        // TextUtils.isEmpty is true for both null and "", so a login with no account sends nothing
        // at all, not even the user id.
        if (TextUtils.isEmpty(account)) {
            return;
        }

        Map<String, String> params = new HashMap<>();

        // type is stored as given; a null type stays in the map as a null value, which HashMap
        // allows.
        params.put("user_unique_id", account);
        params.put("login_type", type);
        // is_success and fail_reason use the same keys and string forms as the failure method, so
        // both outcomes land in one "config" event with a shared schema; success always sends an
        // empty fail_reason.
        params.put("is_success", "true");
        params.put("fail_reason", "");

        // Only the success path reports the login and sets the user id; the failure method makes
        // neither call, so a failed attempt never changes the identity the logger holds.
        MPLogger.reportUserLogin(account);

        //回传用户ID
        MPLogger.setUserId(account);

        //登录成功
        MPLogger.event("config", "userbehavior", params);
    }

    /**
     * 登录失败事件上传接口
     *
     * @param account    唯一标识（android端：userId,IOS端:MPaaS的UserID）
     * @param type       登录类型
     * @param resultCode 失败原因: 登录失败(fail_reason):打印失败的返回结果（返回码+返回信息）
     */
    public void reportLoginFailEvent(String account, String type, int resultCode, String resultMessage) {

        // Same guard as the success path: a null or empty account drops the failure report
        // entirely.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_unique_id", account);
        params.put("login_type", type);
        params.put("is_success", "false");
        // Worked example: resultCode 1001 with resultMessage "timeout" gives
        // "Code:1001,Message:timeout"; a null message becomes the text "null" through Java string
        // concatenation.
        params.put("fail_reason", "Code:" + resultCode + "," + "Message:" + resultMessage);
        MPLogger.event("config", "userbehavior", params);
    }

    /**
     * 注册成功事件上传接口
     */
    public void reportRegistSuccessEvent(String phone) {
        // Unlike login, registration has no empty check, so a null or empty phone is still sent.
        Map<String, String> params = new HashMap<>();
        // phone goes under regist_type; the failure method uses the same key, so both outcomes
        // share one "regist_submit" schema.
        params.put("regist_type", phone);
        params.put("is_success", "true");
        params.put("fail_reason", "");
        MPLogger.event("regist_submit", "userbehavior", params);
    }

    /**
     * 注册失败事件上传接口
     *
     * @param resultCode 失败原因: 注册失败(fail_reason):打印失败的返回结果（返回码+返回信息）
     */
    public void reportRegistFailEvent(String phone, int resultCode, String resultMessage) {
        Map<String, String> params = new HashMap<>();
        params.put("regist_type", phone);
        params.put("is_success", "false");
        // Built exactly like the login fail_reason, e.g. code 2 with message "exists" gives
        // "Code:2,Message:exists".
        params.put("fail_reason", "Code:" + resultCode + "," + "Message:" + resultMessage);
        MPLogger.event("regist_submit", "userbehavior", params);
    }

    /**
     * 绑定设备事件上传接口（成功）
     *
     * @param deviceImei    绑定设备的IMEI号
     * @param seriousNumber 绑定类型
     */
    public void reportBindDeviceSuccessEvent(String deviceImei, String seriousNumber) {
        // Success and failure share event id "bind_device" and the keys device_imei, bind_type,
        // is_success and fail_reason; only the last two tell the outcomes apart.
        Map<String, String> params = new HashMap<>();
        params.put("device_imei", deviceImei);
        params.put("bind_type", seriousNumber);
        params.put("is_success", "true");
        params.put("fail_reason", "");
        MPLogger.event("bind_device", "userbehavior", params);
    }

    /**
     * 绑定设备事件上传接口（失败）
     */
    public void reportBindDeviceFailEvent(String account, String device_type, int resultCode, String resultMessage) {
        Map<String, String> params = new HashMap<>();
        // The first argument fills device_imei, the same key the success method fills from
        // deviceImei.
        params.put("device_imei", account);
        params.put("bind_type", device_type);
        params.put("is_success", "false");
        params.put("fail_reason", "Code:" + resultCode + "," + "Message:" + resultMessage);
        MPLogger.event("bind_device", "userbehavior", params);
    }

    /**
     * 绑定设备界面浏览事件
     *
     * @param tabSelect         页签选择
     * @param deviceIconClick   选择哪个设备图标
     * @param scanButtonClick   扫码按钮点击
     */
    public void reportBindDevicePageEvent(String tabSelect, String deviceIconClick, String scanButtonClick) {
        // Sends only the three caller-supplied strings; this event carries no timestamp.
        Map<String, String> params = new HashMap<>();
        params.put("tab_select", tabSelect);
        params.put("device_icon_click", deviceIconClick);
        params.put("scan_button_click", scanButtonClick);
        MPLogger.event("bind_device_page", "userbehavior", params);
    }

    /**
     * 底部页签曝光事件
     */
    public void reportTabBottomEvent(String tabBottomName, String stayTime) {
        // stayTime is passed through as the caller computed it; this method adds no use_time.
        Map<String, String> params = new HashMap<>();
        params.put("tab_bottom_name", tabBottomName);
        params.put("stay_time", stayTime);
        MPLogger.event("tab_bottom", "userbehavior", params);
    }

    /**
     * 底部页签切页事件
     */
    public void reportClickTabBottomEvent(String tabBottomName) {
        Map<String, String> params = new HashMap<>();
        params.put("tab_bottom_name", tabBottomName);
        // use_time is read when the method runs, so it marks the moment the tab switch was
        // reported.
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("click_tab_bottom", "userbehavior", params);
    }

    /**
     * test 底部页签切页事件
     */
    public void reportTestClickTabBottomEvent(String tabBottomName) {
        Map<String, String> params = new HashMap<>();
        params.put("tab_bottom_name", tabBottomName);
        params.put("use_time", CommonUtils.getCurrentTime());
        // Same payload as reportClickTabBottomEvent but under a separate event id, so these
        // records stay apart from the regular tab-switch event.
        MPLogger.event("test_click_tab_bottom", "userbehavior", params);
    }

    /**
     * DVR设备--功能使用事件
     *
     * @param dvrUseButtonClick 功能页哪个按钮的功能
     * @param connectType       设备连接方式wifi或者蓝牙
     */
    public void reportDvrUseEvent(String dvrUseButtonClick, String connectType) {
        Map<String, String> params = new HashMap<>();
        params.put("dvr_use_button_click", dvrUseButtonClick);
        params.put("connect_type", connectType);
        params.put("use_time", CommonUtils.getCurrentTime());
        // DVR events go to the group "userbehavior_dvr" rather than "userbehavior", which the
        // login, tab and service events use.
        MPLogger.event("dvr_use", "userbehavior_dvr", params);
    }

    /**
     * DVR设备--地图页签点击事件
     *
     * @param mapTabName  地图页签切换
     * @param connectType 设备连接方式wifi或者蓝牙
     */
    public void reportDvrMapEvent(String mapTabName, String connectType) {
        Map<String, String> params = new HashMap<>();
        params.put("map_tab_name", mapTabName);
        params.put("connect_type", connectType);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("dvr_map", "userbehavior_dvr", params);
    }

    /**
     * DVR设备--设置页签点击事件
     *
     * @param deviceType   设备类型
     * @param settingParam 设备参数
     */
    public void reportDvrSettingEvent(String deviceType, String settingParam) {
        Map<String, String> params = new HashMap<>();
        params.put("device_type", deviceType);
        params.put("setting_param", settingParam);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("dvr_setting", "userbehavior_dvr", params);
    }

    /**
     * "智慧生活"页签点击事件
     */
    public void reportIntelligentServiceTabEvent(String serviceTabName) {
        Map<String, String> params = new HashMap<>();
        params.put("service_tab_name", serviceTabName);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("intelligent_server_tab", "userbehavior", params);
    }

    /**
     * "汽车卡片"页签点击事件
     */
    public void reportIntelligentCarCardEvent(String serviceTabName) {
        Map<String, String> params = new HashMap<>();
        params.put("service_tab_name", serviceTabName);
        params.put("use_time", CommonUtils.getCurrentTime());
        // Sends the same event id and keys as reportIntelligentServiceTabEvent, so the two reports
        // differ only by the serviceTabName value the caller passes.
        MPLogger.event("intelligent_server_tab", "userbehavior", params);
    }

    /**
     * DVR设备--看护页签点击事件
     */
    public void reportDvrServiceKanhuEvent(String deviceType, String serviceKanhuSetting) {
        Map<String, String> params = new HashMap<>();
        params.put("device_type", deviceType);
        params.put("service_kanhu_setting", serviceKanhuSetting);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("dvr_service_kanhu", "userbehavior_dvr", params);
    }

    /**
     * DVR设备--视频事故页签点击事件
     *
     * @param deviceType   设备类型
     * @param serviceShiGu 设备参数
     */
    public void reportDvrServiceShiGuEvent(String deviceType, String serviceShiGu) {
        Map<String, String> params = new HashMap<>();
        params.put("device_type", deviceType);
        params.put("service_shigu_click", serviceShiGu);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("dvr_service_shigu", "userbehavior_dvr", params);
    }

    /**
     * DVR设备--路况页签点击事件
     *
     * @param deviceType     设备类型
     * @param serviceLuxiang 设备参数
     */
    public void reportDvrServiceLuKuangEvent(String deviceType, String serviceLuxiang) {
        Map<String, String> params = new HashMap<>();
        params.put("device_type", deviceType);
        params.put("service_lukuang_setting", serviceLuxiang);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("dvr_service_lukuang", "userbehavior_dvr", params);
    }

    /**
     * DVR设备--我的游记页签点击事件
     */
    public void reportDvrServiceYouJiEvent(String deviceType, String serviceYouJiClick) {
        Map<String, String> params = new HashMap<>();
        params.put("device_type", deviceType);
        params.put("service_youji_click", serviceYouJiClick);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("dvr_service_youji", "userbehavior_dvr", params);
    }

    /**
     * DVR设备--看直播视频
     *
     * @param deviceType  设备类型 dvr
     * @param connectType 设备连接方式wifi或者蓝牙
     * @param totalTime   总时长
     */
    public void reportDvrLiveVideoEvent(String deviceType, String connectType, String totalTime) {
        Map<String, String> params = new HashMap<>();
        params.put("device_type", deviceType);
        params.put("connect_type", connectType);
        // totalTime is passed through as a string; the use_time beside it records when the report
        // was made, not when playback started.
        params.put("total_time", totalTime);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("dvr_live_video", "userbehavior_dvr", params);
    }

    /**
     * DVR设备--看回放视频
     *
     * @param deviceType  设备类型 dvr
     * @param connectType 设备连接方式wifi或者蓝牙
     * @param totalTime   总时长
     */
    public void reportDvrPlayBackVideoEvent(String deviceType, String connectType, String totalTime) {
        Map<String, String> params = new HashMap<>();
        params.put("device_type", deviceType);
        params.put("connect_type", connectType);
        params.put("total_time", totalTime);
        params.put("use_time", CommonUtils.getCurrentTime());
        // Keys are identical to the live-video event; the event id "dvr_playback_video" alone
        // separates the two.
        MPLogger.event("dvr_playback_video", "userbehavior_dvr", params);
    }

    /**
     * 车钥匙--功能入口
     *
     * @param functionClick 点击那个按钮
     */
    public void reportCarKeyUseEvent(String functionClick) {
        Map<String, String> params = new HashMap<>();
        params.put("function_click", functionClick);
        // Car key events fix device_type to the literal "CarKey", so callers pass only the action;
        // all three share the group "userbehavior_carkey".
        params.put("device_type", "CarKey");
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("carkey_use", "userbehavior_carkey", params);
    }

    /**
     * 车钥匙--提示弹窗
     *
     * @param functionClick 点击那个按钮
     */
    public void reportCarKeyDialogEvent(String functionClick) {
        Map<String, String> params = new HashMap<>();
        params.put("function_click", functionClick);
        params.put("device_type", "CarKey");
        params.put("use_time", CommonUtils.getCurrentTime());
        // Same payload as reportCarKeyUseEvent, told apart only by the event id.
        MPLogger.event("carkey_tips_dialog", "userbehavior_carkey", params);
    }

    /**
     * 车钥匙--设置
     */
    public void reportCarKeySettingEvent(String CarKeySettingParams) {
        Map<String, String> params = new HashMap<>();
        params.put("carkey_setting_params", CarKeySettingParams);
        params.put("device_type", "CarKey");
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("carkey_setting", "userbehavior_carkey", params);
    }

    /**
     * 开屏广告页广告曝光事件
     */
    public void reportAdsStartPageEvent(String adsContent, String adsButtonClick, String stayTime) {
        Map<String, String> params = new HashMap<>();
        params.put("ads_content", adsContent);
        params.put("ads_button_click", adsButtonClick);
        // Both the caller's stay_time and the clock-derived use_time are sent, so a record carries
        // the duration and the report moment together.
        params.put("stay_time", stayTime);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("ads_startpage", "userbehavior_ads", params);
    }
    /**
     * banner广告页广告点击事件
     *
     * @param adsContent banner样式类型（视觉稿）
     * @param adsDetails 广告详情内容
     * @param accountId  用户ID
     */
    public void reportAdsIntelligentBannerEvent(String adsContent, String adsDetails, String accountId) {
        // Debug line printing, in order, the content, details and account id about to be sent; it
        // runs before the map is built.
        LogUtils.d(TAG,"reportAdsIntelligentBannerEvent----"+",content----"+adsContent+",details----"+adsDetails+",accoundid----"+accountId);
        Map<String, String> params = new HashMap<>();
        params.put("ads_content", adsContent);
        params.put("ads_details", adsDetails);
        // accountId comes from the caller here, whereas the travel methods read it from
        // AccountManager themselves.
        params.put("user_unique_id", accountId);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("ads_intelligent_banner", "userbehavior_ads", params);
    }

    /**
     * 车卡位广告页广告点击事件
     *
     * @param adsContent 车卡位样式类型（视觉稿）
     * @param adsDetails 广告详情内容
     * @param accountId  用户ID
     * @param spaceId    广告位id
     */
    public void reportAdsIntelligentCarEvent(String adsContent, String adsDetails, String accountId,String spaceId) {
        LogUtils.d(TAG,"reportAdsIntelligentCarEvent----"+",content----"+adsContent+",details----"+adsDetails+",accoundid----"+accountId+",spaceID----"+spaceId);
        Map<String, String> params = new HashMap<>();
        params.put("ads_content", adsContent);
        params.put("ads_details", adsDetails);
        params.put("user_unique_id", accountId);
        // space_id is sent only by the car, home and popup ad events; the banner, details-list and
        // service-tend events leave it out.
        params.put("space_id", spaceId);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("ads_intelligent_car", "userbehavior_ads", params);
    }

    /**
     * 智能首页广告页广告点击事件
     *
     * @param adsContent 智能首页样式类型（视觉稿）
     * @param adsDetails 广告详情内容
     * @param accountId  用户ID
     * @param spaceId    广告位id
     */
    public void reportAdsIntelligentHomeEvent(String adsContent, String adsDetails, String accountId,String spaceId) {
        LogUtils.d(TAG,"reportAdsIntelligentHomeEvent----"+",content----"+adsContent+",details----"+adsDetails+",accoundid----"+accountId+",spaceID----"+spaceId);
        Map<String, String> params = new HashMap<>();
        params.put("ads_content", adsContent);
        params.put("ads_details", adsDetails);
        params.put("user_unique_id", accountId);
        params.put("space_id", spaceId);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("ads_intelligent_home", "userbehavior_ads", params);
    }

    /**
     * 广告明细列表广告点击事件
     *
     * @param adsContent 广告样式类型
     * @param adsDetails 广告详情内容
     * @param accountId  用户ID
     */
    public void reportAdsDetailsListEvent(String adsContent, String adsDetails, String accountId) {
        LogUtils.d(TAG,"reportAdsDetailsListEvent----"+",content----"+adsContent+",details----"+adsDetails+",accoundid----"+accountId);
        Map<String, String> params = new HashMap<>();
        params.put("ads_content", adsContent);
        params.put("ads_details", adsDetails);
        params.put("user_unique_id", accountId);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("ads_details_list", "userbehavior_ads", params);
    }

    /**
     * 弹窗广告点击事件
     *
     * @param adsContent 广告样式类型
     * @param adsDetails 广告详情内容
     * @param accountId  用户ID
     * @param spaceId    广告位id
     */
    public void reportAdsPopupEvent(String adsContent, String adsDetails, String accountId,String spaceId) {
        LogUtils.d(TAG,"reportAdsPopupEvent----"+",content----"+adsContent+",details----"+adsDetails+",accoundid----"+accountId+",spaceID----"+spaceId);
        Map<String, String> params = new HashMap<>();
        params.put("ads_content", adsContent);
        params.put("ads_details", adsDetails);
        params.put("user_unique_id", accountId);
        params.put("space_id", spaceId);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("ads_popup", "userbehavior_ads", params);
    }

    /**
     * 服务到点广告点击事件
     *
     * @param adsContent 广告样式类型
     * @param adsDetails 广告详情内容
     * @param accountId  用户ID
     */
    public void reportAdsServiceTendEvent(String adsContent, String adsDetails, String accountId) {
        LogUtils.d(TAG,"reportAdsServiceTendEvent----"+",content----"+adsContent+",details----"+adsDetails+",accoundid----"+accountId);
        Map<String, String> params = new HashMap<>();
        params.put("ads_content", adsContent);
        params.put("ads_details", adsDetails);
        params.put("user_unique_id", accountId);
        params.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("ads_service_tend", "userbehavior_ads", params);
    }

    /**
     * Field shared by the three travel methods. Each call assigns a new HashMap before filling it,
     * so a map already passed to MPLogger.event is never changed by a later call.
     */
    private Map<String, String> mParams;
    /**
     * 游记浏览
     */
    public void reportTravelBrowseEvent() {
        LogUtils.d(TAG,"reportTravelBrowseEvent()");
        mParams = new HashMap<>();
        // The account id is read from AccountManager at call time rather than passed in, so
        // callers supply no arguments.
        mParams.put("user_unique_id", AccountManager.getInstance().getAccountId());
        mParams.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("travel_browse", "userbehavior", mParams);
    }
    /**
     * 游记发布
     */
    public void reportTravelPublishEvent() {
        LogUtils.d(TAG,"reportTravelPublishEvent()");
        mParams = new HashMap<>();
        mParams.put("user_unique_id", AccountManager.getInstance().getAccountId());
        mParams.put("use_time", CommonUtils.getCurrentTime());
        MPLogger.event("travel_publish", "userbehavior", mParams);
    }
    /**
     * 游记发布结果
     */
    public void reportTravelPublishSuccessEvent(boolean isSuccess) {
        LogUtils.d(TAG,"reportTravelBrowseEvent()");
        mParams = new HashMap<>();
        mParams.put("user_unique_id", AccountManager.getInstance().getAccountId());
        mParams.put("use_time", CommonUtils.getCurrentTime());
        // Maps the boolean to the strings "true" or "false", the same text every other is_success
        // key carries.
        mParams.put("is_success",isSuccess ? "true" : "false");
        MPLogger.event("travel_publish_success", "userbehavior", mParams);
    }

    /**
     * 上传所有的日志文件接口
     */
    public void reportAllEvent() {
        // Hands off straight to MPLogger.uploadAll; it builds no event and touches no field here.
        MPLogger.uploadAll();
    }

}
