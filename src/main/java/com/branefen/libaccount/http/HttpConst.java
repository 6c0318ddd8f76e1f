/*
 * Holds the app's server base addresses, device and product ids, channel values, logging switches
 * and a mini program type as public static fields, all chosen by one build environment. Each field
 * first takes its declared default. The static block then overwrites a subset of them according to
 * ENVIRONMENT, because Java runs it after those initializers, in textual order, when the class
 * loads. A field the active branch does not assign keeps its default. Because the fields are not
 * final, callers read whatever value is current, including any later reassignment by other code.
 */
package com.branefen.libaccount.http;

/**
 * 配置服务器地址以及相关接口地址
 */
public class HttpConst {

    /**
     * The builds the static block switches on, with one case per constant; a constant without a
     * case would match nothing and leave every field at its default.
     */
    public static enum ENVIRONMENT_TYPE {
        DEV, TEST, RELEASE
    }

    /**
     * Aliases so ENVIRONMENT can be written with a bare name; the case labels in the switch
     * resolve to the enum constants themselves, not to these fields.
     */
    public static final ENVIRONMENT_TYPE DEV = ENVIRONMENT_TYPE.DEV;
    public static final ENVIRONMENT_TYPE TEST = ENVIRONMENT_TYPE.TEST;
    public static final ENVIRONMENT_TYPE RELEASE = ENVIRONMENT_TYPE.RELEASE;
    /**
     * 构建：正式
     */
   public static final ENVIRONMENT_TYPE ENVIRONMENT = RELEASE;
    /**
     * Device ids are boxed Integer defaults that the active branch may replace; with ENVIRONMENT
     * set to RELEASE, this one holds 100138 after class loading rather than 110305.
     */
    public static Integer DEVICE_ID_DVR_HC = 110305;
    public static Integer DEVICE_ID_DVR_PFD = 110305;
    public static Integer DEVICE_ID_AIBOX = 110325;
    public static Integer DEVICE_ID_DVR_PFD_R9 = 100125;
    public static Integer DEVICE_ID_DVR_PFD_R8 = 100128;
    //旧协议8发夕距
    public static Integer DEVICE_ID_DVR_XJ = 100127;
    //旧协议8发夕距LED
    public static Integer DEVICE_ID_DVR_XJ_LED = 100133;
    //新协议8发夕距
    public static Integer DEVICE_ID_DVR_XJ_TEST = 110331;
    //新协议8发夕距LED
    public static Integer DEVICE_ID_DVR_XJ_LED_TEST = 110334;
    //碧梯车钥匙设备id
    public static Integer DEVICE_ID_BT_CAR_KEY = 110329;
    //碧梯车钥匙产品id
    public static Integer DEVICE_PRD_ID_CAR_KEY = 523;
    //碧梯行车记录仪产品id
    public static Integer DEVICE_PRD_ID_DVR = 521;
    /**
     * No branch assigns the customer id, so it is the same in every build; the channel below is
     * reassigned by TEST and RELEASE but kept by DEV.
     */
    public static String AICAR_LIFE_CUSTOMER_ID = "100000";
    public static String AICAR_LIFE_CHANNEL = "tjgj";
    /**
     * Every branch sets this explicitly, so after loading it follows ENVIRONMENT alone and is
     * false only for RELEASE.
     */
    public static boolean IS_TEST = true;//默认使用测试环境
    public static boolean isPrintLog = true;//是否打印日志
    /**
     * Only RELEASE turns file logging off; DEV and TEST keep it on, and every branch keeps
     * printing on.
     */
    public static boolean isWriteToFile = true;//是否保存日志到文件
    /**
     * Both addresses start equal. Only RELEASE assigns the second one, so DEV and TEST change the
     * first and keep this default for the second.
     */
    public static String SERVER_HTTP_ADDRESS = "http://qa-api.carbox.example:7060/router";
    public static String SERVER_HTTPS_ADDRESS = "http://qa-api.carbox.example:7060/router";
    public static String SERVER_HTTPS_CAR_LIFE = "https://qa-portal.carbox.example/rop-ddh-carlife/router";
    public static String WECHAT_HOST = "https://api.weixin.qq.com/";
    public static String DDSTORE_RENEW_HOST = "http://qa-portal.carbox.example/ddh-shopmall/shop/renew/index.do";
    public static String FLOWPACKAGE_HTTP_ADDRESS = "http://qa-files.carbox.example:7060";
    public static String SIMCARD_AUTH_HTTP_ADDRESS = "http://sim.test.carbox.example/router";
    public static String SERVER_URL = "http://192.168.3.206";
    //获取验证码
    public static String IOT_LOGIN_OR_REGISTER_SERVER_URL = "https://shop-mobile.test.carbox.example/shop-app/appUser";
    //获取二维码地址
    public static String IOT_SHOP_SERVER_URL = "https://shop-mobile.test.carbox.example/aiot-shop-mobile";
    //获取广告页地址
    public static String OPEN_PLATFORM_ADMIN_ADS_URL = "https://shop-mobile.test.carbox.example/shop-app/banner/getAll";
    /**
     * DEV and TEST replace this default with their own host, and RELEASE with a domain name.
     */
    public static String SERVER_HTTP_CAR_LIFE_H5 = "http://192.168.3.31:8080";
    //真实url域名，不是ip地址，不能在用在http基础地址拼接的场景
    public static String SERVER_HTTP_CAR_LIFE_H5_SERVER = "http://qa-portal.carbox.example";
    /**
     * DEV does not assign this, so a DEV build uses this default.
     */
    public static String SERVER_HTTP_CAR_LIFE_CLOUD_SDCARD = "http://192.168.2.47:8080/rop-access/router";
    /**
     * TEST and RELEASE replace this field and the next one with a copy of SERVER_HTTP_ADDRESS;
     * only DEV keeps these defaults.
     */
    public static String SERVER_HTTP_ADDRESS_CAR_KEY = "http://api.carbox.example/router";
    public static String SERVER_HTTP_ADDRESS_lVMI = "http://branch-api.carbox.example/router";
    /**
     * The default lacks the query parameter that TEST and RELEASE append; DEV keeps this form.
     */
    public static String SERVER_HTTP_ADDRESS_H5_CAR_TYPE_SELECT = "https://h5.test.carbox.example/ddh-car-life-scene/h5/index.html";
    /**
     * 「 0 : 线上版  1 ：生产版 2 ：开发版」
     */
    public static int WX_MINI_PROGRAM_TYPE = 2;
    //微信支付H&5调用请求头
    public static String HTTP_TENPAY_H5_REFERER = "https://msdev.czb365.com/inputMoney";

