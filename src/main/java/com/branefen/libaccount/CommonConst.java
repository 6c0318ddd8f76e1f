/*
 * Keeps the app-wide constants: storage paths, preference keys, broadcast names, result codes,
 * device type IDs and H5 callback names. Only the root path and the three storage paths built from
 * it are changed at runtime. Class loading gives them a default based on the external storage
 * root. init(Context) then picks the root for the running platform and rebuilds those three paths.
 * Code that reads the paths before init runs gets the load-time values. Everything else is a plain
 * value that other code compares against or uses as a key.
 */
package com.branefen.libaccount;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class CommonConst {

    /**
     * Joined only with the fixed folder below and never with rootPath. USER_SAVE_ON_TF_PATH stays
     * "/aicar/userinfo/" whatever init decides.
     */
    public static final String DATA_BASE_PATH = "/aicar/";

    /**
     * Not final because init may replace it with the app-specific external files directory. The
     * three paths below are built from it only when they are assigned, so a later change to
     * rootPath reaches them only through init.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String AICAR_SYSTEM_CODE = "amobile";
    /**
     * Static initializers run in source order, so these three must stay below rootPath. Placed
     * above it, they would read a null rootPath and start with the text "null". With a root R the
     * head icon path becomes R + "/aicar/images/headicon.JPEG".
     */
    public static String SDCARD_CACHE_IMG_PATH = rootPath + "/aicar/images/";
    public static String SDCARD_HEADICON_PATH = SDCARD_CACHE_IMG_PATH + "headicon.JPEG";
    public static String SDCARD_DAMAGE_PHOTOS_PATH = rootPath + "/aicar/damagephotos/";

    public static final String USER_SAVE_ON_TF_PATH = DATA_BASE_PATH + "userinfo/";
    public static final String USER_SAVE_ON_TF_FILENAME = "userinfo.ser";

    /**
     * Should be called once early, before any code reads the storage paths. A null context returns
     * at once and leaves the load-time values in place.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // The public folder is only probed, never used directly. Its result decides which root
        // wins.
        File path = new File(Environment.getExternalStorageDirectory(), "aicar");
        // 低于 Android 11 且能创建公共目录时使用外部存储根目录，否则使用应用私有目录
        boolean hasPath = Build.VERSION.SDK_INT < Build.VERSION_CODES.R && (path.exists() || path.mkdirs());
        // Before Android 11, if the folder exists or can be created, the external storage root is
        // kept. Because && short-circuits, mkdirs is never attempted on Android 11 and later.
        if (hasPath) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            // getExternalFilesDir can return null, for example when shared storage is unavailable.
            // Then rootPath keeps its previous value and the paths below are rebuilt from it
            // unchanged.
            File f = context.getExternalFilesDir(null);
            if (f != null) {
                rootPath = f.getAbsolutePath();
            }
        }
        // Rebuilds the derived paths from the chosen root, matching the expressions in the field
        // initializers. Any new path that depends on rootPath must be added both there and here.
        SDCARD_CACHE_IMG_PATH = rootPath + "/aicar/images/";
        SDCARD_HEADICON_PATH = SDCARD_CACHE_IMG_PATH + "headicon.JPEG";
        SDCARD_DAMAGE_PHOTOS_PATH = rootPath + "/aicar/damagephotos/";
    }

    /**
     * Mutable public statics, so any code can overwrite these IDs at runtime. Whatever reads them
     * sees the last assignment.
     */
    public static String weixinAppID = "YOUR_WEIXIN_APP_ID";
    public static String weixinAppKey = "YOUR_WEIXIN_APP_KEY";

    //小程序
    public static String WX_MINIPROGRAM_ID = "YOUR_WX_MINIPROGRAM_ID";
    //认证rawid
    public static String WX_MINIPROGRAM_ID_CERTIFICATION = "YOUR_WX_MINIPROGRAM_ID_CERTIFICATION";
    //流量购买
    public static String WX_MINIPROGRAM_ID_FLOW_BUY = "YOUR_WX_MINIPROGRAM_ID_FLOW_BUY";


    public static final int PAY_RESULT_SUCCESS = 0;                // 支付成功
    public static final int PAY_RESULT_FAILED = 1;                  // 支付失败
    public static final int PAY_RESULT_CANCEL = -1;                 // 取消支付

    /**
     * The two action strings name broadcasts, while BROADCAST_KEY_PAY_RESULT is a key for a value
     * inside one. Sender and receiver must use the same strings.
     */
    public static final String BROADCAST_ACTION_PAY_RESULT = "WEIXIN_PAY_SUCCESS";
    public static final String BROADCAST_KEY_PAY_RESULT = "wx_result";
    public static final String BROADCAST_ACTION_WECHAT_LOGIN_RESULT = "WEIXIN_LOGIN_RESULT";


    /**
     * Same numeric space as the pay codes above, so 0 and 1 mean different things depending on
     * which group a value came from.
     */
    public static final int LOGIN_RESULT_LOGIN = 0;                // 登录成功
    public static final int LOGIN_RESULT_LOGOUT = 1;                  // 退出登录

    /**
     * The string values are the keys, and some of them differ from the constant names. For
     * example, PREF_KEY_IOT_PROVINCE_ID is "pref_provice_id". Changing a value means data saved
     * under the old string is no longer found.
     */
    public static final String PREF_KEY_PERMISSION_AGREED = "is_permissions_agreed";
    public static final String PREF_KEY_PRIVACY_PROTOCOL_TIME = "privacy_protocol_time";
    public static final String PREF_KEY_AGREEMENT_AGREED = "IS_AGREE";
    public static final String PREF_KEY_SHOW_INTRODUCE = "IS_SHOW_INTRODUCE";
    public static final String PREF_KEY_SHOW_CERTIFICATION = "IS_SHOW_CERTIFICATION";
    //用户个人
    public static final String PREF_KEY_ACCOUNT_HEADICON_PATH = "pref_headicon_path";
    public static final String PREF_KEY_ACCOUNT_NICKNAME = "pref_nickname";
    public static final String PREF_KEY_ACCOUNT_GENDER = "pref_gender";
    public static final String PREF_KEY_ACCOUNT_CITY_NAME = "pref_city_name";
    public static final String PREF_KEY_IOT_PROVINCE_ID = "pref_provice_id";
    public static final String PREF_KEY_IOT_CITY_ID = "pref_city_id";
    public static final String PREF_KEY_ACCOUNT_USERID = "pref_userid";
    public static final String PREF_KEY_ACCOUNT_MOBILE = "pref_mobile";

    //启动广告图片的路径
    public static final String PREF_KEY_START_AD = "SPLASH_IMAGE_PATH";
    //开机广告图片的链接点击跳转地址
    public static final String PREF_KEY_START_AD_LINK = "SPLASH_IMAGE_LINK";


    //流量套餐
    public static final String PREF_KEY_PACKAGE_NAME = "pref_package_name";
    public static final String PREF_KEY_FLOW_TOTAL = "pref_flow_total";
    public static final String PREF_KEY_FLOW_REMAIN = "pref_flow_remain";
    public static final String PREF_KEY_PRO_TYPE = "pref_pro_card_type";

    //安宝流量套餐
    public static final String PREF_KEY_PACKAGE_NAME_AIBOX = "pref_package_name_aibox";
    public static final String PREF_KEY_FLOW_TOTAL_AIBOX = "pref_flow_total_aibox";
    public static final String PREF_KEY_FLOW_REMAIN_AIBOX = "pref_flow_remain_aibox";
    public static final String PREF_KEY_PRO_TYPE_AIBOX = "pref_pro_card_type_aibox";

    //透传流量套餐
    public static final String PREF_KEY_PACKAGE_NAME_PFD = "pref_package_name_pfd";
    public static final String PREF_KEY_FLOW_TOTAL_PFD = "pref_flow_total_pfd";
    public static final String PREF_KEY_FLOW_REMAIN_PFD = "pref_flow_remain_pfd";
    public static final String PREF_KEY_PRO_TYPE_PFD = "pref_pro_card_type_pfd";

    //小觅流量套餐
    public static final String PREF_KEY_PACKAGE_NAME_XJ = "pref_package_name_xj";
    public static final String PREF_KEY_FLOW_TOTAL_XJ = "pref_flow_total_xj";
    public static final String PREF_KEY_FLOW_REMAIN_XJ = "pref_flow_remain_xj";
    public static final String PREF_KEY_PRO_TYPE_XJ = "pref_pro_card_type_xj";

    //补光灯流量套餐
    public static final String PREF_KEY_PACKAGE_NAME_XJ_LED = "pref_package_name_xj_led";
    public static final String PREF_KEY_FLOW_TOTAL_XJ_LED = "pref_flow_total_xj_led";
    public static final String PREF_KEY_FLOW_REMAIN_XJ_LED = "pref_flow_remain_xj_led";
    public static final String PREF_KEY_PRO_TYPE_XJ_LED = "pref_pro_card_type_xj_led";


    public static final String PREF_KEY_Personalized_Recommend = "is_allow_personalized_recommend";


    //用户车钥匙及APP门锁
    public static final String PREF_KEY_CAR_KEY_LIST = "pref_carkey_list";
    /**
     * These keys end with an underscore. PREF_KEY_CAR_KEY_LIST and
     * PREF_KEY_CAR_KEY_OFFLINE_ACTIONS do not. Keep that pattern when adding sibling keys.
     */
    public static final String PREF_KEY_CAR_KEY_SECRETKEY = "pref_carkey_secretkey_";
    public static final String PREF_KEY_CAR_KEY_CREPCODE = "pref_carkey_crepcode_";
    public static final String PREF_KEY_CAR_KEY_SN = "pref_carkey_sn_";
    public static final String PREF_KEY_CAR_KEY_CARNUMBER = "pref_carkey_carnumber_";
    public static final String PREF_KEY_CAR_KEY_KEYNAME = "pref_carkey_keyname_";
    public static final String PREF_KEY_CAR_KEY_USERID = "pref_carkey_userid_";
    public static final String PREF_KEY_CAR_KEY_MOBILEMAC = "pref_carkey_mobilemac_";
    public static final String PREF_KEY_CAR_KEY_MOBILECODE = "pref_carkey_mobilecode_";
    public static final String PREF_KEY_CAR_KEY_SMARTLOCKMAC = "pref_carkey_smartlockmac_";
    public static final String PREF_KEY_CAR_KEY_LOCKSHARESTATUS = "pref_carkey_lockShareStatus_";
    public static final String PREF_KEY_CAR_KEY_AUTOSENSESTATUS = "pref_carkey_autosensestatus_";
    public static final String PREF_KEY_CAR_KEY_OFFLINE_ACTIONS = "pref_carkey_offline_actions";


    /**
     * Device type IDs are strings, so compare them with equals and not numerically. The short
     * values "1" to "9" and the five-digit ones share one namespace.
     */
    public static final String DEVICE_TYPE_ID_CB_BOX = "1";
    public static final String DEVICE_TYPE_ID_CLOUD_NAVI = "2";
    public static final String DEVICE_TYPE_VEHICLE_WIFI = "9";
    public static final String DEVICE_TYPE_ID_DVR = "6";
    public static final String DEVICE_TYPE_ID_KEY = "7";
    public static final String DEVICE_TYPE_ID_GPS = "8";
    //中控盒子
    public static final String DEVICE_TYPE_ID_AIBOX = "12499";
    public static final String DEVICE_TYPE_ID_CAR_CHARGER = "12501";
    public static final String DEVICE_TYPE_ID_BT_CAR_KEY = "12503";
    public static final String DEVICE_TYPE_ID_MIRROR = "12134";

    //待添加设备
    public static final String DEVICE_TYPE_ID_ADD = "ADD";
    public static final String DEVICE_TYPE_ID_WIFI_DVR = "WIFI_DVR_ALL";
    public static final String DEVICE_TYPE_ID_DVR_WIFI = "WIFI_DVR";
    public static final String DEVICE_TYPE_ID_AIBOX_WIFI = "WIFI_AIBOX";
    public static final String DEVICE_TYPE_ID_DVR_WIFI_4G = "WIFI_DVR_4G";
    public static final String DEVICE_TYPE_ID_DVR_WIFI_MSTAR = "WIFI_DVR_MSTAR";
    public static final String DEVICE_TYPE_ID_DVR_WIFI_XJ = "WIFI_DVR_XJ";
    public static final String DEVICE_TYPE_ID_DVR_WIFI_NETLESS = "WIFI_DVR_NETLESS";

    //行车记录仪云台匹配类型
    public static final String AIBOX_CAMERA_DIR_FRONT = "2";
    public static final String DVR_CAMERA_DIR_FRONT = "1";
    public static final String DVR_CAMERA_DIR_BACK = "2";
    public static final String DVR_CAMERA_DIR_ALL = "3";

    public static final String TYPE_ACTION_DEVICE_CAR = "1";

    public static final String TYPE_ACTION_DEVICE_HOME = "2";

    public static final String START_REMOTE_LIVE = "1";

    public static final String STOP_REMOTE_LIVE = "2";

    //车钥匙，智能感应模式
    public static final String CARKEY_AUTO_SENSE_OFF = "0";
    public static final String CARKEY_AUTO_SENSE_LOW = "1";
    public static final String CARKEY_AUTO_SENSE_MID = "2";
    public static final String CARKEY_AUTO_SENSE_HIGH = "3";


    //云SDCARD：总空间大小     已使用空间大小
    public static final String PREF_KEY_CLOUD_SDCARD_TOTAL = "pref_cs_total_";
    public static final String PREF_KEY_CLOUD_SDCARD_USE = "pref_cs_use_";

    //版本控制：版本号
    public static final String PREF_KEY_UPDATE_VERSION_CODE = "pref_update_version_code";
    public static final String PREF_KEY_UPDATE_IS_TIP = "pref_update_is_tip";

    //h5
    public static final String H5_METHOD_SCENE_REFRESH = "onMessageFromApp";
    public static final String H5_METHOD_LOGIN_RESULT = "onMessageFromLoginBack";
    public static final String H5_METHOD_PAY_RESULT = "onMessageFromPayBack";

    public static final String H5_METHOD_BLE_SCAN_START_RESULT = "onBleScanStart";
    public static final String H5_METHOD_BLE_SCANING_RESULT = "onBleScaning";
    public static final String H5_METHOD_BLE_SCAN_FINISHED_RESULT = "onBleScanFinished";
    public static final String H5_METHOD_BLE_CONNECT_START_RESULT = "onBleConnectStart";
    public static final String H5_METHOD_BLE_CONNECT_SUCCESS_RESULT = "onBleConnectSuccess";
    public static final String H5_METHOD_BLE_CONNECT_FAILURE_RESULT = "onBleConnectFailure";
    public static final String H5_METHOD_BLE_SET_MTU_SUCCESS_RESULT = "onBleSetMtuSuccess";
    public static final String H5_METHOD_BLE_SET_MTU_FAILURE_RESULT = "onBleSetMtuFailure";
    public static final String H5_METHOD_BLE_OPEN_NOTIFY_SUCCESS_RESULT = "onBleOpenNotifySuccess";
    public static final String H5_METHOD_BLE_OPEN_NOTIFY_FAILURE_RESULT = "onBleOpenNotifyFailure";
    public static final String H5_METHOD_BLE_STOP_NOTIFY_FAILURE_RESULT = "onBleStopNotifyFailure";
    public static final String H5_METHOD_BLE_OPEN_INDICATE_SUCCESS_RESULT = "onBleOpenIndicateSuccess";
    public static final String H5_METHOD_BLE_OPEN_INDICATE_FAILURE_RESULT = "onBleOpenIndicateFailure";
    public static final String H5_METHOD_BLE_STOP_INDICATE_FAILURE_RESULT = "onBleStopIndicateFailure";
    public static final String H5_METHOD_BLE_READ_SUCCESS_RESULT = "onBleReadSuccess";
    public static final String H5_METHOD_BLE_READ_FAILURE_RESULT = "onBleReadFailure";
    public static final String H5_METHOD_BLE_WRITE_SUCCESS_RESULT = "onBleWriteSuccess";
    public static final String H5_METHOD_BLE_WRITE_FAILURE_RESULT = "onBleWriteFailure";
    public static final String H5_METHOD_BLE_READ_RSSI_SUCCESS_RESULT = "onBleReadRssiSuccess";
    public static final String H5_METHOD_BLE_READ_RSSI_FAILURE_RESULT = "onBleReadRssiFailure";
    public static final String H5_METHOD_BLE_DISCONNECT_RESULT = "onBleDisconnect";
    public static final String H5_METHOD_BLE_NOTIFY_CHECK_EXCEPTION_RESULT = "onBleNotifyCheckExceptionResult";
    public static final String H5_METHOD_BLE_INDICATE_CHECK_EXCEPTION_RESULT = "onBleIndicateCheckExceptionResult";


}
