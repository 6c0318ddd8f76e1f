/*
 * Holds the property names and values for a command interface reached through one CGI path.
 * PROPERTY_ constants name a setting or query, VALUE_ constants give the text for a setting,
 * FORMAT_FILE_ names file-type filters, and KEY_SETTING_ names keys under the Camera.Menu and Net
 * trees. The class has only static strings and no methods or state. Nothing in it links a property
 * to its allowed values; that pairing rests only on the names.
 */
package com.branefen.mstar.config.anzhixiang;

public class AZXDvrCmdConfig {

    /**
     * Same path as ONeedCmdConfig.CGI_PATH, so the two classes share one endpoint and differ only
     * in their property and value strings.
     */
    public static final String CGI_PATH = "/cgi-bin/Config.cgi";

    public static final String PROPERTY_MTD = "MTD";
    /**
     * Same text as PROPERTY_MODE_PLAYBACK, so the two names cannot be told apart by value.
     */
    public static final String PROPERTY_STREAM_STATUS = "Playback";
    /**
     * Ends in ".*", as do PROPERTY_SDCARD_INFO and PROPERTY_SETTINGS; every KEY_SETTING_ name
     * below that starts with "Camera.Menu." shares the PROPERTY_SETTINGS prefix.
     */
    public static final String PROPERTY_PREVIEW_STATUS = "Camera.Preview.MJPEG.status.*";
    public static final String PROPERTY_PREVIEW_RTSP = "Camera.Preview.RTSP.av";
    public static final String PROPERTY_PARKING_GUARD = "ParkingGuard";
    public static final String PROPERTY_SOUND_RECORD = "SoundRecord";
    public static final String PROPERTY_VIDEO_CLIP_TIME = "VideoClipTime";
    public static final String PROPERTY_VIDEO_RESOLUTION_SUPPORT =
            "Camera.Menu.ResolutionTable";
    public static final String PROPERTY_VIDEO_RESOLUTION = "Videores";
    public static final String PROPERTY_WARN_SOUND = "WarnSound";
    public static final String PROPERTY_GSENSOR = "GSensor";
    public static final String PROPERTY_PARKING_MONITOR = "Camera.Menu.ParkingMonitor";
    public static final String PROPERTY_TIME_SET = "TimeSettings";
    public static final String PROPERTY_MODE_PLAYBACK = "Playback";
    /**
     * By name this pairs with VALUE_MODE_SETTING_ENTER ("setting") and VALUE_MODE_SETTING_EXIT
     * ("normal"), which are separate from the playback enter and exit values.
     */
    public static final String PROPERTY_MODE_SETTING = "APPInterface";

    /**
     * Differs in letter case from KEY_SETTING_DEVICE_VERSION ("Camera.Menu.FWversion"), so a
     * case-sensitive comparison treats them as two different keys.
     */
    public static final String PROPERTY_DEVICE_VERSION = "Camera.menu.FWVersion";

    public static final String PROPERTY_NET = "Net";
    public static final String PROPERTY_NET_TYPE = "Net.Dev.1.Type";
    public static final String PROPERTY_WIFI_AP_SSID = "Net.WIFI_AP.SSID";
    public static final String PROPERTY_WIFI_AP_CRYPTOKEY = "Net.WIFI_AP.CryptoKey";
    public static final String PROPERTY_HOTSPOT_SSID = "Net.WIFI_STA.AP.2.SSID";
    public static final String PROPERTY_HOTSPOT_ENCRYPTION_KEY = "Net.WIFI_STA.AP.2.CryptoKey";
    public static final String PROPERTY_CAMERA_ID = "Camera.Preview.Source.1.Camid";
    public static final String PROPERTY_SDCARD_INFO = "Camera.Menu.CardInfo.*";
    public static final String PROPERTY_SETTINGS = "Camera.Menu.*";
    public static final String PROPERTY_FACTORY_RESET = "reset_to_default";
    /**
     * Three distinct sound-record strings exist in this class: PROPERTY_SOUND_RECORD
     * ("SoundRecord"), this one, and KEY_SETTING_SOUND_RECORD ("Camera.Menu.SoundRecord").
     */
    public static final String PROPERTY_SOUND_RECORD_QUERY = "Camera.Menu.RecordWithAudio";
    public static final String PROPERTY_SDCARD_FORMAT = "SD0";
    public static final String PROPERTY_WIFI_PWD = "PWD";

