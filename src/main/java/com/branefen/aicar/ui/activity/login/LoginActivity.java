/*
 * Signs the user in either with a phone number and SMS code or through WeChat, then fetches the
 * account profile and stores it in MMKV. A phone login requests a code, runs a countdown on the
 * code button, and then commits the number and code. A WeChat login asks the WeChat app for
 * authorization, waits for a WEIXIN_LOGIN_RESULT broadcast carrying the ids, and commits them. On
 * error 5101 the screen switches to WeChat mode, where a phone number is bound before the WeChat
 * nickname and picture are uploaded. The activity receives every LoginManager reply, and one
 * loading overlay is shown before each request and hidden in its callbacks.
 */
package com.branefen.aicar.ui.activity.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;

import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.aicar.glpush.GLRegisterManager;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.CommonConst;
import com.branefen.libaccount.http.inface.account.AccountInfoCallBack;
import com.branefen.libaccount.http.inface.account.CheckPhoneNumberRelationWexinCallBack;
import com.branefen.libaccount.http.inface.account.CommintNicknameAndPicCallBack;
import com.branefen.libaccount.http.inface.account.LoginCallBack;
import com.branefen.libaccount.http.inface.account.RelationPhoneNumAndWeixinCallBack;
import com.branefen.libaccount.http.inface.account.RequestLoginCodeCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends MPaasActivity implements View.OnClickListener,
    AccountInfoCallBack, CheckPhoneNumberRelationWexinCallBack, CommintNicknameAndPicCallBack,
    RelationPhoneNumAndWeixinCallBack, RequestLoginCodeCallBack {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText phoneEditText;       // 手机号码输入框
    private EditText keyEditText;         // 验证码输入框
    private ImageView clearIcon;          // 手机号码删除按钮
    private TextView leftStateText;       // 登录状态显示
    private TextView rightStateText;
    private Button loginButton;           // 登录按钮
    private Button weixinIconButton;      // 使用微信登录
    private LinearLayout loadingLayout;   // 正在登录提示
    private LinearLayout loginTypeLayout;

    private TextView verificationCodeText; // 验证码按钮

    /**
     * Mirrors the phone field after each edit and is cleared along with it; the login and code
     * requests read the field directly instead.
     */
    private String phoneNumber;
    /**
     * Only showPhoneLoginMode and showWeixinLoginMode change this value, and it decides both what
     * a phone edit triggers and which request the login button sends.
     */
    private int loginType = 1; // 1、验证码 3、微信登录
    /**
     * Seconds left on the code button; each countdown tick lowers it by one, and
     * resetVerificationCode restores it to 60.
     */
    private int countdownSeconds = 60;
    private CountdownRunnable countdownRunnable;
    /**
     * Every countdown tick is posted on this handler, so removing countdownRunnable from it stops
     * the countdown.
     */
    private ActivityHandler handler;
    /**
     * Tracks registration so the receiver is not unregistered twice, because unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean weChatReceiverRegistered;

    /**
     * unionId, openId, nickname and headImgUrl come from a successful WeChat broadcast and are
     * reused later to commit the WeChat login, check and bind a phone number, and upload the
     * profile.
     */
    private String unionId;
    private String openId;
    private String nickname;
    private String headImgUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initData();
    }

    private void initViews() {
        StatusBarHelper.setStatusBarLightMode(LoginActivity.this, false);
        loadingLayout = (LinearLayout) findViewById(R.id.layout_login_loading);
        loadingLayout.setVisibility(View.GONE);
        phoneEditText = (EditText) findViewById(R.id.et_login_phone);
        keyEditText = (EditText) findViewById(R.id.et_login_key);
        verificationCodeText = (TextView) findViewById(R.id.btn_verification_code);
        clearIcon = (ImageView) findViewById(R.id.iv_edit_clear);
        loginButton = (Button) findViewById(R.id.btn_login);
        weixinIconButton = (Button) findViewById(R.id.btn_login_weixin_icon);
        loginTypeLayout = (LinearLayout) findViewById(R.id.login_type_choose_layout);
        leftStateText = (TextView) findViewById(R.id.tv_login_state_left);
        rightStateText = (TextView) findViewById(R.id.tv_login_state_right);

        verificationCodeText.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findViewById(R.id.login_btn_wechat).setOnClickListener(this);
    }

    private void initData() {
        // Both objects must exist before any click can reach requestVerificationCode or
        // resetVerificationCode, which use them.
        handler = new ActivityHandler(this);
        countdownRunnable = new CountdownRunnable(this);

        // 监听输入框内容变化
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                onPhoneInputChanged();
            }
        });
        // Starts in phone mode and clears both fields; setting the phone text fires the watcher
        // once, which hides the clear icon while loginType is still 1, so no server check runs.
        showPhoneLoginMode();
        phoneEditText.setText("");
        keyEditText.setText("");
        phoneEditText.clearFocus();
        keyEditText.clearFocus();
    }

    // 切换到手机号码登录模式
    private void showPhoneLoginMode() {
        loginType = 1;
        weixinIconButton.setVisibility(View.GONE);
        leftStateText.setVisibility(View.INVISIBLE);
        loginTypeLayout.setVisibility(View.VISIBLE);
        keyEditText.setText("");
        loginButton.setText(R.string.public_login_btn_goto_login);
    }

    // 切换到微信登录方式
    private void showWeixinLoginMode() {
        // Hiding the mode chooser leaves the login button as the only action, and in this mode it
        // binds the typed number to the pending WeChat ids instead of logging in by code.
        loginType = 3;
        weixinIconButton.setVisibility(View.VISIBLE);
        leftStateText.setVisibility(View.INVISIBLE);
        rightStateText.setVisibility(View.INVISIBLE);
        loginTypeLayout.setVisibility(View.GONE);
        loginButton.setText(R.string.text_btn_weixin_login);
    }

    // 手机号码输入变化回调
    private void onPhoneInputChanged() {
        // The clear icon is shown only while the field holds at least one character.
        phoneNumber = phoneEditText.getText().toString();
        if (null != phoneNumber && phoneNumber.length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }

        // In WeChat mode, every edit that produces a valid 11-digit number asks the server whether
        // that number is already linked to the current WeChat ids; either check callback hides the
        // overlay.
        if(loginType == 3){ //微信登录

            if (isValidPhoneNumber(phoneNumber)) {
                showLoading2("checkPhonenumRelationWeixin");
                LoginManager.getInstance().checkPhonenumRelationWeixin(phoneNumber,openId, unionId,this,this);
            }
        }

    }

    /**
     * Returns true for null, for an empty string, or for a string made only of spaces, tabs,
     * carriage returns and line feeds; three spaces count as blank, while " a " does not.
     */
    public boolean isBlank(String str) {
        if (str == null || str.length() <= 0) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page timing starts here and ends in onPause, so these two calls must stay paired.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending ticks stops the countdown from touching views after the activity is
        // destroyed.
        handler.removeCallbacks(countdownRunnable);
        // A receiver still registered at this point, for example when no WeChat broadcast ever
        // arrived, is released here.
        if (weChatReceiverRegistered) {
            unregisterWeChatLoginReceiver();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clearing the text already triggers the watcher; phoneNumber is also reset directly.
            case R.id.iv_edit_clear:
                phoneEditText.setText("");
                phoneNumber = "";
                break;
            case R.id.btn_verification_code:
                // Hiding the state text keeps an earlier login-failure message from staying on
                // screen while a new code is requested.
                leftStateText.setVisibility(View.INVISIBLE);
                if (NetworkUtils.isNetworkAvailable()) {
                    requestVerificationCode();
                } else {
                    ToastHelper.showShortResId(R.string.public_network_off);
                }
                break;
            case R.id.btn_login: // 登录
                // The number is validated from the field itself, not from phoneNumber, before any
                // request is made.
                if (!isValidPhoneNumber(phoneEditText.getText().toString())) {
                    ToastHelper.showShortResId(R.string.public_login_input_number_invalid);
                    return;
                }

                String key = keyEditText.getText().toString();
                // A code that is whitespace only or shorter than 4 characters stops the login
                // here.
                if (isBlank(key) || key.length() < 4) {
                    ToastHelper.showShortText("验证码至少4位");
                    return;
                }

                showLoading2("onClick->btn_login");
                // loginType decides the request: 1 commits the number and code as a login, and 3
                // binds them to the pending WeChat ids; both values are trimmed before sending.
                if (loginType == 1) {
                    LogUtils.d(TAG, "onClick() btn_login loginType == 1 key");
                    AnalyticsCollector.getInstance().trackEvent("mine_login_sms");
                    String mobile = phoneEditText.getText().toString().trim();
                    String authCode = keyEditText.getText().toString().trim();
                    LoginManager.getInstance().commitLoginByCode(mobile,authCode,new LoginCallBack() {
                        @Override
                        public void onLoginSuccess() {
                            resetVerificationCode();
                            requestAccountInfo();
                            hideLoading2("loginByWeChat onLoginSuccess");
                            finish();
                        }

                        @Override
                        public void onLoginFailure(int errorCode, String errorMsg) {
                            // The state text becomes visible to mark the failed login and is
                            // hidden again on the next code request.
                            leftStateText.setVisibility(View.VISIBLE);
                            hideLoading2("commitLoginByCode->onLoginFailure");
                        }
                    },this);

                }else if(loginType == 3){
                    LogUtils.d(TAG, "onClick() btn_login loginType == 3，weixin");
                    String mobile = phoneEditText.getText().toString().trim();
                    String authCode = keyEditText.getText().toString().trim();
                    // Loading stays visible here until onRelationPhoneNumAndWeixinFailure, or after
                    // onRelationPhoneNumAndWeixinSuccess until the nickname and picture are saved.
                    LoginManager.getInstance().relationPhonenumAndWeixin(mobile, authCode, unionId, openId, this,this);
                }
                break;
            case R.id.login_btn_wechat: // 微信登录
                AnalyticsCollector.getInstance().trackEvent("mine_login_wechat");

                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastHelper.showShortResId(R.string.public_network_off);
                    return;
                }

                // A WeChat API handle is created and registered with the app id from CommonConst
                // on every tap.
                IWXAPI mWxApi = WXAPIFactory.createWXAPI(LoginActivity.this, CommonConst.weixinAppID, false);
                mWxApi.registerApp(CommonConst.weixinAppID);
                if (mWxApi.isWXAppInstalled()) {
                    // The receiver is registered only when WeChat is installed. It is unregistered
                    // on a failure result, at the start of loginByWeChat, or on destroy.
                    registerWeChatLoginReceiver();
                    showLoading2("onClick->login_btn_wechat");
                    // The scope requests user info; the reply this screen reads arrives as the
                    // WEIXIN_LOGIN_RESULT broadcast handled by wechatLoginReceiver.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "didihu_aicar";
                    mWxApi.sendReq(req);
                    LogUtils.d(TAG, "onClick() login_btn_wechat mWxApi.sendRe...");
                } else {
                    ToastHelper.showShortResId(R.string.public_login_wechat_not_install);
                }
                break;
            default:
                break;
        }
    }

    private void unregisterWeChatLoginReceiver() {
        LogUtils.d(TAG, "unregisterWeChatLoginBroadcast");
        unregisterReceiver(wechatLoginReceiver);
        weChatReceiverRegistered = false;
    }

    private void registerWeChatLoginReceiver() {
        LogUtils.d(TAG, "registerWeChatLoginBroadcast");
        IntentFilter filter = new IntentFilter();
        filter.addAction("WEIXIN_LOGIN_RESULT");  //微信登录广播action
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        registerReceiver(wechatLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        weChatReceiverRegistered = true;
    }

    /**
     * A missing result extra defaults to 1, so only an explicit 0 counts as success. Success
     * stores the WeChat ids and profile fields and moves on to loginByWeChat; any other value
     * hides the overlay and unregisters the receiver.
     */
    private final BroadcastReceiver wechatLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            if ("WEIXIN_LOGIN_RESULT".equals(action)) {
                LogUtils.d(TAG, "BroadcastReceiver WeChatLoginResult");
                int result = intent.getIntExtra("result", 1);
                if (result == 0) {
                    unionId = intent.getStringExtra("unionid");
                    openId = intent.getStringExtra("openid");
                    nickname = intent.getStringExtra("nickname");
                    headImgUrl = intent.getStringExtra("headimgurl");
                    // The WeChat picture is saved under the same key as the account head icon, so
                    // it is available before the profile arrives; a later non-empty headIcon
                    // overwrites it.
                    if(!TextUtils.isEmpty(headImgUrl)){
                        MmkvStore.putString("pref_headicon_path", headImgUrl);
                    }
                    LogUtils.d(TAG, "BroadcastReceiver WeChatLoginResult ,unionId = " + unionId + ",openId = " + openId+",nickName = "+nickname+",headImgurl = \n"+headImgUrl);
                    loginByWeChat();
                } else {
                    hideLoading2("WeChatLoginResult->onLoginFailure");
                    unregisterWeChatLoginReceiver();
                }
            }
        }
    };

    // 使用微信登录
    private void loginByWeChat() {
        LogUtils.d(TAG, "loginByWeChat");
        // Unregistering first means a repeated broadcast cannot start a second login; the receiver
        // is registered again only on the next WeChat tap.
        unregisterWeChatLoginReceiver();
        // The request is sent only when both ids are non-empty.
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(unionId)) {
            showLoading2("loginByWeChat");
            LogUtils.d(TAG, "loginByWeChat->commitLoginByWeixin ,unionId = " + unionId + ",openId = " +openId);
            LoginManager.getInstance().commitLoginByWeixin(unionId,openId,new LoginCallBack() {
                @Override
                public void onLoginSuccess() {
                    hideLoading2("loginByWeChat onLoginSuccess");
                    requestAccountInfo();
                    finish();
                }
                @Override
                public void onLoginFailure(int errorCode, String errorMsg) {
                    hideLoading2("commitLoginByWeixin->onLoginFailure,errorCode =" + errorCode+",errorMsg =" + errorMsg);
                    // Error code 5101 switches the screen to WeChat mode, where the user binds a
                    // phone number and the stored ids are reused; any other error only shows the
                    // server message.
                    if (5101 == errorCode) {
                        showWeixinLoginMode();
                    } else {
                        ToastHelper.showShortText(errorMsg);
                    }
                }
            },this);
        }
    }

    // 获取短信验证码
    private void requestVerificationCode() {
        LogUtils.d(TAG, "getVerificationCode");
        String mobile = phoneEditText.getText().toString();
        if (isValidPhoneNumber(mobile)) {
            // The SMS text comes from a resource, with the app name filled into both placeholders.
            String content = String.format(getString(R.string.text_sendcode_login), AppSrcConst.appName, AppSrcConst.appName);
            LogUtils.d(TAG, "getVerificationCode,SMS content = " + content);
            LoginManager.getInstance().requestLoginCode(2, content, mobile, AppSrcConst.checkCodeKey,this,this);

            // The countdown starts as soon as the request is sent, whatever its reply, and the
            // button stays disabled until resetVerificationCode runs.
            verificationCodeText.setEnabled(false);
            handler.removeCallbacks(countdownRunnable);
            handler.post(countdownRunnable);
        } else {
            ToastHelper.showShortResId(R.string.public_login_input_number_invalid);
        }
    }

    // 重置验证码倒计时
    public void resetVerificationCode() {
        LogUtils.d(TAG, "resetVerification");
        // Besides the end of the countdown, this runs after a login, a phone-binding attempt or a
        // profile reply, so the code button becomes usable again.
        handler.removeCallbacks(countdownRunnable);
        countdownSeconds = 60;
        verificationCodeText.setText(R.string.public_login_get_vcode);
        verificationCodeText.setEnabled(true);
    }

    /**
     * 登录成功获取账号信息
     */
    @Override
    public void onAccountInfoSuccess(String headIcon, String nickName, String userId, int sex, String cityName, int cityId, int provinceId) {
        LogUtils.d(TAG, "onAccountInfoSuccess：userId="+userId+",nickName="+nickName+",sex="+sex+",cityName="+cityName);
        resetVerificationCode();
        // Gender, city id and province id are always written; string fields are written only when
        // non-empty, so an empty reply keeps the value stored earlier.
        MmkvStore.putInt("pref_gender", sex);
        if (!TextUtils.isEmpty(cityName)) {
            MmkvStore.putString("pref_city_name", cityName);
        }
        if (!TextUtils.isEmpty(headIcon)) {
            MmkvStore.putString("pref_headicon_path", headIcon);
        }
        if (!TextUtils.isEmpty(nickName)) {
            MmkvStore.putString("pref_nickname", nickName);
        }

        if (!TextUtils.isEmpty(userId)) {
            MmkvStore.putString("pref_userid", userId);
        }

        MmkvStore.putInt("pref_city_id", cityId);
        MmkvStore.putInt("pref_provice_id", provinceId);

        // The push login uses the id from AccountManager, not the userId argument, and is skipped
        // when that id is empty.
        String userid = AccountManager.getInstance().getAccountId();
        if(!TextUtils.isEmpty(userid)){
            GLRegisterManager.getInstance().Login(AiCarApplication.getInstance(),userid);
        }
        logAccountInfo();
    }

    /**
     * 登录成功获取账号信息,失败
     */
    @Override
    public void onAccountInfoFailure(int code, String msg) {
        LogUtils.d(TAG, "onAccountInfoFailure()");
        logAccountInfo();
    }

    // 打印账户相关的信息
    private void logAccountInfo() {
        String phoneNum = AccountManager.getInstance().getAccountMobile();
        String accountId = AccountManager.getInstance().getAccountId();
        String nickName = MmkvStore.getString("pref_nickname", "");
        LogUtils.d(TAG, "iotLoginOrRegister(), phonenum= " + phoneNum + ", appAccountId= " + accountId + ", nickName= " + nickName);
    }


    /**
     *   验证码发送服务器成功
     */
    @Override
    public void onRequestLoginCodeSuccess() {
        LogUtils.d(TAG, "onRequestLoginCodeSuccess()");
        hideLoading2("onRequestLoginCodeSuccess");
        ToastHelper.showShortText("验证码发送成功");
    }

    /**
     *   验证码发送失败
     *   @param errorCode  错误code；
     *   @param errorMsg 错误返回信息
     */
    @Override
    public void onRequestLoginCodeFailure(int errorCode, String errorMsg) {
        LogUtils.d(TAG, "onRequestLoginCodeFailure()");
        hideLoading2("onRequestLoginCodeFailure");
        ToastHelper.showShortText(errorMsg);
    }

    /**
     *   绑定手机号成功
     */
    @Override
    public void onRelationPhoneNumAndWeixinSuccess(String mobile) {
        LogUtils.d(TAG, "onRelationPhoneNumAndWeixinSuccess()");
        // The WeChat nickname and picture captured in wechatLoginReceiver are sent to the server
        // together with the newly bound number.
        resetVerificationCode();
        ToastHelper.showShortResId(R.string.public_login_wechat_bind_phone_success);

        //将微信昵称和图像传给服务器
        LoginManager.getInstance().commitNickNameAndPic(nickname,headImgUrl,mobile,this,this);
    }

    /**
     *   绑定手机号失败
     *   @param errorCode  错误code；
     *   @param errorMsg 错误返回信息
     */
    @Override
    public void onRelationPhoneNumAndWeixinFailure(int errorCode, String errorMsg) {
        LogUtils.d(TAG, "onRelationPhoneNumAndWeixinFailure()");
        hideLoading2("onRelationPhoneNumAndWeixinFailure");
        resetVerificationCode();
        ToastHelper.showShortText(errorMsg);
    }

    /**
     *   检测手机号码是否和当前微信进行绑定成功
     */
    @Override
    public void onCheckPhoneNumberRelationWexinSuccess(int relation) {
        LogUtils.d(TAG, "onCheckPhoneNumberRelationWexinSuccess()");
        hideLoading2("onCheckPhoneNumberRelationWexinSuccess");
        // Only relation 1 shows the replace-phone toast; 0 and any other value pass silently.
        if (relation != 0) {
            if (1 == relation) {
                ToastHelper.showShortResId(R.string.public_login_wechat_replace_phone);
            }
        }
    }

    /**
     *   检测手机号码失败是否和当前微信进行绑定
     *   @param  errorCode 错误码
     *   @param  errorMsg 错误信息
     */
    @Override
    public void onCheckPhoneNumberRelationWexinFailure(int errorCode, String errorMsg) {
        LogUtils.d("loading", "closeLoadingDialog()");
        hideLoading2("onIotShopRegLoginFailure");
        ToastHelper.showShortText(errorMsg);
    }

    /**
     *   微信头像与昵称的存储结果成功
     */
    @Override
    public void onCommitNickNameAndPicSuccess() {
        LogUtils.d(TAG, "微信头像与昵称的存储结果成功");
        requestAccountInfo();
        hideLoading2("onCommitNickNameAndPicSuccess");
        finish();
    }

    /**
     *   微信头像与昵称的存储结果失败
     */
    @Override
    public void onCommitNickNameAndPicFailure(int errorCode, String errorMsg) {
        // Failure ends the same way as success: the profile is fetched and the screen closes, so a
        // failed upload does not block a finished login.
        LogUtils.d(TAG, "onCommitNickNameAndPicFailure："+errorCode+",errorMsg="+errorMsg);
        requestAccountInfo();
        hideLoading2("onCommitNickNameAndPicFailure");
        finish();
    }

    // 获取账号信息，包括：昵称 性别 城市 头像
    private void requestAccountInfo() {
        LogUtils.d(TAG, "getAccountInfo()");
        // The activity is the callback, so the reply lands in onAccountInfoSuccess or
        // onAccountInfoFailure.
        LoginManager.getInstance().getAccountInfo(this, this);
    }

    private void showLoading2(String tag) {
        LogUtils.d(TAG, "showLoading()," + ("tag = " + tag));
        // showLoading2 and hideLoading2 only toggle visibility and keep no count, so a single hide
        // clears any number of shows.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading2(String tag) {
        LogUtils.d(TAG, "hideLoading()," + ("tag = " + tag));
        loadingLayout.setVisibility(View.GONE);
    }

    private boolean isValidPhoneNumber(String phoneNumber) {
        // Requires exactly 11 characters, then the pattern 1, any digit, and nine more digits;
        // "13812345678" passes, "23812345678" fails on the leading 1, and a 10-digit number fails
        // the length check.
        if (!TextUtils.isEmpty(phoneNumber) && 11 == phoneNumber.length()) {
            Pattern p = Pattern.compile("^(1[0-9])\\d{9}$");
            Matcher m = p.matcher(phoneNumber);
            return m.matches();
        }
        return false;
    }

    /**
     * Ticks once a second on the activity's handler and writes the seconds left onto the code
     * button.
     */
    private static class CountdownRunnable implements Runnable {
        private WeakReference<LoginActivity> activityRef;
        private LoginActivity activity;

        public CountdownRunnable(LoginActivity activity) {
            this.activityRef = new WeakReference<LoginActivity>(activity);
            this.activity = activityRef.get();
        }

        @Override
        public void run() {
            if (activity == null) {
                return;
            }
            // From 60, the first tick runs right away and shows 59; each later tick comes 1000 ms
            // after the last, and the tick that reaches 0 calls resetVerificationCode, which
            // restores 60 and re-enables the button about 59 seconds after the request.
            activity.countdownSeconds -= 1;
            activity.verificationCodeText.setText(String.format(activity.getString(R.string.text_verification_time), activity.countdownSeconds));
            if (activity.countdownSeconds > 0) {
                activity.handler.postDelayed(this, 1000);
            } else {
                activity.resetVerificationCode();
            }
        }
    }

    /**
     * Created in initData on the main thread, so the countdown posts land on that thread's looper;
     * it carries only countdown ticks.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }
    }
}
