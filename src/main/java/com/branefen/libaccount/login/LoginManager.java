/*
 * Keeps the signed-in account for the app and runs its account-related server requests. The
 * requests that return an account (code, password, Weixin, auto login and phone binding) copy the
 * answer into an AccountEntity, write it to a serialized file and the "pref_mobile" key, and then
 * cache it in memory. Caching an entity that has a token starts auth and the device, car key and
 * pending action syncs. getSessionId reads that cached token, loading the file on first use, and
 * some requests send it. Registered observers hear of login success and logout, and
 * clearLoginStatus blanks the stored account rather than deleting it.
 */
package com.branefen.libaccount.login;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.CarKeyActionUploadManager;
import com.branefen.libaccount.CarKeyListManager;
import com.branefen.libaccount.CommonConst;
import com.branefen.libaccount.PriorityDeviceManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.LoadAdPageEntity;
import com.branefen.libaccount.http.entity.acountdata.AccountEntity;
import com.branefen.libaccount.http.entity.acountdata.CheckPhonenumRelationWexinEntity;
import com.branefen.libaccount.http.entity.acountdata.CommitNickNameAndPicEntity;
import com.branefen.libaccount.http.entity.acountdata.MineDetailEntity;
import com.branefen.libaccount.http.entity.acountdata.MineHeadIconEntity;
import com.branefen.libaccount.http.entity.acountdata.MineMessageAllEntity;
import com.branefen.libaccount.http.entity.acountdata.MineNickNameEntity;
import com.branefen.libaccount.http.entity.acountdata.MobileIsRegistedEntity;
import com.branefen.libaccount.http.entity.acountdata.OFFAccountEntity;
import com.branefen.libaccount.http.entity.acountdata.PwdLoginAccountEntity;
import com.branefen.libaccount.http.entity.acountdata.RelationPhonenumAndWeixinEntity;
import com.branefen.libaccount.http.entity.acountdata.RequestCodeEntity;
import com.branefen.libaccount.http.entity.acountdata.WechatInfoEntity;
import com.branefen.libaccount.http.entity.acountdata.WeiXinLoginEntity;
import com.branefen.libaccount.http.entity.update.UpdateResultEntity;
import com.branefen.libaccount.http.inface.account.AccountHeadIconCallBack;
import com.branefen.libaccount.http.inface.account.AccountInfoCallBack;
import com.branefen.libaccount.http.inface.account.AccountNickNameCallBack;
import com.branefen.libaccount.http.inface.account.CheckPhoneNumberRelationWexinCallBack;
import com.branefen.libaccount.http.inface.account.CheckUpdateCallBack;
import com.branefen.libaccount.http.inface.account.CommintNicknameAndPicCallBack;
import com.branefen.libaccount.http.inface.account.ILoginBaseObserver;
import com.branefen.libaccount.http.inface.account.LoginCallBack;
import com.branefen.libaccount.http.inface.account.MobileIsRegisteredCallBack;
import com.branefen.libaccount.http.inface.account.OFFAccountCallBack;
import com.branefen.libaccount.http.inface.account.RelationPhoneNumAndWeixinCallBack;
import com.branefen.libaccount.http.inface.account.RequestLoginCodeCallBack;
import com.branefen.libaccount.http.inface.ads.StartAdCallBack;
import com.mpaas.mas.adapter.api.MPLogger;
import com.rxjava.rxlife.RxLife;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import rxhttp.RxHttp;

/**
 * One shared instance, so the cached account and the observer list are common to every caller in
 * the process.
 */
public class LoginManager {
    private String TAG = "LoginManager";

    /**
     * Holder idiom: the JVM builds INSTANCE once, the first time getInstance touches Holder,
     * through class initialization, so no locking is written here.
     */
    private static class Holder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    /**
     * The observer list is assigned only here, so the null checks in register and unregister
     * always pass.
     */
    private LoginManager() {
        observerList = new ArrayList<>();
    }

    public static LoginManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Observers told of login success and logout, called in registration order by index.
     */
    private ArrayList<ILoginBaseObserver> observerList;

    /**
     * Appends without looking for an existing entry, so an observer registered twice is called
     * twice; unregister removes one occurrence per call.
     */
    public void registerListener(ILoginBaseObserver observer) {
        if (observerList != null) {
            observerList.add(observer);
        }
    }

