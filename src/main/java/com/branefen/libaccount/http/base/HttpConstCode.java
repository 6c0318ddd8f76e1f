package com.branefen.libaccount.http.base;

/**
 * Http常量
 */
public class HttpConstCode {

/*-----------------------------------------服务端响应code码-----------------------------------------*/
    /**
     * 服务端请求成功
     */
    public static final int SERVER_SUCCESS = 0;
    /**
     * 服务端请求失败
     */
    public static final int SERVER_ERROR = -1001;

    /**
     * 登录账号数据为空
     */
    public static final int SERVER_ACCOUNT_NOT_FOUND = 1100;
    /**
     * 登录密码错误
     */
    public static final int SERVER_PWD_ERROR = 1102;
    /**
     * 此手机已注册
     */
    public static final int SERVER_PHONENUM_IS_REGISTERED = 4004;

    /**
     * 获取验证码发送超限
     */
    public static final int SERVER_MSG_SEND_LIMIT = 4094;

    /**
     * 用户信息不存在
     */
    public static final int SERVER_USER_NOT_FOUND = 5101;

    /**
     * 该sn码或二维码未绑定设备
     */
    public static final int DEVICE_UNBIND = 4063;

    /**
     * 该sn码或二维码对应设备不在线
     */
    public static final int DEVICE_OFF_LINE = 1114;

/*-----------------------------------------UA Server Session retcode  码-----------------------------------------*/

    /**
     * Session 错误code
     * 缓存数据sessionId不存在
     */
    public static final int SESSION_ERRORCODE_1 = -1;
    /**
     * Session 错误code
     */
    public static final int SESSION_ERRORCODE_9 = 9;
    /**
     * Session 错误code
     * ⽤户无效token，请重新认证
     */
    public static final int SESSION_ERRORCODE_21 = 21;
    /**
     * 道路订阅Session错误code
     * 登录超时
     */
    public static final int SESSION_ERRORCODE_1005 = 1005;
    /**
     * 账号异地登录
     */
    public static final int SESSION_ERROR_CODE_1106 = 1106;
    /**
     * IOT 商城服务器 retCode:20000,表示请求成功
     */
    public static final int IOT_SHOP_SERVER_SUCCESS = 20000;
}
