/*
 * Picks the product variant for this build and derives its branded strings from it. The static
 * fields start with one set of defaults, and the static initializer overwrites the check-code key,
 * privacy link, app name and slogan for whichever variant currentSource names.
 */
package com.branefen.commonres.config;

public class AppSrcConst {

    public enum APP_SOURCE {
        AICAR,        // AI小精灵
        AICARLIFE,    // 智享车生活
    }

    /************************************** 版本控制产品定义 **************************************/
    public static final APP_SOURCE aicarSource = APP_SOURCE.AICAR;
    public static final APP_SOURCE  aicarLifeSource = APP_SOURCE.AICARLIFE;

    /*** 当前使用的版本标识 ***/
    public static final APP_SOURCE  currentSource = aicarLifeSource;

    /*** 验证码检验key ***/
    public static String checkCodeKey = "aielf_sms_check";

    /*** 用户协议 ***/
    public static String agreementUrl = "https://img01.vendor.example/doc/agreement.html";

    /*** 隐私政策 ***/
    public static String privacyUrl = "http://img01.vendor.example/app/private.html";

    /**
     * 品牌名称
     */
    public static String appName = "AI小精灵";

    /**
     * 品牌slogan
     */
    public static String appSlogan = "AI小精灵，形影记录，远程直播";

    /*** 功能开关  true：开启； false：关闭 ***/
    public static boolean featureEnabled = false;

    static {
        // Runs once at class load, after the field initializers, so any reader sees the switched
        // values. With currentSource fixed to AICARLIFE only the second branch runs, and
        // agreementUrl and featureEnabled keep their defaults.
        switch (currentSource) {
            case AICAR:
                checkCodeKey = "aielf_sms_check";
                privacyUrl = "https://img01.vendor.example/doc/privacy.html";
                appName = "AI小精灵";
                appSlogan = "AI小精灵，形影记录，远程直播";
                break;
            case AICARLIFE:
                checkCodeKey = "smart_login_checkcode";
                privacyUrl = "https://img01.vendor.example/doc/privacy.html";
                appName = "智享车生活";
                appSlogan = "智享车生活，时刻陪伴你";
                break;
        }
    }
}