    /**
     * 取消注册
     *
     * @param observer 观察者
     */
    public void unregisterListener(ILoginBaseObserver observer) {
        if (observerList != null) {
            observerList.remove(observer);
        }
    }

    /**
     * 通知所有的观察者，登录成功
     */
    public void notifLoginSuccess() {
        // The login requests call this after the new account is saved and cached, so an observer
        // reading getSessionId sees the new token.
        for (int i = 0; i < observerList.size(); i++) {
            observerList.get(i).loginSuccess();
        }
    }

    /**
     * True only when an account is cached or stored and its token is non-empty; after
     * clearLoginStatus the token is "", so this gives false.
     */
    private Boolean isLogin() {
        AccountEntity loginUserInfo = getLoginUserInfo();
        return loginUserInfo != null && !TextUtils.isEmpty(loginUserInfo.getToken());
    }

    /**
     * In-memory account, loaded lazily from the file and replaced by setLoginUserInfo;
     * getSessionId and isLogin read its token.
     */
    private AccountEntity mLoginUserInfo;

    /**
     * Reads the file only while the cache is null. Since setLoginUserInfo ignores null, once set
     * the cache stays non-null and the file is not read again here. Returns null when no file
     * exists or reading fails.
     */
    public AccountEntity getLoginUserInfo() {
        if (mLoginUserInfo == null) {
            mLoginUserInfo = querySaveUserInfo();
        }
        return mLoginUserInfo;
    }


    /**
     * Null is ignored and the previous account stays cached. The cache is set before getSessionId
     * runs, so the session id is the new account's token. An empty token, as clearLoginStatus
     * writes, updates the cache but skips auth and the three syncs.
     */
    private void setLoginUserInfo(AccountEntity user) {
        if (user == null) {
            return;
        }

        mLoginUserInfo = user;
        String sessionId = getSessionId();
        LogUtils.d(TAG, "setLoginUserInfo,sessionId empty=" + TextUtils.isEmpty(sessionId));
        if (!TextUtils.isEmpty(sessionId)) {
            AccountManager.getInstance().loginAuth(sessionId);
            // 获取绑定设备列表
            BindDevicesManager.getInstance().requestUserDeviceBindInfoBackgroud(null);
            // 获取车钥匙列表
            CarKeyListManager.getInstance().requestCarKeyListFromHttp();
            // 手机有离线action需要上传服务器
            CarKeyActionUploadManager.getInstance().uploadCarKeyActions();
        }
    }

    /**
     * Account last read from or written to the file; userSerializable writes this field, so
     * saveUserInfo must assign it first.
     */
    private AccountEntity mUserInfo;

    /**
     * Reads the file on every call and overwrites mUserInfo, with null when no file exists.
     */
    private AccountEntity querySaveUserInfo() {
        mUserInfo = userDeserialization();
        if (mUserInfo != null) {
            LogUtils.d(TAG, "UserInfo:" + mUserInfo.toString());
        }
        return mUserInfo;
    }

    /**
     * Null is ignored. Stores the mobile under "pref_mobile", then serializes mUserInfo. It leaves
     * the in-memory login cache alone, so callers follow it with setLoginUserInfo.
     */
    private void saveUserInfo(AccountEntity user) {
        if (user == null) {
            return;
        }

        mUserInfo = user;
        MmkvStore.putString("pref_mobile", mUserInfo.getMobile());
        userSerializable();
    }

    /**
     * Copies the six account fields from the Weixin login answer, then saves to disk before
     * caching, the same order the code login uses.
     */
    private void saveWeixinLoginUserInfo(WeiXinLoginEntity result) {
        AccountEntity accountEntity = new AccountEntity();
        accountEntity.setAccountId(result.getAccountId());
        accountEntity.setKey(result.getKey());
        accountEntity.setMobile(result.getMobile());
        accountEntity.setToken(result.getToken());
        accountEntity.setCode(result.getCode());
        accountEntity.setMessage(result.getMessage());
        saveUserInfo(accountEntity);
        setLoginUserInfo(accountEntity);
    }

