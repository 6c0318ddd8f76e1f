/*
 * Holds the fixed strings a client uses with a camera's HTTP command endpoint at CGI_PATH:
 * property names that pick a setting or mode, and the values those properties take. The class has
 * only static fields and no methods, so callers pair a PROPERTY_ or KEY_SETTING_ name with a
 * VALUE_ or FORMAT_ string. Names come in two forms, bare words such as "Videores" and dotted
 * paths such as "Camera.Menu.Exposure". The exposure pair shows the bare form used for setting and
 * the dotted form for reading. Several fields are not final, so any code can reassign them at
 * runtime.
 */
package com.branefen.mstar.config.shenhang;

/**
 * Mstar dvr命令配置
 */
public class SHDvrCmdConfig {

	/* http cmd path */
	public static final String CGI_PATH = "/cgi-bin/Config.cgi";

	/**
	 * http property
	 */
	public static String PROPERTY_TIMESTAMP = "Camera.Preview.MJPEG.TimeStamp.*";
	/** 预览状态 */
	public static final String PROPERTY_PREVIEW_STATUS = "Camera.Preview.MJPEG.status.*";
	/** RTSP预览 */
	public static final String PROPERTY_PREVIEW_RTSP = "Camera.Preview.RTSP.av";
	/**
	 * Like PROPERTY_TIMESTAMP, this field is not final, so it is not a compile-time constant:
	 * callers read the current field value, and one assignment anywhere changes it for every later
	 * reader.
	 */
	public static String PROPERTY_IC_TYPE = "Camera.Menu.DeviceID";
	public static final String PROPERTY_MTD = "MTD";
	public static final String PROPERTY_NET = "Net";
	public static final String PROPERTY_VIDEO = "Video";
	/**
	 * KEY_SETTING_SOUND_RECORD holds this same word under the Camera.Menu. prefix.
	 */
	public static final String PROPERTY_SOUND_RECORD = "SoundRecord";
    /** 时间 */
	public static final String PROPERTY_TIME_SET = "TimeSettings";
	/** 录像质量 */
	public static final String PROPERTY_VIDEO_RESOLUTION = "Videores";
	/**
	 * KEY_SETTING_WARNING_TONE holds this same word under the Camera.Menu. prefix.
	 */
	public static final String PROPERTY_WARN_SOUND = "SoundIndicator";
	/** 关于其他 */
	public static final String PROPERTY_DEVICE_VERSION = "Camera.Menu.FWversion";
	/** 摄像头id */
	public static final String PROPERTY_CAMERA_ID = "Camera.Preview.Source.1.Camid";
	/** 全部设置项 */
	public static final String PROPERTY_SETTINGS = "Camera.Menu.*";

    /**
     * KEY_SETTING_GSENSOR holds this same word under Camera.Menu., and the VALUE_GSENSOR_ strings
     * are the three values in the trailing comment.
     */
    public static final String PROPERTY_GSENSOR = "GSensor";					//sensor灵敏度: High/Low/Middle
	/** 视频录像分段的时长 */
	public static final String PROPERTY_VIDEO_CLIP_TIME = "LoopingVideo";		//视频录像分段的时长: 1min/3min/5min
	/** 视频录像分辨率支持 */
	public static final String PROPERTY_VIDEO_RESOLUTION_SUPPORT = "Camera.Menu.ResolutionTable";

