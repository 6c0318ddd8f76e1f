/*
 * Collects keys and fixed values used across the advertisement code: preference and dialog keys,
 * extra-info flags, H5 view id prefixes, Lottie play durations and launcher activity class names.
 */
package com.mpaas.cdp.biz;

public class AdConstant {
    public static final String SEEDID_BuiltinImage = "BuiltinImage";

    public static final String SP_KEY_VERSION = "CDP_VERSION";

    public static final String DIALOG_TITLE = "CDP_DIALOG_TITLE";

    public static final String DIALOG_ACTION_BTN_NAME = "CDP_DIALOG_ACTION_BTN_NAME";

    public static final String CANCEL_ACTION_BTN_NAME = "CDP_CANCEL_ACTION_BTN_NAME";

    public static final String CDP_H5_PARAM = "CDP_H5_PARAM";

    //h5 缓存 key
    public static final String H5_PAGE_TOKEN = "cdpPageToken";

    public static final String SPACEINFO_EXTINFO_VERSION_SENSITIVE = "VERSION_SENSITIVE";

    //lottie默认资源
    public static final String BIZEXTINFO_KEY_LOTTIE_DEFAULT_RES = "LOTTIE_DEFAULT_RES";

    public static final String SPACEINFO_EXTINFO_LOWERDEVICE_SENSITIVE = "LOWERDEVICE_SENSITIVE";

    /**
     * Holds the same text as SPACEINFO_EXTINFO_LOWERDEVICE_SENSITIVE, so the two constants compare
     * equal even though their names suggest different uses.
     */
    public static final String SEEDID_LOWERDEVICE_SENSITIVE = "LOWERDEVICE_SENSITIVE";

    public static final String BIZEXTINFO_KEY_START_TYPE = "startType";

    public static final String BIZEXTINFO_VALUE_STARTAPP = "startApp";

    /**
     * Lottie play time in seconds for high-tier devices, five times the 60 seconds given to
     * middle-tier devices.
     */
    public static final int HIGH_DEVICE_LOTTIE_PLAY_TIME_SECOND = 300;

    public static final int MIDDLE_DEVICE_LOTTIE_PLAY_TIME_SECOND = 60;

    /**
     * The two H5 view id prefixes include the colon, so the text after the prefix starts right
     * after it.
     */
    public static final String SPACEINFO_H5VIEWID_MATCH = "match:";

    public static final String SPACEINFO_H5VIEWID_UNMATCH = "unmatch:";

    /**
     * Activity class names are held as plain strings, so they can be compared with class names
     * without linking those classes.
     */
    public static final String JUBAO_TABLAUNCHER_ACTIVITY_NAME = "com.alipay.mobile.quinox.LauncherActivity";

    public static final String TABLAUNCHER_ACTIVITY_NAME = "com.eg.android.AlipayGphone.AlipayLogin";

}