    /**
     * Same copy and order as the Weixin login, taken from the phone binding answer.
     */
    private void saveWeixinRelationPhonenumUserInfo(RelationPhonenumAndWeixinEntity result) {
        AccountEntity accountEntity = new AccountEntity();
        accountEntity.setAccountId(result.getAccountId());
        accountEntity.setKey(result.getKey());
        accountEntity.setMobile(result.getMobile());
        accountEntity.setToken(result.getToken());
        accountEntity.setCode(result.getCode());
        accountEntity.setMessage(result.getMessage());
        saveUserInfo(accountEntity);
        setLoginUserInfo(accountEntity);
    }

    /**
     * The password answer carries its token as sessionId, so it goes into the token field that
     * getSessionId and isLogin read.
     */
    private void savePwdLoginAccount(PwdLoginAccountEntity result) {
        AccountEntity accountEntity = new AccountEntity();
        accountEntity.setAccountId(result.getAccountId());
        accountEntity.setKey(result.getKey());
        accountEntity.setMobile(result.getMobile());
        accountEntity.setToken(result.getSessionId());
        accountEntity.setCode(result.getCode());
        accountEntity.setMessage(result.getMessage());
        saveUserInfo(accountEntity);
        setLoginUserInfo(accountEntity);
    }

    /**
     * Returns the cached token, or "" when there is no account or the token is null or empty, so
     * callers never get null.
     */
    public String getSessionId() {
        AccountEntity accountEntity = getLoginUserInfo();
        if (accountEntity != null && !TextUtils.isEmpty(accountEntity.getToken())) {
            return accountEntity.getToken();
        }
        return "";
    }