    public static final String VALUE_MODE_VIDEO = "VIDEO";
    public static final String VALUE_MODE_ENTER = "enter";
    /**
     * Leaving playback uses "playing" here, whereas ONeedCmdConfig uses "exit" for the same name.
     */
    public static final String VALUE_MODE_EXIT = "playing";
    public static final String VALUE_MODE_SETTING_ENTER = "setting";
    public static final String VALUE_MODE_SETTING_EXIT = "normal";
    public static final String VALUE_MODE_HEARTBEAT = "heartbeat";
    public static final String VALUE_VIDEO_RECORD_ON = "recordon";
    public static final String VALUE_VIDEO_RECORD_OFF = "recordoff";
    /**
     * Clip lengths here are 1, 3 and 5 minutes; the ONeedCmdConfig set is 1, 2 and 3.
     */
    public static final String VALUE_VIDEO_CLIP_TIME_1 = "1MIN";
    public static final String VALUE_VIDEO_CLIP_TIME_2 = "3MIN";
    public static final String VALUE_VIDEO_CLIP_TIME_3 = "5MIN";
    public static final String VALUE_GSENSOR_LOW = "LEVEL0";
    public static final String VALUE_GSENSOR_MIDDLE = "LEVEL1";
    public static final String VALUE_GSENSOR_HIGH = "LEVEL2";
    /**
     * Not final, unlike the constants around it, so any code may reassign it and a reader gets
     * whatever value it holds at that moment; every KEY_SETTING_ field below is non-final in the
     * same way.
     */
    public static String VALUE_FACTORY_RESET = "1";
    public static final java.lang.String VALUE_LOCK = "lock";
    public static final java.lang.String VALUE_CAPTURE_IMAGE = "capture";
    public static final java.lang.String VALUE_ON = "ON";
    public static final java.lang.String VALUE_OFF = "OFF";
    public static final String VALUE_RECORD_QUALITY_HIGH = "1080P30fps";
    public static final String VALUE_RECORD_QUALITY_NORMAL = "720P30fps";
    public static final String VALUE_MTD_LOW = "Low";
    public static final String VALUE_MTD_MIDDLE = "Middle";
    public static final String VALUE_MTD_HIGH = "High";
    /**
     * All three parking-guard levels are the string "ON", so they are equal and picking one level
     * over another gives the same value.
     */
    public static final String VALUE_PARKING_GUARD_LOW = VALUE_ON;
    public static final String VALUE_PARKING_GUARD_MIDDLE = VALUE_ON;
    public static final String VALUE_PARKING_GUARD_HIGH = VALUE_ON;
    public static final String VALUE_PARKING_MONITOR_ENABLE = "ENABLE";
    public static final String VALUE_PARKING_MONITOR_DISABLE = "DISABLE";
    public static final String VALUE_RESET = "reset";
    public static final String VALUE_SDCARD_FORMAT = "format";

    public static final String VALUE_NET_TYPE_AP = "AP";
    public static final String VALUE_NET_TYPE_STA = "STA";
    public static final String PROPERTY_VIDEO = "Video";

    public static final String VALUE_CAMERA_REAR = "rear";
    public static final String VALUE_CAMERA_FRONT = "front";

    public static final java.lang.String FORMAT_FILE_ALL = "all";
    public static final java.lang.String FORMAT_FILE_AVI = "avi";
    public static final java.lang.String FORMAT_FILE_MOV = "mov";
    public static final java.lang.String FORMAT_FILE_JPEG = "jpeg";

    public static String KEY_SETTING_VIDEO_CLIP_TIME = "Camera.Menu.VideoClipTime";
    public static String KEY_SETTING_RESOLUTION = "Camera.Menu.VideoRes";
    public static String KEY_SETTING_GSENSOR = "Camera.Menu.GSensor";
    public static String KEY_SETTING_SOUND_RECORD = "Camera.Menu.SoundRecord";
    public static String KEY_SETTING_PARKING_GUARD = "Camera.Menu.ParkingGuard";
    public static String KEY_SETTING_WARNING_TONE = "Camera.Menu.SoundIndicator";
    public static String KEY_SETTING_VOLUME = "Camera.Menu.Volume";
    public static String KEY_SETTING_SDCARD_INFO = "Camera.Menu.SDInfo";
    /**
     * Starts with "Camera.Menu.CardInfo.", the prefix of PROPERTY_SDCARD_INFO, as does the
     * remaining-life key on the next line.
     */
    public static String KEY_SETTING_SDCARD_TOTAL = "Camera.Menu.CardInfo.LifeTimeTotal";
    public static String KEY_SETTING_SDCARD_REMAIN = "Camera.Menu.CardInfo.RemainLifeTime";
    public static String KEY_SETTING_DEVICE_VERSION = "Camera.Menu.FWversion";
    /**
     * Same text as PROPERTY_WIFI_AP_SSID and, unlike the other setting keys here, not under
     * Camera.Menu.
     */
    public static String KEY_SETTING_WIFI_SSID = "Net.WIFI_AP.SSID";
    public static String KEY_SETTING_WIFI_PWD = "Camera.Menu.PWD";
}