	/** 网络类型 AP/STA 热点模式 */
	public static final String PROPERTY_NET_TYPE = "Net.Dev.1.Type";
	/** 回放模式 */
	public static final String PROPERTY_MODE_PLAYBACK  = "Playback";
	/** 设置模式 */
	public static final String PROPERTY_MODE_SETTING = "APPInterface";
	/** 码流状态 */
	public static final String PROPERTY_STREAM_STATUS = "Playback";
	/** 停车守卫模式 */
	public static final String PROPERTY_PARKING_GUARD = "Camera.Menu.Parking";
	/** 停车监控模式 */
	public static final String PROPERTY_PARKING_MONITOR = "Camera.Menu.ParkingMonitor";	//ENABLE/DISABLE
	/** 热点SSID */
	public static final String PROPERTY_HOTSPOT_SSID = "Net.WIFI_STA.AP.2.SSID";
	/** 热点密码 */
	public static final String PROPERTY_HOTSPOT_ENCRYPTION_KEY = "Net.WIFI_STA.AP.2.CryptoKey";
	/**
	 * Same text as KEY_SETTING_WIFI_SSID; this final copy cannot change, while the KEY_SETTING_
	 * copy can be reassigned.
	 */
	public static final String PROPERTY_WIFI_AP_SSID = "Net.WIFI_AP.SSID";					    //SSID wifi名称
	/**
	 * Same text as KEY_SETTING_WIFI_PWD, with the same split between final and reassignable. It
	 * differs from the hotspot key, which sits under Net.WIFI_STA.AP.2.
	 */
	public static final String PROPERTY_WIFI_AP_CRYPTOKEY = "Net.WIFI_AP.CryptoKey";           //CRYPTO_KEY wifi密码
	/** wifi密码 */
	public static final String PROPERTY_WIFI_PWD = "PWD";
	/**
	 * Takes VALUE_FREQUENCY_FLICKER_50HZ or VALUE_FREQUENCY_FLICKER_60HZ.
	 */
	public static final String PROPERTY_FREQUENCY_FLICKER_SET = "Flicker";					    //设置频闪：50Hz/60Hz
	/**
	 * Takes one of the thirteen VALUE_EXPOSURE_ strings below. Reading goes through
	 * PROPERTY_EXPOSURE_GET instead.
	 */
	public static final String PROPERTY_EXPOSURE_SET = "Exposure";							    //设置曝光：EVP200 EVP167 EVP133 EVP100 EVP067 EVP033 EV0 EVN200 EVN167 EVN133 EVN100 EVN067 EVN033
	/**
	 * The values listed for reading match the VALUE_EXPOSURE_ constants, so a read value can be
	 * compared directly with them.
	 */
	public static final String PROPERTY_EXPOSURE_GET = "Camera.Menu.Exposure";				    //获取曝光：EVP200 EVP167 EVP133 EVP100 EVP067 EVP033 EV0 EVN200 EVN167 EVN133 EVN100 EVN067 EVN033

	/** Gsensor灵敏度 */
	public static String KEY_SETTING_GSENSOR = "Camera.Menu.GSensor";
	/** 视频录像分段的时长 */
	public static String KEY_SETTING_VIDEO_CLIP_TIME = "Camera.Menu.LoopingVideo";

	/**
	 * Per the trailing comments, this name and FCWS take VALUE_ON or VALUE_OFF.
	 */
	public static final String PROPERTY_LANE_DEPARTURE_WARN_SET = "LDWS";//車道偏離警告設置，ON/OFF
	public static final String PROPERTY_FRONT_CAR_WARN_SET = "FCWS";//前車碰撞警告設置，ON/OFF
	public static final String PROPERTY_LICENSE_NUMBER_WATERMARK_SET = "UserSetMerge";//車牌號疊加水印設置
	/**
	 * VALUE_FACTORY_RESET and VALUE_RESET both hold "reset", but only VALUE_RESET is final.
	 */
	public static final String PROPERTY_FACTORY_RESET = "FactoryReset";//恢復出廠設置
	//視頻模式-設置
	public static final String PROPERTY_SDCARD_FORMAT = "SD0";				//存储卡格式化: format
	/**
	 * KEY_SETTING_SDCARD_REMAIN and KEY_SETTING_SDCARD_TOTAL are two names under this same
	 * Camera.Menu.CardInfo. prefix.
	 */
	public static final String PROPERTY_SDCARD_INFO = "Camera.Menu.CardInfo.*";				//sd卡容量
	/**
	 * The value that goes with PROPERTY_SDCARD_FORMAT. Per their comments, the FORMAT_FILE_
	 * strings below pick either all files or one file suffix.
	 */
	public static final String VALUE_SDCARD_FORMAT 		= "format";