    /*
    保存用户的详细信息序列化对象，便于保存在手机里面下次继续使用
     */
    private void userSerializable() {
        // Writes mUserInfo with Java serialization to <files dir>/aicar/userinfo/userinfo.ser. The
        // stream is not opened in append mode, so each run replaces the whole file. IO errors are
        // printed and swallowed, and the caller cannot tell whether the write happened.
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        if (mUserInfo == null) {
            return;
        }

        LogUtils.i(TAG, "userSerializable()UserInfo对象的序列化:" + mUserInfo.toString());
        String filesDir = CommonUtils.getFilesDirPath();
        // With no files directory nothing is written, and the account lives only in memory.
        if (filesDir == null) {
            return;
        }

        try {
            // If the folders cannot be created, the FileOutputStream below throws IOException and
            // the catch prints it.
            File dir = new File(filesDir + "/aicar/userinfo/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String userPath = filesDir + "/aicar/userinfo/userinfo.ser";
            fileOutputStream = new FileOutputStream(userPath);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(mUserInfo);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream flushes its buffer and also closes the file stream beneath
            // it, so the second close has no further effect.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
    反序列化用户信息对象
     */
    private AccountEntity userDeserialization() {
        // Reads the account back from the same path. Returns null when the file is absent,
        // unreadable or names an unknown class, with the error printed.
        AccountEntity user = null;
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        String filesDir = CommonUtils.getFilesDirPath();
        try {
            // The existence check returns null quietly when nothing has been saved yet or after
            // delSerializable has removed the file.
            File file = new File(filesDir + "/aicar/userinfo/userinfo.ser");
            if (!file.exists()) {
                // The finally block still runs, with both streams still null.
                return null;
            }
            String userPath = filesDir + "/aicar/userinfo/userinfo.ser";
            fileInputStream = new FileInputStream(userPath);
            objectInputStream = new ObjectInputStream(fileInputStream);
            user = (AccountEntity) objectInputStream.readObject();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return user;
    }

    /**
     * Deletes the stored account file if present and leaves the folders. The result of delete is
     * ignored.
     */
    private void delSerializable() {
        String filesDir = CommonUtils.getFilesDirPath();
        if (filesDir == null) {
            return;
        }
        File file = new File(filesDir + "/aicar/userinfo/userinfo.ser");
        if (file.exists()) {
            file.delete();
        }
    }

    /*
    清除用户的相关信息
     */
    private void clearUserInfo() {
        // Drops the file copy and blanks two MMKV keys. mLoginUserInfo is left as it is, so
        // getSessionId keeps returning the cached token until setLoginUserInfo replaces it.
        mUserInfo = null;
        MmkvStore.putString("LOGIN_KEY", "");
        MmkvStore.putString("LOGIN_MOBILE", "");
        delSerializable();
    }

    /**
     * 退出登录
     */
    public void clearLoginStatus() {
        // Clears the user id set on MPLogger before the account is blanked.
        MPLogger.setUserId(null);
        // 清除登录状态相关的信息
        AccountEntity loginUserInfo = querySaveUserInfo();
        if (loginUserInfo == null) {
            loginUserInfo = new AccountEntity();
        }
        // Each field is blanked and code set to -1. saveUserInfo then writes "" to "pref_mobile"
        // and the file, and setLoginUserInfo caches the entity with an empty token, so auth and
        // the syncs are skipped.
        loginUserInfo.setAccountId("");
        loginUserInfo.setKey("");
        loginUserInfo.setMobile("");
        loginUserInfo.setToken("");
        loginUserInfo.setCode(-1);
        loginUserInfo.setMessage("");
        saveUserInfo(loginUserInfo);
        setLoginUserInfo(loginUserInfo);

        // Profile keys are cleared after the account, then the device and car key managers, and
        // observers last, so observers see the cleared state.
        MmkvStore.putString("pref_headicon_path", "");
        MmkvStore.putString("pref_nickname", "");
        MmkvStore.putString("pref_userid", "");
        // 清除绑定设备情况
        BindDevicesManager.getInstance().loginOut();
        PriorityDeviceManager.getInstance().loginOut();
        // 清除车钥匙
        CarKeyListManager.getInstance().logout();
        for (int i = 0; i < observerList.size(); i++) {
            // 退出登录，清空登录信息和设备情况
            observerList.get(i).logout();
        }
    }

    /**
     * Asks the server whether a phone number is registered, and on success passes on the mobile
     * from the response. RxLife.as ties the request to owner's lifecycle but, unlike most requests
     * here, does not move the callback to the main thread.
     */
    public void requestPhonenumIsregistered(String phonenum, MobileIsRegisteredCallBack callBack, LifecycleOwner owner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getPhonenumIsregisteredMap(phonenum))
                .asClass(MobileIsRegistedEntity.class)
                .as(RxLife.as(owner))//感知生命周期
                .subscribe(response -> {
                    // isHttpRequestSuccess judges the body's code, so a reply that parses but
                    // carries an error code takes the failure branch with the server's own code
                    // and message.
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onMobileIsRegisteredSuccess(response.getMobile());
                    } else {
                        callBack.onMobileIsRegisteredFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "requestPhonenumisregistered请求成功返回：" + response.toString());
                }, throwable -> {
                    // Network and parse errors land here; the callback gets -1001 and a fixed
                    // message, not the throwable.
                    callBack.onMobileIsRegisteredFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "requestPhonenumisregistered请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Asks the server to send a login code; success carries no data. Like the phone check, it is
     * bound to owner without the main thread switch.
     */
    public void requestLoginCode(int type, String type_value, String email_code, String passport, RequestLoginCodeCallBack callBack, LifecycleOwner owner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.requestLoginCodeParmas(type, type_value, email_code, passport))
                .asClass(RequestCodeEntity.class)
                .as(RxLife.as(owner))//感知生命周期
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onRequestLoginCodeSuccess();
                    } else {
                        callBack.onRequestLoginCodeFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "requestLoginCode请求成功返回：" + response.toString());
                }, throwable -> {
                    callBack.onRequestLoginCodeFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "requestLoginCode请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Code login. On a success code it saves the answer to disk, caches it (starting auth and
     * syncs), reports the event, notifies observers and then the callback. A failure code saves
     * nothing.
     */
    public void commitLoginByCode(String mobile, String code, LoginCallBack callBack, LifecycleOwner owner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.commitLoginByCodeParams(mobile, code))
                .asClass(AccountEntity.class)
                .as(RxLife.asOnMain(owner))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        saveUserInfo(response);
                        setLoginUserInfo(response);
                        UploadMPaaSManager.getInstance().reportLoginSuccessEvent(response.getAccountId(), "phonenum");
                        notifLoginSuccess();

                        callBack.onLoginSuccess();

                    } else {
                        UploadMPaaSManager.getInstance().reportLoginFailEvent(response.getAccountId(), "phonenum", response.getCode(), response.getMessage());
                        callBack.onLoginFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "commitLoginByCode 请求成功返回：" + response.toString());
                }, throwable -> {
                    // With no response to read, the failure report puts the mobile argument where
                    // the account id goes.
                    UploadMPaaSManager.getInstance().reportLoginFailEvent(mobile, "phonenum", -1001, "服务器异常");
                    callBack.onLoginFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "commitLoginByCode 请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Password login goes out as a POST form to the server address with the method in the query
     * string, unlike the GET requests around it. Here the callback runs before observers are
     * notified.
     */
    public void commitLoginByPwd(String accountId, String pwd, LoginCallBack callBack, LifecycleOwner owner) {
        String url = HttpConst.SERVER_HTTP_ADDRESS + "?method=glsx.common.account.login";
        RxHttp.postForm(url)
                .addAll(RxHttpManager.commitLoginByPwdParams(accountId, pwd))
                .asClass(PwdLoginAccountEntity.class)
                .as(RxLife.asOnMain(owner))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // savePwdLoginAccount both saves and caches, so the token is set before
                        // either callback runs.
                        savePwdLoginAccount(response);
                        UploadMPaaSManager.getInstance().reportLoginSuccessEvent(response.getAccountId(), "phonenum");
                        callBack.onLoginSuccess();
                        notifLoginSuccess();
                    } else {
                        UploadMPaaSManager.getInstance().reportLoginFailEvent(response.getAccountId(), "phonenum", response.getCode(), response.getMessage());
                        callBack.onLoginFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "commitLoginByPwd请求成功返回：" + response.toString());
                }, throwable -> {
                    UploadMPaaSManager.getInstance().reportLoginFailEvent(accountId, "phonenum", -1001, "服务器异常");
                    callBack.onLoginFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "commitLoginByPwd请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Trades a Weixin authorization code for an OAuth access token at WECHAT_HOST, sending appid,
     * secret, code and grant_type as query parameters. The answer maps only to success or failure:
     * nothing is saved, observers are not told, and with no lifecycle owner the request is not
     * bound to any screen.
     */
    public void loginWechat(String code, LoginCallBack callBack) {
        RxHttp.get(HttpConst.WECHAT_HOST + "sns/oauth2/access_token")
                .add("appid", CommonConst.weixinAppID)
                .add("secret", CommonConst.weixinAppKey)
                .add("code", code)
                .add("grant_type", "authorization_code")
                .asClass(WechatInfoEntity.class)
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onLoginSuccess();
                    } else {
                        callBack.onLoginFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "loginWechat请求成功返回：" + response.toString());
                }, throwable -> {
                    callBack.onLoginFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "loginWechat请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Weixin login by openId and unionId. Saving and caching happen in saveWeixinLoginUserInfo,
     * followed by observers, the report and the callback, in that order.
     */
    public void commitLoginByWeixin(String openId, String unionId, LoginCallBack callBack, LifecycleOwner owner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.commitLoginByWeixinParams(openId, unionId))
                .asClass(WeiXinLoginEntity.class)
                .as(RxLife.asOnMain(owner))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        saveWeixinLoginUserInfo(response);
                        notifLoginSuccess();
                        UploadMPaaSManager.getInstance().reportLoginSuccessEvent(response.getAccountId(), "wechat");
                        callBack.onLoginSuccess();
                    } else {
                        UploadMPaaSManager.getInstance().reportLoginFailEvent(response.getAccountId(), "wechat", response.getCode(), response.getMessage());
                        callBack.onLoginFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "commitLoginByWeixin 请求成功返回：" + response.toString());
                }, throwable -> {
                    // The throwable path reports openId where the success path reports the account
                    // id.
                    UploadMPaaSManager.getInstance().reportLoginFailEvent(openId, "wechat", -1001, "服务器异常");
                    callBack.onLoginFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "commitLoginByWeixin 请求失败 throwable =" + throwable.toString());
                });
    }


    /**
     * Restores a session from an account and session id. The success path matches the code login,
     * except that the callback runs before observers.
     */
    public void autoLogin(String account, String sessionId, LoginCallBack callBack, LifecycleOwner owner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.autoLoginParams(account, sessionId))
                .asClass(AccountEntity.class)
                .as(RxLife.asOnMain(owner))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        saveUserInfo(response);
                        setLoginUserInfo(response);
                        UploadMPaaSManager.getInstance().reportLoginSuccessEvent(response.getAccountId(), "phonenum");
                        callBack.onLoginSuccess();
                        notifLoginSuccess();
                    } else {
                        UploadMPaaSManager.getInstance().reportLoginFailEvent(response.getAccountId(), "phonenum", response.getCode(), response.getMessage());
                        callBack.onLoginFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "autoLogin请求成功返回：" + response.toString());
                }, throwable -> {
                    UploadMPaaSManager.getInstance().reportLoginFailEvent(account, "phonenum", -1001, "服务器异常");
                    callBack.onLoginFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "autoLogin请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Fetches the profile and on a success code also calls notifLoginSuccess, so observers hear
     * loginSuccess after each profile fetch, not only after a login.
     */
    public void getAccountInfo(AccountInfoCallBack callBack, LifecycleOwner owner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getAccountInfoParams())
                .asClass(MineMessageAllEntity.class)
                .as(RxLife.asOnMain(owner))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        String portrait = "";
                        String cityName = "";
                        int sex = 0;
                        int cityid = 0;
                        int provinceid = 0;
                        // Without detail, portrait and city name stay "" and sex and both ids stay
                        // 0. The ids arrive as strings: "" stays 0, while "120" becomes 120.
                        MineDetailEntity detail = response.getDetail();
                        if (detail != null) {
                            portrait = detail.getPortrait();
                            cityName = detail.getCityName();
                            sex = detail.getSex();
                            String cityIdStr = detail.getCityId();
                            String provinceIdStr = detail.getProvinceId();
                            if (!TextUtils.isEmpty(cityIdStr)) {
                                cityid = Integer.parseInt(cityIdStr);
                            }
                            if (!TextUtils.isEmpty(provinceIdStr)) {
                                provinceid = Integer.parseInt(provinceIdStr);
                            }
                        }
                        callBack.onAccountInfoSuccess(portrait,
                                response.getInfo().getNickName(),
                                response.getInfo().getUserId(),
                                sex,
                                cityName,
                                cityid,
                                provinceid);
                        notifLoginSuccess();
                    } else {
                        callBack.onAccountInfoFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "getAccountInfo 请求成功返回：" + response.toString());
                }, throwable -> {
                    callBack.onAccountInfoFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "getAccountInfo 请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Checks whether a mobile is linked to a Weixin openid; the callback gets the server's result
     * value unchanged.
     */
    public void checkPhonenumRelationWeixin(String mobile, String appid, String openid, CheckPhoneNumberRelationWexinCallBack callBack, LifecycleOwner owner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCheckPhonenumRelationWeixinParams(mobile, appid, openid))
                .asClass(CheckPhonenumRelationWexinEntity.class)
                .as(RxLife.asOnMain(owner))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onCheckPhoneNumberRelationWexinSuccess(response.getResult());
                    } else {
                        callBack.onCheckPhoneNumberRelationWexinFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "checkPhonenumRelationWeixin请求成功返回：" + response.toString());
                }, throwable -> {
                    callBack.onCheckPhoneNumberRelationWexinFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "checkPhonenumRelationWeixin请求失败throwable =" + throwable.toString());
                });
    }

    public void relationPhonenumAndWeixin(String mobile, String code, String openid, String appid, RelationPhoneNumAndWeixinCallBack callBack, LifecycleOwner owner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRelationPhonenumAndWeixinParams(mobile, code, openid, appid))
                .asClass(RelationPhonenumAndWeixinEntity.class)
                .as(RxLife.asOnMain(owner))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // Binding a phone number to WeChat also logs in. The account is saved and
                        // cached as for a WeChat login, and the mobile is handed to the caller.
                        saveWeixinRelationPhonenumUserInfo(response);
                        notifLoginSuccess();
                        callBack.onRelationPhoneNumAndWeixinSuccess(response.getMobile());
                    } else {
                        callBack.onRelationPhoneNumAndWeixinFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "relationPhonenumAndWeixin请求成功返回：" + response.toString());
                }, throwable -> {
                    callBack.onRelationPhoneNumAndWeixinFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "relationPhonenumAndWeixin请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Sends nickname, portrait and mobile. Success carries no data, and nothing is stored locally.
     */
    public void commitNickNameAndPic(String nickname, String portrait, String mobile, CommintNicknameAndPicCallBack callBack, LifecycleOwner owner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCommitNickNameAndPicParams(nickname, portrait, mobile))
                .asClass(CommitNickNameAndPicEntity.class)
                .as(RxLife.asOnMain(owner))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onCommitNickNameAndPicSuccess();
                    } else {
                        callBack.onCommitNickNameAndPicFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "commitNickNameAndPic请求成功返回：" + response.toString());
                }, throwable -> {
                    callBack.onCommitNickNameAndPicFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "commitNickNameAndPic请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Sends the new nickname with the current session id, which is "" when no one is logged in;
     * the request is sent either way. The success log omits the response.
     */
    public void updateAccountNickName(String nickName, AccountNickNameCallBack callBack, LifecycleOwner owner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getUpdateAccountNickNameParams(nickName, getSessionId()))
                .asClass(MineNickNameEntity.class)
                .as(RxLife.asOnMain(owner))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onUpdateNicknameSuccess();
                    } else {
                        callBack.onUpdateNicknameFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "updateAccountNickName请求成功返回：");
                }, throwable -> {
                    callBack.onUpdateNicknameFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "updateAccountNickName请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Uploads the portrait bytes as a POST form; on success the callback gets the portrait URL the
     * server returns.
     */
    public void uploadAccountHeadIcon(byte[] byteStream, AccountHeadIconCallBack callBack, LifecycleOwner owner) {
        String url = HttpConst.SERVER_HTTP_ADDRESS + "?method=glsx.common.portrait.update";
        RxHttp.postForm(url)
                .addAll(RxHttpManager.getUploadAccountHeadIconParams(byteStream))
                .asClass(MineHeadIconEntity.class)
                .as(RxLife.asOnMain(owner))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onUpdateHeadIconSuccess(response.getPortraitUrl());
                    } else {
                        callBack.onUpdateHeadIconFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "uploadAccountHeadIcon 请求成功返回：" + response.toString());
                }, throwable -> {
                    callBack.onUpdateHeadIconFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "uploadAccountHeadIcon 请求失败throwable =" + throwable.toString());
                });

    }

    /**
     * Version check that passes on only the first list entry.
     */
    public void checkUpdate(String version, CheckUpdateCallBack callBack, LifecycleOwner owner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCheckUpdateParams(version))
                .asClass(UpdateResultEntity.class)
                .as(RxLife.asOnMain(owner))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // A success code with a null or empty list still goes to
                        // onCheckUpdateFailure, carrying that success code and message.
                        if (response.getList() != null && response.getList().size() > 0) {
                            callBack.onCheckUpdateSuccess(response.getList().get(0));
                        } else {
                            callBack.onCheckUpdateFailure(response.getCode(), response.getMessage());
                        }

                    } else {
                        callBack.onCheckUpdateFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "checkUpdate请求成功返回：" + response.toString());
                }, throwable -> {
                    callBack.onCheckUpdateFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "checkUpdate请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Fetches the start page ad and passes on the first result's page URL.
     */
    @Deprecated
    public void getStartADPage(StartAdCallBack callBack, LifecycleOwner owner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getStartADPageParams())
                .asClass(LoadAdPageEntity.class)
                .as(RxLife.asOnMain(owner))//感知生命周期，并在主线程回调
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        // As in checkUpdate, an empty or null result list is reported as a failure
                        // with the success code.
                        if (response.getResults() != null && response.getResults().size() > 0) {
                            callBack.onRequestStartAdSuccess(response.getResults().get(0).getPageUrl());
                        } else {
                            callBack.onRequestStartAdFailure(response.getCode(), response.getMessage());
                        }
                    } else {
                        callBack.onRequestStartAdFailure(response.getCode(), response.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "getStartADPage请求成功返回：" + response.toString());
                }, throwable -> {
                    callBack.onRequestStartAdFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "getStartADPage请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Log tag for every request's log lines, separate from TAG, which the account storage methods
     * use.
     */
    private final String HTTP_TAG = "RxHttp_Login";

    /**
     * Sends the current session id to close the account. On success only the callback runs; the
     * stored account, the cache and the observers are not touched here.
     */
    public void offAccount(OFFAccountCallBack callBack, LifecycleOwner owner) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getOFFAccountParams(getSessionId()))
                .asClass(OFFAccountEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(response -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(response.getCode())) {
                        callBack.onOFFAccountSuccess();
                    } else {
                        callBack.onOFFAccountFailure(response.getCode(), response.getMessage());
                    }
                    // Logs only the code on success and only the throwable's message on failure.
                    LogUtils.d(HTTP_TAG, "offAccount请求成功返回：code=" + response.getCode());
                }, throwable -> {
                    callBack.onOFFAccountFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "offAccount请求失败throwable " + throwable.getMessage());
                });
    }
}