    static {

        // ENVIRONMENT is initialized above this block and is already set here. Fields named in no
        // branch, such as DEVICE_ID_DVR_XJ_TEST and DEVICE_ID_DVR_XJ_LED_TEST, keep their declared
        // values in every build.
        switch (ENVIRONMENT) {
            case DEV:
                IS_TEST = true;
                SERVER_HTTP_ADDRESS = "http://192.168.3.206:8118/router";

                // DEV does not assign DEVICE_ID_DVR_HC, so in this build it stays at its default
                // of 110305.
                DEVICE_ID_DVR_PFD = 110305;
                DEVICE_ID_AIBOX = 110325;
                DEVICE_ID_DVR_PFD_R9 = 110326;
                DEVICE_ID_DVR_PFD_R8 = 100128;
                //碧梯车钥匙id
                DEVICE_ID_BT_CAR_KEY = 110329;
                //8发夕距
                DEVICE_ID_DVR_XJ = 110331;
                //8发夕距
                DEVICE_ID_DVR_XJ_LED = 110334;
                isPrintLog = true;
                isWriteToFile = true;
                SIMCARD_AUTH_HTTP_ADDRESS = "http://192.168.3.175:9280/router";
                SERVER_URL = "http://192.168.3.206";
                IOT_LOGIN_OR_REGISTER_SERVER_URL = "https://shop-mobile.test.carbox.example/shop-app/appUser";
                IOT_SHOP_SERVER_URL = "https://shop-mobile.test.carbox.example/aiot-shop-mobile";
                SERVER_HTTPS_CAR_LIFE = "http://dev-portal.carbox.example/rop-ddh-carlife/router";
                SERVER_HTTP_CAR_LIFE_H5 = "http://192.168.1.32:8080";
                //H 5 微信获取订单数据所需referer
                HTTP_TENPAY_H5_REFERER = "https://msdev.czb365.com/inputMoney";
                /**
                 * 「 0 : 线上版 1 ： 生产版 2 ： 开发版」
                 */
                WX_MINI_PROGRAM_TYPE = 1;
                // Each case ends in a break. Without one, DEV would fall into TEST, and TEST's
                // assignments would overwrite DEV's; for example, SERVER_HTTP_ADDRESS would end
                // with the TEST value.
                break;
            case TEST:
                IS_TEST = true;
                // Assigned before the copies further down this branch, which read it.
                SERVER_HTTP_ADDRESS = "http://qa-api2.carbox.example:7060/router";
                DEVICE_ID_DVR_HC = 110336;
                DEVICE_ID_DVR_PFD = 110305;
                DEVICE_ID_AIBOX = 110325;
                DEVICE_ID_DVR_PFD_R9 = 110326;
                DEVICE_ID_DVR_PFD_R8 = 100128;
                //碧梯车钥匙id
                DEVICE_ID_BT_CAR_KEY = 110329;
                //8发夕距
                DEVICE_ID_DVR_XJ = 110331;
                //8发夕距
                DEVICE_ID_DVR_XJ_LED = 110334;
                DDSTORE_RENEW_HOST = "http://qa-portal.carbox.example/ddh-shopmall/shop/renew/index.do";
                FLOWPACKAGE_HTTP_ADDRESS = "http://qa-files.carbox.example:7060";
                isPrintLog = true;
                isWriteToFile = true;
                SIMCARD_AUTH_HTTP_ADDRESS = "http://sim.test.carbox.example/router";
                SERVER_URL = "http://qa-api.carbox.example:7060";
                IOT_LOGIN_OR_REGISTER_SERVER_URL = "https://shop-mobile.test.carbox.example/shop-app/appUser";
                IOT_SHOP_SERVER_URL = "https://shop-mobile.test.carbox.example/aiot-shop-mobile";
                OPEN_PLATFORM_ADMIN_ADS_URL = "https://shop-mobile.test.carbox.example/shop-app/banner/getAll";
                SERVER_HTTPS_CAR_LIFE = "https://qa-portal.carbox.example/rop-ddh-carlife/router";
                SERVER_HTTP_CAR_LIFE_H5 = "https://h5.test.carbox.example";
                SERVER_HTTP_CAR_LIFE_H5_SERVER = "http://qa-portal.carbox.example";
                SERVER_HTTP_CAR_LIFE_CLOUD_SDCARD = "http://192.168.3.210:9175/rop-access/router";
                // Copies the address assigned at the top of this branch; if moved above that
                // assignment, it would copy the field default instead.
                SERVER_HTTP_ADDRESS_CAR_KEY = SERVER_HTTP_ADDRESS;
                AICAR_LIFE_CHANNEL = "glsx";
                SERVER_HTTP_ADDRESS_lVMI = SERVER_HTTP_ADDRESS;
                // TEST reassigns the same values as the defaults, 523 and 521, so only RELEASE
                // changes these product ids.
                DEVICE_PRD_ID_CAR_KEY = 523;
                DEVICE_PRD_ID_DVR = 521;
                SERVER_HTTP_ADDRESS_H5_CAR_TYPE_SELECT = "https://h5.test.carbox.example/ddh-car-life-scene/h5/index.html?source=android";
                //H 5 微信获取订单数据所需referer
                HTTP_TENPAY_H5_REFERER = "https://msdev.czb365.com/inputMoney";
                /**
                 * 「 0 : 线上版 1 ： 生产版 2 ： 开发版」
                 */
                WX_MINI_PROGRAM_TYPE = 2;
                break;
            case RELEASE:
                IS_TEST = false;
                // RELEASE is the only branch that sets the HTTPS address, so both addresses are
                // equal in this build.
                SERVER_HTTPS_ADDRESS = "https://api.carbox.example/router";
                SERVER_HTTP_ADDRESS = "https://api.carbox.example/router";
                // Reads the address assigned on the line before, so it has to stay after that
                // assignment.
                SERVER_HTTP_ADDRESS_lVMI = SERVER_HTTP_ADDRESS;
                DEVICE_ID_DVR_HC = 100138;
                DEVICE_ID_DVR_PFD = 100113;
                DEVICE_ID_AIBOX = 100123;
                DEVICE_ID_DVR_PFD_R9 = 100125;
                DEVICE_ID_DVR_PFD_R8 = 100128;
                //8发夕距
                DEVICE_ID_DVR_XJ = 100127;
                //8发夕距
                DEVICE_ID_DVR_XJ_LED = 100133;
                DDSTORE_RENEW_HOST = "http://portal.carbox.example/ddh-shopmall/shop/renew/index.do";
                FLOWPACKAGE_HTTP_ADDRESS = "http://files.carbox.example";
                isPrintLog = true;
                // This is the only branch that disables writing logs to file.
                isWriteToFile = false;
                SIMCARD_AUTH_HTTP_ADDRESS = "http://sim.carbox.example/router";
                SERVER_URL = "https://api.carbox.example";
                IOT_LOGIN_OR_REGISTER_SERVER_URL = "https://shop.carbox.example/shop-app/appUser";
                IOT_SHOP_SERVER_URL = "https://iot.carbox.example/aiot-shop-mobile";
                OPEN_PLATFORM_ADMIN_ADS_URL = "https://shop.carbox.example/shop-app/banner/getAll";
                SERVER_HTTPS_CAR_LIFE = "https://portal.carbox.example/rop-ddh-carlife/router";
                SERVER_HTTP_CAR_LIFE_H5 = "https://h5.carbox.example";
                //真实url域名，不是ip地址，不能在用在http基础地址拼接的场景
                SERVER_HTTP_CAR_LIFE_H5_SERVER = "https://portal.carbox.example";
                SERVER_HTTP_CAR_LIFE_CLOUD_SDCARD = "http://cloud.carbox.example/rop-access/router";
                // Like the copy above, this depends on SERVER_HTTP_ADDRESS being assigned earlier
                // in this branch.
                SERVER_HTTP_ADDRESS_CAR_KEY = SERVER_HTTP_ADDRESS;
                AICAR_LIFE_CHANNEL = "tjgj";
                // These product ids replace the defaults 523 and 521 only in this build.
                DEVICE_PRD_ID_CAR_KEY = 10084;
                DEVICE_PRD_ID_DVR = 10105;
                SERVER_HTTP_ADDRESS_H5_CAR_TYPE_SELECT = "https://h5.carbox.example/ddh-car-life-scene/h5/index.html?source=android";
                //H 5 微信获取订单数据所需referer
                HTTP_TENPAY_H5_REFERER = "https://ms.czb365.com/inputMoney";
                /**
                 * 「 0 : 线上版 1 ： 生产版 2 ： 开发版」
                 */
                WX_MINI_PROGRAM_TYPE = 0;
                // The final break ends the RELEASE case, so the static block finishes with these
                // values in place.
                break;
        }
    }
}