	public static final String FORMAT_FILE_ALL = "all";						//格式化存储卡内所有文件
	public static final String FORMAT_FILE_AVI = "avi";						//格式化存储卡内.avi后缀的文件
	public static final String FORMAT_FILE_MOV = "mov";						//格式化存储卡内.mov后缀的文件
	public static final String FORMAT_FILE_JPEG = "jpeg";					//格式化存储卡内.jpeg后缀的文件

	/**
	 * Same text as PROPERTY_DEVICE_VERSION, but reassignable.
	 */
	public static String KEY_SETTING_DEVICE_VERSION = "Camera.Menu.FWversion"; 	// 固件版本
	public static String KEY_SETTING_SDCARD_REMAIN = "Camera.Menu.CardInfo.RemainLifeTime"; //sd卡剩余寿命
	public static String KEY_SETTING_SDCARD_TOTAL = "Camera.Menu.CardInfo.LifeTimeTotal"; //sd卡总寿命
	public static String KEY_SETTING_SOUND_RECORD = "Camera.Menu.SoundRecord"; //录音开关
	public static String KEY_SETTING_SDCARD_INFO = "Camera.Menu.SDInfo"; //sd卡信息
	public static String KEY_SETTING_RESOLUTION = "Camera.Menu.VideoRes"; //录像分辨率
	/**
	 * Same text as PROPERTY_PARKING_GUARD. Its values are the VALUE_PARKING_GUARD_ strings High,
	 * Middle and Low.
	 */
	public static String KEY_SETTING_PARKING_GUARD = "Camera.Menu.Parking"; //停车守卫
	public static String KEY_SETTING_WIFI_SSID = "Net.WIFI_AP.SSID"; //wifi账号
	public static String KEY_SETTING_WIFI_PWD = "Net.WIFI_AP.CryptoKey";	 //wifi密码
	public static String KEY_SETTING_VOLUME = "Camera.Menu.Volume"; //音量
	public static String KEY_SETTING_WARNING_TONE = "Camera.Menu.SoundIndicator";  //提示音

	/** 重置 */
	public static String VALUE_FACTORY_RESET = "reset";


	/**
	 * http property's value
	 */
	/* 对应模式配置 */
	public static final String VALUE_MODE_ENTER		  = "enter";
	public static final String VALUE_MODE_HEARTBEAT	  = "heartbeat";
	/**
	 * The exit value's text is "playing", not a word like "exit", so comparisons must use this
	 * constant.
	 */
	public static final String VALUE_MODE_EXIT 		  = "playing";			//enter or exit property as value, 模式退出
	public static final String VALUE_MODE_VIDEO = "VIDEO";
	/**
	 * The setting pair uses "setting" to enter and "normal" to leave, apart from the generic
	 * "enter" above.
	 */
	public static final String VALUE_MODE_SETTING_ENTER = "setting";
	public static final String VALUE_MODE_SETTING_EXIT  = "normal";


	public static final String VALUE_CAPTURE_VIDEO 	  = "rec_short";
	/**
	 * Same text as VALUE_VIDEO_RECORD_ON and VALUE_VIDEO_RECORD_OFF.
	 */
	public static final String VALUE_CAPTURE_VIDEO2 	  = "record";
	public static final String VALUE_CAPTURE_IMAGE 	  = "capture";
	/**
	 * Start and stop get separate strings here, unlike the single "record" used by the
	 * VIDEO_RECORD pair.
	 */
	public static final String VALUE_CAPTURE_RECORD_ON = "recordon";		//开始录制
	public static final String VALUE_CAPTURE_RECORD_OFF = "recordoff";		//停止录制

