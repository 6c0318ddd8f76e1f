/*
 * Sends the app's account, message, cloud-security, payment, profile, region and car-key requests
 * through RxHttp, and reads login state from LoginManager and MmkvStore. Nearly every request
 * method follows one path: RxHttpManager builds the parameter map, RxHttp sends it and parses the
 * body into an entity, the body's code is checked with HttpSessionErrorHandler, and the outcome
 * goes to a feature-specific callback. Server-side failures pass the server's code and message;
 * stream errors mostly become code -1001 with a fixed message. Methods that take a LifecycleOwner
 * bind the request to it through RxLife, and the others run unbound. The only shared mutable state
 * is a list of account-info observers that callers register and that the notify methods walk in
 * registration order.
 */
package com.branefen.libaccount;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.CommonEntity;
import com.branefen.libaccount.http.entity.QuestAccessSivEntry;
import com.branefen.libaccount.http.entity.acountdata.AccountEntity;
import com.branefen.libaccount.http.entity.acountdata.BandedMobileCarKeyListEntity;
import com.branefen.libaccount.http.entity.acountdata.CarKeyRecpEntity;
import com.branefen.libaccount.http.entity.acountdata.LoginAuthEntity;
import com.branefen.libaccount.http.entity.acountdata.MobileCarKeyStateListEntity;
import com.branefen.libaccount.http.entity.cloudsecutiry.CloudSecurityDeleteEntity;
import com.branefen.libaccount.http.entity.cloudsecutiry.CloudSecurityListEntity;
import com.branefen.libaccount.http.entity.cloudsecutiry.CloudSecuritySaveEntity;
import com.branefen.libaccount.http.entity.cloudsecutiry.CloudSecuritySwitchEntity;
import com.branefen.libaccount.http.entity.devices.CarKeyDeleteEntity;
import com.branefen.libaccount.http.entity.devices.CarKeyInfoEntity;
import com.branefen.libaccount.http.entity.devices.CarKeyShareListDataEntity;
import com.branefen.libaccount.http.entity.devices.CarKeyUploadActionEntity;
import com.branefen.libaccount.http.entity.devices.CarKeyUrlGetEntity;
import com.branefen.libaccount.http.entity.devices.UserDeviceStatusEntity;
import com.branefen.libaccount.http.entity.message.MyMessageNewEntity;
import com.branefen.libaccount.http.entity.message.MyMsgTypeDetailEntity;
import com.branefen.libaccount.http.entity.person.CityEntity;
import com.branefen.libaccount.http.entity.person.ProvinceEntity;
import com.branefen.libaccount.http.entity.person.UpdateAccountCityDetailEntity;
import com.branefen.libaccount.http.entity.person.UpdateCarKeyCrepEntity;
import com.branefen.libaccount.http.entity.person.UpdateCarKeyNameEntity;
import com.branefen.libaccount.http.entity.person.UpdateSexEntity;
import com.branefen.libaccount.http.entity.shop.ShopAlipayEntity;
import com.branefen.libaccount.http.entity.shop.WeiXinPayEntity;
import com.branefen.libaccount.http.entity.tend.TendMediaFilesListEntity;
import com.branefen.libaccount.http.entity.tend.TendMsgEventListEntity;
import com.branefen.libaccount.http.inface.account.LoginCallBack;
import com.branefen.libaccount.http.inface.carkey.CarKeyDeleteCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeyInfoCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeyShareListCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeyShareStatusEditCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeyShareSwitchEditCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeyShareUrlGetCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeySwitchAutoSenseCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeyUploadActionCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeyUploadActionsCallback;
import com.branefen.libaccount.http.inface.carkey.RequestBandedMobileCarKeyListCallback;
import com.branefen.libaccount.http.inface.carkey.RequestMobileCarKeyStateListCallback;
import com.branefen.libaccount.http.inface.carkey.RequsetCarKeyRecpCallback;
import com.branefen.libaccount.http.inface.devicebind.RequestIntelligentDeviceListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.CloudSecurityDeleteCallBack;
import com.branefen.libaccount.http.inface.dvr4G.CloudSecurityListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.CloudSecuritySaveCallBack;
import com.branefen.libaccount.http.inface.dvr4G.CloudSecuritySwitchCallBack;
import com.branefen.libaccount.http.inface.message.MessageDataCallBack;
import com.branefen.libaccount.http.inface.message.NewMessageCallBack;
import com.branefen.libaccount.http.inface.message.RequestResultCallBack;
import com.branefen.libaccount.http.inface.person.GetCityListCallBack;
import com.branefen.libaccount.http.inface.person.GetProviceListCallBack;
import com.branefen.libaccount.http.inface.person.GetUpdataSexCallBack;
import com.branefen.libaccount.http.inface.person.UpdataAccountCityCallBack;
import com.branefen.libaccount.http.inface.person.UpdateCarKeyCrepCallBack;
import com.branefen.libaccount.http.inface.person.UpdateCarKeyNameCallBack;
import com.branefen.libaccount.http.inface.shop.GetOrderRepayAlipayCallBack;
import com.branefen.libaccount.http.inface.shop.GetOrderRepayWeixinCallBack;
import com.branefen.libaccount.http.inface.tend.TendGetMsgListCallBack;
import com.branefen.libaccount.http.inface.tend.TendMediaFilesListCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.rxjava.rxlife.RxLife;

import java.util.ArrayList;

import rxhttp.RxHttp;

/**
 * Use getInstance for the shared object. The observer list is a plain ArrayList with no locking,
 * so keep register, unregister and notify calls on one thread.
 */
public class AccountManager {

    private static AccountManager mInstance;