	//视频
	public static final String VALUE_VIDEO_RECORD_ON = "record";
	/**
	 * Same text as VALUE_VIDEO_RECORD_ON, so a request built from either constant is identical.
	 */
	public static final String VALUE_VIDEO_RECORD_OFF = "record";


	/**
	 * These are the same thirteen strings listed in the comments on PROPERTY_EXPOSURE_SET and
	 * PROPERTY_EXPOSURE_GET. Leading zeros, as in EVP067, are part of the text, so compare with
	 * equals on the exact string.
	 */
	public static final String VALUE_EXPOSURE_EVP200 =	"EVP200"; //曝光值
	public static final String VALUE_EXPOSURE_EVP167 =	"EVP167"; //曝光值
	public static final String VALUE_EXPOSURE_EVP133 =	"EVP133"; //曝光值
	public static final String VALUE_EXPOSURE_EVP100 =	"EVP100"; //曝光值
	public static final String VALUE_EXPOSURE_EVP067 =	"EVP067"; //曝光值
	public static final String VALUE_EXPOSURE_EVP033 =	"EVP033"; //曝光值
	public static final String VALUE_EXPOSURE_EV0 =	"EV0"; //曝光值
	public static final String VALUE_EXPOSURE_EVN033 =	"EVN033"; //曝光值
	public static final String VALUE_EXPOSURE_EVN067 =	"EVN067"; //曝光值
	public static final String VALUE_EXPOSURE_EVN100 =	"EVN100"; //曝光值
	public static final String VALUE_EXPOSURE_EVN133 =	"EVN133"; //曝光值
	public static final String VALUE_EXPOSURE_EVN167 =	"EVN167"; //曝光值
	public static final String VALUE_EXPOSURE_EVN200 =	"EVN200"; //曝光值

	/**
	 * The exact text is "50Hz" or "60Hz", and equals is case-sensitive.
	 */
	public static final String VALUE_FREQUENCY_FLICKER_50HZ =	"50Hz"; //设置频闪：50Hz/60Hz
	public static final String VALUE_FREQUENCY_FLICKER_60HZ =	"60Hz"; //设置频闪：50Hz/60Hz

	/** 车牌地区标识2位数字码 */
	public static final String VALUE_LICENSE_AREA_00 =	"00";
	/**
	 * With VALUE_LICENSE_AREA_00 above, 34 codes run from "00" to "33". Each is zero-padded to two
	 * characters, so code 5 is "05", not "5".
	 */
	public static final String VALUE_LICENSE_AREA_01 =	"01";
	public static final String VALUE_LICENSE_AREA_02 =	"02";
	public static final String VALUE_LICENSE_AREA_03 =	"03";
	public static final String VALUE_LICENSE_AREA_04 =	"04";
	public static final String VALUE_LICENSE_AREA_05 =	"05";
	public static final String VALUE_LICENSE_AREA_06 =	"06";
	public static final String VALUE_LICENSE_AREA_07 =	"07";
	public static final String VALUE_LICENSE_AREA_08 =	"08";
	public static final String VALUE_LICENSE_AREA_09 =	"09";
	public static final String VALUE_LICENSE_AREA_10 =	"10";
	public static final String VALUE_LICENSE_AREA_11 =	"11";
	public static final String VALUE_LICENSE_AREA_12 =	"12";
	public static final String VALUE_LICENSE_AREA_13 =	"13";
	public static final String VALUE_LICENSE_AREA_14 =	"14";
	public static final String VALUE_LICENSE_AREA_15 =	"15";
	public static final String VALUE_LICENSE_AREA_16 =	"16";
	public static final String VALUE_LICENSE_AREA_17 =	"17";
	public static final String VALUE_LICENSE_AREA_18 =	"18";
	public static final String VALUE_LICENSE_AREA_19 =	"19";
	public static final String VALUE_LICENSE_AREA_20 =	"20";
	public static final String VALUE_LICENSE_AREA_21 =	"21";
	public static final String VALUE_LICENSE_AREA_22 =	"22";
	public static final String VALUE_LICENSE_AREA_23 =	"23";
	public static final String VALUE_LICENSE_AREA_24 =	"24";
	public static final String VALUE_LICENSE_AREA_25 =	"25";
	public static final String VALUE_LICENSE_AREA_26 =	"26";
	public static final String VALUE_LICENSE_AREA_27 =	"27";
	public static final String VALUE_LICENSE_AREA_28 =	"28";
	public static final String VALUE_LICENSE_AREA_29 =	"29";
	public static final String VALUE_LICENSE_AREA_30 =	"30";
	public static final String VALUE_LICENSE_AREA_31 =	"31";
	public static final String VALUE_LICENSE_AREA_32 =	"32";
	public static final String VALUE_LICENSE_AREA_33 =	"33";