    /**
     * Tag used by every log line in this class, so all of its request traffic can be filtered
     * under one name in the log output.
     */
    private final String HTTP_TAG = "RxHttp_Account";

    /**
     * Update Callback List
     */
    private ArrayList<IUpdateAcountInfoObserver> updateAcountInfoObserverList = new ArrayList<>();

    /**
     * Observer contract for profile changes. An implementation added through registerListener gets
     * updateNickName or updateHeadIcon when notifyUpdateNickName or notifyUpdateHeadIcon runs on
     * the same AccountManager instance.
     */
    public interface IUpdateAcountInfoObserver {

        void updateNickName();

        void updateHeadIcon();

        void updateUserId();

    }

    /**
     * Singleton
     */
    private static class Holder {
        /**
         * Built by the JVM the first time Holder is touched, which only getInstance does. Class
         * initialization runs once and is thread-safe, so every getInstance call returns this one
         * object without explicit locking.
         */
        private static final AccountManager INSTANCE = new AccountManager();
    }

    /**
     * The constructor is public, so code can still build other instances, each with its own empty
     * observer list. Observers registered on such an instance are not reached by the notify calls
     * made on getInstance()'s object, and the reverse also holds.
     */
    public AccountManager() {

    }

    public static final AccountManager getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * Register an observation
     */
    public void registerListener(IUpdateAcountInfoObserver listener) {
        // The list is created with the instance and this class never sets it to null, so in
        // practice the add always runs.
        if (updateAcountInfoObserverList != null) {
            // Duplicates are not filtered. Registering the same listener twice stores it twice, so
            // each notify calls it twice.
            updateAcountInfoObserverList.add(listener);
        }
    }


    /**
     * Unregister an observation
     */
    public void unregisterListener(IUpdateAcountInfoObserver listener) {
        // ArrayList.remove(Object) drops only the first equal entry. A listener registered twice
        // needs two unregister calls, and removing one that was never added does nothing.
        if (updateAcountInfoObserverList != null) {
            updateAcountInfoObserverList.remove(listener);
        }
    }

    /**
     * Notify modified nickname observers
     */
    public void notifyUpdateNickName() {
        // Walks the list by index in registration order and calls each observer on the caller's
        // thread. With no observers the loop body never runs. No copy of the list is taken, so it
        // must not be changed from another thread while this runs.
        for (int i = 0; i < updateAcountInfoObserverList.size(); i++) {
            updateAcountInfoObserverList.get(i).updateNickName();
        }
    }


    /**
     * Notify modify avatar observer
     */
    public void notifyUpdateHeadIcon() {
        // Same walk as notifyUpdateNickName, but it calls updateHeadIcon on each registered
        // observer.
        for (int i = 0; i < updateAcountInfoObserverList.size(); i++) {
            updateAcountInfoObserverList.get(i).updateHeadIcon();
        }
    }