	/** 录像分辨率配置 */
	public static final String VALUE_RECORD_QUALITY_HIGH			= "1080P30";
	/**
	 * Only two quality values are defined here, "1080P30" and "720P30".
	 */
	public static final String VALUE_RECORD_QUALITY_NORMAL 			= "720P30";

	/**
	 * Both selector strings are lowercase.
	 */
	public static final String VALUE_CAMERA_FRONT = "front";
	public static final String VALUE_CAMERA_REAR  = "rear";

	/**
	 * These are the same three strings as the VALUE_GSENSOR_ and VALUE_PARKING_GUARD_ constants,
	 * so equals cannot tell which family a value came from.
	 */
	public static final String VALUE_MTD_HIGH = "High";
	public static final String VALUE_MTD_MIDDLE = "Middle";
	public static final String VALUE_MTD_LOW = "Low";


	public static final String VALUE_GSENSOR_HIGH 	  = "High";			//sensor灵敏度: High/Low/Middle
	public static final String VALUE_GSENSOR_LOW      = "Low";			//sensor灵敏度: High/Low/Middle
	public static final String VALUE_GSENSOR_MIDDLE   = "Middle";		//sensor灵敏度: High/Low/Middle
	public static final String VALUE_PARKING_GUARD_HIGH 	  = "High";			//停车守卫模式Gsensor灵敏度: High/Low/Middle
	public static final String VALUE_PARKING_GUARD_LOW      = "Low";			//停车守卫模式Gsensor灵敏度: High/Low/Middle
	public static final String VALUE_PARKING_GUARD_MIDDLE   = "Middle";			//停车守卫模式Gsensor灵敏度: High/Low/Middle

	/**
	 * The text is uppercase, as in "3MIN", although the comments write 3min; equals is
	 * case-sensitive, so compare with these constants.
	 */
	public static final String VALUE_VIDEO_CLIP_TIME_1 = "1MIN"; //视频录像分段时长: 1min/3min/5min
	public static final String VALUE_VIDEO_CLIP_TIME_2 = "3MIN"; //视频录像分段时长: 1min/3min/5min
	public static final String VALUE_VIDEO_CLIP_TIME_3 = "5MIN"; //视频录像分段时长: 1min/3min/5min

	/**
	 * Per its trailing comment, PROPERTY_PARKING_MONITOR takes these two values.
	 */
	public static final String VALUE_PARKING_MONITOR_ENABLE="ENABLE";
	public static final String VALUE_PARKING_MONITOR_DISABLE="DISABLE";

	/**
	 * Per its comment, PROPERTY_NET_TYPE takes these two values.
	 */
	public static final String VALUE_NET_TYPE_STA = "STA";
	public static final String VALUE_NET_TYPE_AP = "AP";

	public static final String VALUE_ON = "ON"; //开
	public static final String VALUE_OFF = "OFF"; //关

	public static final String VALUE_LOCK = "lock"; //加锁

	/**
	 * Same text as VALUE_FACTORY_RESET, but final.
	 */
	public static final String VALUE_RESET = "reset"; //重置


}