    /**
     * Check if user is logged in
     */
    public boolean isLogin() {
        // Login is judged only from the cached entity in LoginManager. A null entity or an empty
        // token counts as logged out, whatever else the entity holds. For example, an entity with
        // a mobile but an empty token gives false.
        AccountEntity accountEntity = LoginManager.getInstance().getLoginUserInfo();
        if (accountEntity == null || TextUtils.isEmpty(accountEntity.getToken())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Auto Login
     */
    public void autoLogin(LoginCallBack callBack, LifecycleOwner owner) {
        // When not logged in the method returns without calling the callback, so callers get
        // neither success nor failure and must not wait for one.
        if (!isLogin()) {
            return;
        }

        AccountEntity saveAccountEntity = getSaveAccountInfo();
        // The entity must also have a non-empty account id. Without one the method again returns
        // silently, with no callback.
        if (saveAccountEntity == null || TextUtils.isEmpty(saveAccountEntity.getToken()) || TextUtils.isEmpty(saveAccountEntity.getAccountId())) {
            return;
        }

        // Only the stored key and mobile are passed on. The request itself and the callback
        // invocation happen inside LoginManager.autoLogin, bound to the same owner.
        LoginManager.getInstance().autoLogin(saveAccountEntity.getKey(), saveAccountEntity.getMobile(), callBack, owner);
    }


    /**
     * Return current account name
     */
    public String getAccountName() {
        // The nickname is read from MmkvStore, not from the LoginManager entity, so it reflects
        // whatever value was last persisted under pref_nickname.
        String name = MmkvStore.getString("pref_nickname", "");
        // An empty or missing nickname falls back to the stored pref_mobile. The display name is
        // then the phone number saved on the device.
        if (TextUtils.isEmpty(name)) {
            //Fall back to the locally stored phone number
            name = MmkvStore.getString("pref_mobile", "");
        }
        return name;
    }


    /**
     * Return logged in account details
     */
    public AccountEntity getSaveAccountInfo() {
        // Returns LoginManager's entity directly, and isLogin treats a null result as logged out,
        // so callers must null-check before reading its fields.
        return LoginManager.getInstance().getLoginUserInfo();
    }

    /**
     * Return account
     */
    public String getAccountMobile() {
        AccountEntity accountEntity = LoginManager.getInstance().getLoginUserInfo();
        // The mobile on the logged-in entity is preferred. A null entity or an empty mobile gives
        // the empty string, and the MmkvStore lookup below then applies.
        String mobile = accountEntity != null && !TextUtils.isEmpty(accountEntity.getMobile()) ? accountEntity.getMobile() : "";
        if (TextUtils.isEmpty(mobile)) {
            //Get locally stored data if there is no login information
            mobile = MmkvStore.getString("pref_mobile", "");
        }
        return mobile;
    }

    /**
     * Returns the account ID
     */
    public String getAccountId() {
        AccountEntity accountEntity = LoginManager.getInstance().getLoginUserInfo();
        // Unlike getAccountMobile there is no stored fallback. With no entity, or an entity whose
        // id is empty, the result is the empty string.
        String accountId = accountEntity != null && !TextUtils.isEmpty(accountEntity.getAccountId()) ? accountEntity.getAccountId() : "";
        return accountId;
    }

    /**
     * Get new messages
     */
    public void getMyNewMessage(String createTime, NewMessageCallBack callBack, LifecycleOwner owner) {
        // RxHttpManager turns createTime into the query parameters, and the body is parsed into
        // MyMessageNewEntity. RxLife.asOnMain delivers both lambdas on the main thread and
        // disposes the request when the owner's lifecycle ends. If that happens before a response
        // arrives, neither callback method runs.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getMyNewMessageParams(createTime))
                .asClass(MyMessageNewEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    // Success is decided from the code inside the parsed body. A body that parses
                    // but carries a failing code still reaches this lambda and is reported through
                    // the failure callback with the server's own code and message.
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // Only the results carried by the entity are handed over, not the whole
                        // response.
                        callBack.onRequestNewMessageSuccess(response.getResults());
                    } else {
                        callBack.onRequestNewMessageFailure(response.getCode(), response.getMessage());
                    }
                    // Logged after the callback on both the success and the server-failure branch,
                    // so the log holds the full response either way. If the callback throws, this
                    // line is not reached.
                    LogUtils.d(HTTP_TAG, new Object[]{"getMyNewMessage请求成功返回：" + response.toString()});

                }, throwable -> {
                    // Network errors, parse errors and any other stream error land here. They are
                    // all reported with code -1001 and the same fixed server-error text, so
                    // callers cannot tell them apart by code.
                    callBack.onRequestNewMessageFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"getMyNewMessage请求失败throwable =" + throwable.toString()});

                });
    }

    /**
     * Get details of a certain type of message
     */
    public void requestMyMessageTypeData(int msgType, String curPage, MessageDataCallBack callBack, LifecycleOwner owner) {
        // The device serial argument comes from getCurConnectedDeviceSN in this class at call
        // time, together with msgType and the page string. The caller does not pass a serial.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRequestMyMessageTypeDataParams(getCurConnectedDeviceSN(), msgType, curPage))
                .asClass(MyMsgTypeDetailEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // Shares MessageDataCallBack and MyMsgTypeDetailEntity with
                        // requestSystemMsgData, so one callback implementation can serve both
                        // message lists.
                        callBack.onRequestMessagesSuccess(response.getResults());
                    } else {
                        callBack.onRequestMessagesFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"rxhttp,requestMyMessageTypeData请求成功返回：" + response.toString()});

                }, throwable -> {
                    callBack.onRequestMessagesFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"rxhttp,requestMyMessageTypeData请求失败throwable  =" + throwable.toString()});
                });
    }


    /**
     * Get System Message List
     */
    public void requestSystemMsgData(String curPage, MessageDataCallBack callBack, LifecycleOwner owner) {
        // Same entity and callback as requestMyMessageTypeData, but the parameters carry only the
        // page, with no device serial or message type.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRequestSystemMessageDataParams(curPage))
                .asClass(MyMsgTypeDetailEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onRequestMessagesSuccess(response.getResults());
                    } else {
                        callBack.onRequestMessagesFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"glsx.ddcb.mobile.getMessageList 请求成功返回：" + response.toString()});

                }, throwable -> {
                    callBack.onRequestMessagesFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{" glsx.ddcb.mobile.getMessageList 请求失败throwable  =" + throwable.toString()});
                });
    }


    /**
     * Get cloud security list
     */
    public void getCloudSecurityList(CloudSecurityListCallBack callBack, LifecycleOwner owner) {
        // Takes no arguments, so everything the request sends comes from
        // RxHttpManager.getCloudSecurityListParams. The request is bound to the owner's lifecycle
        // like the other owner-taking methods.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCloudSecurityListParams())
                .asClass(CloudSecurityListEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // The results list from the entity is passed on. The code, message and any
                        // other entity fields stay behind.
                        callBack.onRequestCloudSecurityListSuccess(response.getResults());
                    } else {
                        callBack.onRequestCloudSecurityListFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"getCloudSecurityList请求成功返回：" + response.toString()});


                }, throwable -> {
                    callBack.onRequestCloudSecurityListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"getCloudSecurityList请求失败throwable =" + throwable.toString()});
                });

    }

    /**
     * Switch cloud security
     */
    public void switchCloudSecurity(boolean status, String groupId, CloudSecuritySwitchCallBack callBack, LifecycleOwner owner) {
        // The boolean status and groupId are converted into request parameters by RxHttpManager.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCloudSecuritySwitchParams(status, groupId))
                .asClass(CloudSecuritySwitchEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // Success carries no data, so the caller learns only that the server
                        // accepted the change and has to keep the requested status itself.
                        callBack.onRequestCloudSecuritySwitchSuccess();
                    } else {
                        callBack.onRequestCloudSecuritySwitchFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"switchCloudSecurity请求成功返回：" + response.toString()});

                }, throwable -> {
                    callBack.onRequestCloudSecuritySwitchFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"switchCloudSecurity请求失败throwable =" + throwable.toString()});

                });
    }

    /**
     * Save cloud security
     */
    public void saveCloudSecurity(String groupId, String plateNumber, String deviceSn, String packageId, CloudSecuritySaveCallBack callBack, LifecycleOwner owner) {
        // Group id, plate number, device serial and package id go to RxHttpManager in that order
        // to build one request.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCloudSecuritySaveParams(groupId, plateNumber, deviceSn, packageId))
                .asClass(CloudSecuritySaveEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // Success hands back the group id read from the response body. It is the
                        // same kind of value that switchCloudSecurity and deleteCloudSecurity take
                        // as groupId.
                        callBack.onRequestCloudSecuritySaveSuccess(response.getGroupId());
                    } else {
                        callBack.onRequestCloudSecuritySaveFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"saveCloudSecurity请求成功返回：" + response.toString()});

                }, throwable -> {
                    callBack.onRequestCloudSecuritySaveFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"saveCloudSecurity请求失败throwable =" + throwable.toString()});
                });

    }

    /**
     * Cancel or delete cloud security function
     */
    public void deleteCloudSecurity(String groupId, CloudSecurityDeleteCallBack callBack, LifecycleOwner owner) {
        // Needs only the group id. As in the switch call, success reports completion with no data.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCloudSecurityDeleteParams(groupId))
                .asClass(CloudSecurityDeleteEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onRequestCloudSecurityDeleteSuccess();
                    } else {
                        callBack.onRequestCloudSecurityDeleteFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"deleteCloudSecurity请求成功返回：" + response.toString()});

                }, throwable -> {
                    callBack.onRequestCloudSecurityDeleteFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"deleteCloudSecurity请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Request tend message box list
     */
    public void requestTendMsgBoxList(int page, int size, TendGetMsgListCallBack callBack, LifecycleOwner owner) {
        // The page and size values pass through unchanged to the parameter builder.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getTendMsgBoxListParams(page, size))
                .asClass(TendMsgEventListEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // The whole parsed entity is handed over rather than an inner list, so the
                        // callback receives every field the entity read from the body.
                        callBack.onTendGetMsgListSuccess(response);
                    } else {
                        callBack.onTendGetMsgListFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"glsx.aielf.message.box.look请求成功返回：" + response.toString()});

                }, throwable -> {
                    callBack.onTendGetMsgListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"glsx.aielf.message.box.look请求失败throwable  =" + throwable.toString()});

                });
    }

    /**
     * Request tend media files list
     */
    public void requestTendMediaFilesList(int type, TendMediaFilesListCallBack callBack, LifecycleOwner owner) {
        // The int type is the only input. As in requestTendMsgBoxList, success passes the complete
        // entity to the callback.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getTendMediaFilesParams(type))
                .asClass(TendMediaFilesListEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onTendMediaFilesListSuccess(response);
                    } else {
                        callBack.onTendMediaFilesListFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"glsx.accounts.media.files.with.behavior请求成功返回：" + response.toString()});

                }, throwable -> {
                    callBack.onTendMediaFilesListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"glsx.accounts.media.files.with.behavior请求失败throwable =" + throwable.toString()});

                });
    }

    /**
     * Request WeChat payment parameters
     */
    public void getServiceorderRepayForWeixin(String orderNo, String orderName, GetOrderRepayWeixinCallBack callBack, LifecycleOwner owner) {
        // The URL is SERVER_URL plus a fixed path ending in a question mark, not the
        // SERVER_HTTP_ADDRESS the message and profile calls use. The Weixin and Alipay methods
        // send identical parameters to this same URL and differ only in the entity class the body
        // is parsed into.
        RxHttp.get(HttpConst.SERVER_URL + "/gopcarservice/mtn/lo/order/payOrder.shtml?")
                .addAll(RxHttpManager.getServiceorderRepayParams(orderNo, orderName))
                .asClass(WeiXinPayEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onGetOrderRepayWeixinSuccess(response);
                    } else {
                        callBack.onGetOrderRepayWeixinFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"getServiceorderRepayForWeixin请求成功返回：" + response.toString()});

                }, throwable -> {
                    callBack.onGetOrderRepayWeixinFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"getServiceorderRepayForWeixin请求失败throwable =" + throwable.toString()});

                });
    }

    /**
     * 请求支付宝支付参数
     */
    public void getServiceorderRepayForAlipay(String orderNo, String orderName, GetOrderRepayAlipayCallBack callBack, LifecycleOwner owner) {
        // Same endpoint and parameters as getServiceorderRepayForWeixin. Parsing into
        // ShopAlipayEntity decides which fields the Alipay callback can read.
        RxHttp.get(HttpConst.SERVER_URL + "/gopcarservice/mtn/lo/order/payOrder.shtml?")
                .addAll(RxHttpManager.getServiceorderRepayParams(orderNo, orderName))
                .asClass(ShopAlipayEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // The full entity goes to the callback, which therefore holds whatever
                        // payment fields the body carried.
                        callBack.onGetOrderRepayAlipaySuccess(response);
                    } else {
                        callBack.onGetOrderRepayAlipayFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"getServiceorderRepayForAlipay请求成功返回：" + response.toString()});

                }, throwable -> {
                    callBack.onGetOrderRepayAlipayFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"getServiceorderRepayForAlipay请求失败throwable =" + throwable.toString()});

                });
    }


    /**
     * Update gender
     */
    public void updateSex(String nickName, int gender, GetUpdataSexCallBack callBack, LifecycleOwner owner) {
        // The nickname is sent together with the gender, so the caller must supply the current
        // nickname even when only the gender changes.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getUpdateSexParam(nickName, gender))
                .asClass(UpdateSexEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // Success passes no data, and this method does not call
                        // notifyUpdateNickName or notifyUpdateHeadIcon, so registered observers
                        // are not told of the change.
                        callBack.onGetUpdataSexSuccess();
                    } else {
                        callBack.onGetUpdataSexFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"updateSex 请求成功返回：" + response.toString()});

                }, throwable -> {
                    callBack.onGetUpdataSexFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"updateSex 请求失败throwable =" + throwable.toString()});

                });
    }

    /**
     * 修改用户城市地址
     */
    public void updateAccountCityDetail(int gender, String nickName, int city, String address, UpdataAccountCityCallBack callBack, LifecycleOwner owner) {
        // Gender, nickname, city code and address are all sent in one request, handed to
        // RxHttpManager in that order. The argument order of this method differs from updateSex,
        // which takes nickName first.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.updateAccountCityDetail(gender, nickName, city, address))
                .asClass(UpdateAccountCityDetailEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onUpdataAccountCitySuccess();
                    } else {
                        callBack.onUpdataAccountCityFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"updateSex请求成功返回：" + response.toString()});

                }, throwable -> {
                    callBack.onUpdataAccountCityFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"updateSex请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * 获取省列表
     */
    public void getProviceList(GetProviceListCallBack callBack, LifecycleOwner owner) {
        // Takes no input. Success hands over the whole ProvinceEntity, whose entries supply the
        // provinceId that getCityList expects.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getProviceListParams())
                .asClass(ProvinceEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onGetProviceListSuccess(response);
                    } else {
                        callBack.onGetProviceListFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"getProviceList请求成功返回：" + response.toString()});

                }, throwable -> {
                    callBack.onGetProviceListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"getProviceList请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * 获取城市列表
     */
    public void getCityList(String provinceId, GetCityListCallBack callBack, LifecycleOwner owner) {
        // The provinceId string is the only parameter. Success passes the whole CityEntity, as
        // getProviceList does for provinces.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCityListParams(provinceId))
                .asClass(CityEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onGetCityListSuccess(response);
                    } else {
                        callBack.onGetCityListFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"getCityList请求成功返回：" + response.toString()});

                }, throwable -> {
                    callBack.onGetCityListFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"getCityList请求失败throwable =" + throwable.toString()});
                });
    }


    /**
     * Upload a device function click
     */
    public void uploadActionDeviceFunctionClick(String logno, String token) {
        // Sent to SERVER_HTTP_ADDRESS_lVMI. There is no callback and no lifecycle binding, so the
        // request runs to the end even after the calling screen is gone, and its outcome appears
        // only in the log.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getUploadActionDeviceClickParams(logno, token))
                .asClass(CommonEntity.class)
                .subscribe(response -> {
                    LogUtils.d(HTTP_TAG, new Object[]{"uploadActionDeviceFunctionClick 请求成功返回：" + response.toString()});
                }, throwable -> {
                    LogUtils.d(HTTP_TAG, new Object[]{"uploadActionDeviceFunctionClick 请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Request car key reception
     */
    public void requestCarKeyRecp(String carkeyReceptionId, RequsetCarKeyRecpCallback callback) {
        // There is no LifecycleOwner, so this chain has no RxLife main-thread switch and is not
        // disposed with any screen. A UI caller must move to the main thread itself before
        // touching views in the callback.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getCarKeyRecpParams(carkeyReceptionId))
                .asClass(CarKeyRecpEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // A success code alone is not enough, because the data must also be
                        // present. For example, if the code passes the handler but the data is
                        // null, onCarKeyRecpFailure receives that same success code with the
                        // server's message.
                        if (response != null && response.getData() != null) {
                            // The callback may be null in this method, and every use of it is
                            // guarded, so a null callback just means the result is only logged.
                            if (callback != null) {
                                callback.onCarKeyRecpSuccess(response.getData());
                            }
                        } else {
                            if (callback != null) {
                                callback.onCarKeyRecpFailure(response.getCode(), response.getMessage());
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onCarKeyRecpFailure(response.getCode(), response.getMessage());
                        }
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"requestCarKeyRecp 请求成功返回：" + response.toString()});
                }, throwable -> {
                    if (callback != null) {
                        callback.onCarKeyRecpFailure(-1001, "服务器异常");
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"requestCarKeyRecp 请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Request Vehicle Key Binding Mobile Phone
     */
    public void requestBandedMobileCarKeyList(RequestBandedMobileCarKeyListCallback callback) {
        // The parameters come from RxHttpManager alone. Unlike requestCarKeyRecp, a success code
        // with null data still counts as success, so null can reach
        // onBandedMobileCarKeyListSuccess.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getBandedCarKeyRecpList())
                .asClass(BandedMobileCarKeyListEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        if (callback != null) {
                            callback.onBandedMobileCarKeyListSuccess(response.getData());
                        }
                    } else {
                        if (callback != null) {
                            callback.onBandedMobileCarKeyListFailure(response.getCode(), response.getMessage());
                        }
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"-------requestBandedMobileCarKeyList 请求成功返回：" + response.toString()});
                }, throwable -> {
                    if (callback != null) {
                        callback.onBandedMobileCarKeyListFailure(-1001, "服务器异常");
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"------requestBandedMobileCarKeyList 请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Request Binding Mobile Key State List
     */
    public void requestMobileCarKeyStateList(String carkeyMobileMc, RequestMobileCarKeyStateListCallback callback) {
        // Filters by the given carkeyMobileMc string. Like the banded list call, it guards the
        // callback against null and passes the entity's data through without checking it.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getCarKeyMoblieMacParams(carkeyMobileMc))
                .asClass(MobileCarKeyStateListEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        if (callback != null) {
                            callback.onMobileCarKeyStateListSuccess(response.getData());
                        }
                    } else {
                        if (callback != null) {
                            callback.onMobileCarKeyStateListFailure(response.getCode(), response.getMessage());
                        }
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"requestMobileCarKeyStateList 请求成功返回：" + response.toString()});
                }, throwable -> {
                    if (callback != null) {
                        callback.onMobileCarKeyStateListFailure(-1001, "服务器异常");
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"requestMobileCarKeyStateList 请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * 更新接收任务
     */
    public void updateCarKeyRecp(String carkeyReceptionId, String carkeyMobileMc, String carkeyReceptionRemark, String carkeyReceptionRedirectUrl, String receive, UpdateCarKeyCrepCallBack callBack, LifecycleOwner owner) {
        // The five strings go to RxHttpManager.updateCarKeyRecp in this order. The callback is
        // used without a null check here, so a null callBack throws inside the response lambda.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.updateCarKeyRecp(carkeyReceptionId, carkeyMobileMc, carkeyReceptionRemark, carkeyReceptionRedirectUrl, receive))
                .asClass(UpdateCarKeyCrepEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onUpdateCarKeyCrepSuccess();
                    } else {
                        callBack.onUpdateCarKeyCrepFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"updateCarKeyRecp：" + response.toString()});

                }, throwable -> {
                    callBack.onUpdateCarKeyCrepFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"updateCarKeyRecp请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Update car key reception without a callback
     */
    public void updateCarKeyRecpPost(String carkeyReceptionId, String carkeyMobileMc, String carkeyReceptionRemark,
                                     String carkeyReceptionRedirectUrl, String receive) {
        // Same endpoint and parameters as updateCarKeyRecp, but with no callback and no owner, so
        // the result only reaches the log.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.updateCarKeyRecp(carkeyReceptionId, carkeyMobileMc, carkeyReceptionRemark, carkeyReceptionRedirectUrl, receive))
                .asClass(UpdateCarKeyCrepEntity.class)
                .subscribe(response -> {
                    // Here success means the code equals 0 exactly. HttpSessionErrorHandler is not
                    // consulted, unlike in updateCarKeyRecp.
                    if (0 == response.getCode()) {
                        LogUtils.d(HTTP_TAG, new Object[]{"updateCarKeyRecpPost success"});
                    } else {
                        LogUtils.d(HTTP_TAG, new Object[]{"updateCarKeyRecpPost failed" + response.toString()});
                    }
                }, throwable -> {
                    LogUtils.d(HTTP_TAG, new Object[]{"updateCarKeyRecpPost 请求失败throwable =" + throwable.toString()});
                });
    }


    /**
     * 修改车钥匙名称
     */
    public void updateCarKeyName(String name, String carKeyId, UpdateCarKeyNameCallBack callBack, LifecycleOwner owner) {
        // The new name and the key id are sent together. Success passes no data, so the caller
        // keeps the name it sent if it wants to show it.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.updateCarKeyName(name, carKeyId))
                .asClass(UpdateCarKeyNameEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onUpdateCarKeyNameSuccess();
                    } else {
                        callBack.onUpdateCarKeyNameFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"updateCarKeyName：" + response.toString()});

                }, throwable -> {
                    callBack.onUpdateCarKeyNameFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"updateCarKeyName 请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Car life login authorization
     */
    public void loginAuth(String phone) {
        // Unlike the GET methods, this posts a form to the car-life address, with the method name
        // fixed in the query string and the parameters built from the phone in the body.
        RxHttp.postForm(HttpConst.SERVER_HTTPS_CAR_LIFE + "?method=ddh.carlife.user.app.auth")
                .addAll(RxHttpManager.getLoginAuthParams(phone))
                .asClass(LoginAuthEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // The returned data is not stored or passed anywhere. A success code with
                        // data logs one line, and a success code with null data logs nothing at
                        // all.
                        if (response.getData() != null) {
                            LogUtils.d(HTTP_TAG, new Object[]{"loginAuth -- Success()"});
                        }
                    } else {
                        LogUtils.d(HTTP_TAG, new Object[]{"loginAuth -- requestFailed(): " + response.toString()});
                    }
                }, throwable -> {
                    LogUtils.e(HTTP_TAG, new Object[]{"loginAuth requestFailed throwable=" + throwable.toString()});
                });
    }

    /**
     * Request H5 Page Address
     */
    public void requestSeverH5Link(String logno) {
        // Posts to the same car-life address as loginAuth with a different method name. The body
        // is parsed with LoginAuthEntity, so only fields that entity declares are read.
        RxHttp.postForm(HttpConst.SERVER_HTTPS_CAR_LIFE + "?method=ddh.carlife.equity.h5.redirect.get")
                .addAll(RxHttpManager.getSeverH5LinkParams(logno))
                .asClass(LoginAuthEntity.class)
                .subscribe(response -> {
                    // As in loginAuth, the result goes no further than the log, and there is no
                    // callback to receive the link.
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        if (response.getData() != null) {
                            LogUtils.d(HTTP_TAG, new Object[]{"requestSeverH5Link -- Success()"});
                        }
                    } else {
                        LogUtils.d(HTTP_TAG, new Object[]{"requestSeverH5Link -- requestFailed(): " + response.toString()});
                    }
                }, throwable -> {
                    LogUtils.e(HTTP_TAG, new Object[]{"requestSeverH5Link requestFailed throwable=" + throwable.toString()});
                });
    }

    /**
     * Upload Car Key Action
     */
    public void uploadCarKeyAction(String carKeyId, String actionType, CarKeyUploadActionCallback callback, LifecycleOwner owner) {
        // The key id and action type are sent to SERVER_HTTP_ADDRESS_lVMI. The request is bound to
        // the owner and delivered on the main thread.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getUploadCarKeyActionsParams(carKeyId, actionType))
                .asClass(CarKeyUploadActionEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // The flag is true only when the data equals 1. For example, data 0 on a
                        // success code gives onCarKeyUploadActionSuccess(false), so callers must
                        // check the flag as well as which method was called.
                        callback.onCarKeyUploadActionSuccess(1 == response.getData());
                    } else {
                        callback.onCarKeyUploadActionFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"uploadCarKeyActions 请求成功返回：" + response.toString()});

                }, throwable -> {
                    callback.onCarKeyUploadActionFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"uploadCarKeyActions 请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Upload car key action without lifecycle binding
     */
    public void uploadCarKeyActionPost(String carKeyId, String actionType, CarKeyUploadActionCallback callback) {
        // The same request as uploadCarKeyAction without RxLife. It is neither tied to a screen's
        // lifecycle nor moved to the main thread, and the callback must be non-null.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getUploadCarKeyActionsParams(carKeyId, actionType))
                .asClass(CarKeyUploadActionEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callback.onCarKeyUploadActionSuccess(1 == response.getData());
                    } else {
                        callback.onCarKeyUploadActionFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"uploadCarKeyActions 请求成功返回：" + response.toString()});

                }, throwable -> {
                    callback.onCarKeyUploadActionFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"uploadCarKeyActions 请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Delete Car Key
     */
    public void deleteCarKey(String carKeyId, CarKeyDeleteCallback callback, LifecycleOwner owner) {
        // Bound to the owner. The callback is used without a null check, so callers must pass one.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getDeleteCarKeyParams(carKeyId))
                .asClass(CarKeyDeleteEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // Reports true only for data 1, so any other value on a success code
                        // reaches the success method with false.
                        callback.onCarKeyDeleteSuccess(1 == response.getData());
                    } else {
                        callback.onCarKeyDeleteFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"deleteCarKey 请求成功返回：" + response.toString()});

                }, throwable -> {
                    callback.onCarKeyDeleteFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"deleteCarKey 请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Switch car key auto sense
     */
    public void switchCarKeyAutoSense(String status, String carKeyId, String signal, CarKeySwitchAutoSenseCallback callback, LifecycleOwner owner) {
        // Status, key id and signal go to RxHttpManager in that order. The body is parsed with
        // CarKeyDeleteEntity, the entity deleteCarKey uses.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getSwitchCarKeyAutoSenseParams(status, carKeyId, signal))
                .asClass(CarKeyDeleteEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // As in deleteCarKey, the flag passed on is whether the data equals 1.
                        callback.onCarKeySwitchAutoSenseSuccess(1 == response.getData());
                    } else {
                        callback.onCarKeySwitchAutoSenseFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"switchCarKeyAutoSense 请求成功返回：" + response.toString()});

                }, throwable -> {
                    callback.onCarKeySwitchAutoSenseFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"switchCarKeyAutoSense 请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Switch car key auto sense without lifecycle binding
     */
    public void switchCarKeyAutoSensePost(String status, String carKeyId, String signal, CarKeySwitchAutoSenseCallback callback) {
        // The unbound counterpart of switchCarKeyAutoSense. The same parameters and parsing are
        // used, with no owner and no main-thread switch.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getSwitchCarKeyAutoSenseParams(status, carKeyId, signal))
                .asClass(CarKeyDeleteEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callback.onCarKeySwitchAutoSenseSuccess(1 == response.getData());
                    } else {
                        callback.onCarKeySwitchAutoSenseFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"switchCarKeyAutoSense 请求成功返回：" + response.toString()});

                }, throwable -> {
                    callback.onCarKeySwitchAutoSenseFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"switchCarKeyAutoSense 请求失败throwable =" + throwable.toString()});
                });

    }

    /**
     * Get all car key information for binding account
     */
    public void getAccountCarKeyInfo(CarKeyInfoCallback callback) {
        // No owner and no null check, so the callback must be non-null and runs on the thread the
        // response arrives on. With a plain RxJava subscribe, an exception thrown by the success
        // callback is passed to the error lambda, which then reports -1001.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getAccountCarKeyInfoParams())
                .asClass(CarKeyInfoEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // Success passes the entity's list field, not a data field as the other
                        // car-key calls do.
                        callback.onCarKeyInfoSuccess(response.getList());
                    } else {
                        callback.onCarKeyInfoFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"getAccountCarKeyInfo 请求成功返回：" + response.toString()});

                }, throwable -> {
                    callback.onCarKeyInfoFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, new Object[]{"getAccountCarKeyInfo 请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Car Key Sharing List
     */
    public void requestCarKeyShareList(String groupId, String carKeyId, String linkStatus, CarKeyShareListCallback callback) {
        // Group id, key id and link status are the three inputs to the share-list parameters.
        // Every callback use is null-guarded.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getCarKeyShareListParams(groupId, carKeyId, linkStatus))
                .asClass(CarKeyShareListDataEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        if (callback != null) {
                            callback.onCarKeyShareListSuccess(response.getData());
                        }
                    } else {
                        if (callback != null) {
                            callback.onCarKeyShareListFailure(response.getCode(), response.getMessage());
                        }
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"requestCarKeyShareList 请求成功返回：" + response.toString()});
                }, throwable -> {
                    if (callback != null) {
                        callback.onCarKeyShareListFailure(-1001, "服务器异常");
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"requestCarKeyShareList 请求失败throwable =" + throwable.toString()});
                });
    }


    /**
     * Send Sharing Key State Switch
     */
    public void requestCarKeyShareSwitchEdit(String linkMc, String carKeyPower, CarKeyShareSwitchEditCallback callback) {
        // The body is parsed only as the generic CommonEntity, so nothing beyond the code and
        // message is available, and success carries no data.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getCarKeyShareSwitchEditParams(linkMc, carKeyPower))
                .asClass(CommonEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        if (callback != null) {
                            callback.onCarKeyShareSwitchEditSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onCarKeyShareSwitchEditFailure(response.getCode(), response.getMessage());
                        }
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"requestCarKeyShareSwitchEdit 请求成功返回：" + response.toString()});
                }, throwable -> {
                    // Here the log comes before the failure callback, the reverse of the other
                    // methods, so the error is recorded even if the callback throws.
                    LogUtils.d(HTTP_TAG, new Object[]{"requestCarKeyShareSwitchEdit 请求失败throwable =" + throwable.toString()});
                    if (callback != null) {
                        callback.onCarKeyShareSwitchEditFailure(-1001, "服务器异常");
                    }
                });
    }

    /**
     * Getting share keys url
     */
    public void requestCarKeyShareUrlGet(String mtn, String type, CarKeyShareUrlGetCallback callback) {
        // The mtn and type strings build the request. Success hands the entity's data to the
        // callback, which may be null when the body has none.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getCarKeyShareUrlGetParams(mtn, type))
                .asClass(CarKeyUrlGetEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        if (callback != null) {
                            callback.onCarKeyShareUrlGetSuccess(response.getData());
                        }
                    } else {
                        if (callback != null) {
                            callback.onCarKeyShareUrlGetFailure(response.getCode(), response.getMessage());
                        }
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"requestCarKeyShareUrlGet 请求成功返回：" + response.toString()});
                }, throwable -> {
                    if (callback != null) {
                        callback.onCarKeyShareUrlGetFailure(-1001, "服务器异常");
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"requestCarKeyShareUrlGet 请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Car key share status settings
     */
    public void requestCarKeyShareStatusEdit(String linkMc, String linkStatus, CarKeyShareStatusEditCallback callback) {
        // The link id and the new link status are sent. As in the switch edit, the body is a
        // CommonEntity and success reports only completion.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getCarKeyShareStatusEditParams(linkMc, linkStatus))
                .asClass(CommonEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        if (callback != null) {
                            callback.onCarKeyShareStatusEditSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onCarKeyShareStatusEditFailure(response.getCode(), response.getMessage());
                        }
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"requestCarKeyShareStatusEdit 请求成功返回：" + response.toString()});
                }, throwable -> {
                    if (callback != null) {
                        callback.onCarKeyShareStatusEditFailure(-1001, "服务器异常");
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"requestCarKeyShareStatusEdit 请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Upload car key actions
     */
    public void requestCarKeyUploadActions(String action, CarKeyUploadActionsCallback callback) {
        // Sends a single action string built by getCarKeyUploadActionsParams. This differs from
        // uploadCarKeyAction, which sends a key id and an action type through
        // getUploadCarKeyActionsParams.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getCarKeyUploadActionsParams(action))
                .asClass(CommonEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        if (callback != null) {
                            callback.onCarKeyUploadActionsSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onCarKeyUploadActionsFailure(response.getCode(), response.getMessage());
                        }
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"requestCarKeyUploadActions 请求成功返回：" + response.toString()});
                }, throwable -> {
                    if (callback != null) {
                        callback.onCarKeyUploadActionsFailure(-1001, "服务器异常");
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"requestCarKeyUploadActions 请求失败throwable =" + throwable.toString()});
                });
    }

    /**
     * Get intelligent device function list
     */
    public void getIntelligentDeviceList(RequestIntelligentDeviceListCallBack callBack) {
        // Goes to SERVER_HTTP_ADDRESS, not the lVMI address the car-key calls use. Success passes
        // the entity's list, and a null callback is tolerated.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getFunctionList())
                .asClass(UserDeviceStatusEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        if (callBack != null) {
                            callBack.onRequestIntelligentDeviceListSuccess(response.getList());
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onRequestIntelligentDeviceListFailure(response.getCode(), response.getMessage());
                        }
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{"getIntelligentDeviceList 请求成功返回：" + response.toString()});
                }, throwable -> {
                    if (callBack != null) {
                        callBack.onRequestIntelligentDeviceListFailure(-1001, "服务器异常");
                    }

                    LogUtils.d(HTTP_TAG, new Object[]{"getIntelligentDeviceList 请求失败throwable =" + throwable.toString()});

                });
    }


    /**
     * Connect to access server
     */
    public void connect2AccessSever(String url, RequestResultCallBack callBack) {
        // Uses the URL the caller passes instead of a base-address constant. No success code is
        // checked, so any body that parses into QuestAccessSivEntry reaches onSuccess with an
        // empty message.
        RxHttp.get(url)
                .addAll(RxHttpManager.getAccessIport())
                .asClass(QuestAccessSivEntry.class)
                .subscribe(response -> {
                    if (callBack != null) {
                        callBack.onSuccess(response, "");
                    }
                    LogUtils.d(HTTP_TAG, new Object[]{",request get_bussisvr_addr：onSucess"});
                }, throwable -> {
                    if (callBack != null) {
                        // Errors are reported with code -1 rather than the -1001 the other methods
                        // use. The throwable is not logged, so a failure leaves no trace under
                        // HTTP_TAG.
                        callBack.onFailure(-1, "服务器异常");
                    }
                });
    }

    /**
     * Gets the SN number of the current connection device
     */
    private String getCurConnectedDeviceSN() {
        return "";
    }


    public boolean hasGrantProtocol() {
        return false;
    }

    public void setGrantedProtocol() {
    }
}
