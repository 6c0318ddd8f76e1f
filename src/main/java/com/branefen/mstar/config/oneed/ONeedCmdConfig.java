/*
 * Defines property names and values for a second device variant. It uses the same CGI path as
 * AZXDvrCmdConfig but adds more commands, including time lapse, SOS video, snapshots, volume,
 * language, record modes, GPS time and UUID. Many constant names match the other class while their
 * text differs, for example clip times, G-sensor levels, motion-detection case and the mode exit
 * value. So a shared name cannot be assumed to carry the same value in both classes. As there,
 * only static strings are held, and nothing ties a property to its allowed values beyond naming.
 */
package com.branefen.mstar.config.oneed;

public class ONeedCmdConfig {

    public static final String CGI_PATH = "/cgi-bin/Config.cgi";

    public static final String PROPERTY_MTD = "MTD";
    /**
     * "StreamStatus" here, whereas AZXDvrCmdConfig gives the same constant the text "Playback".
     */
    public static final String PROPERTY_STREAM_STATUS = "StreamStatus";
    public static final String PROPERTY_PREVIEW_STATUS = "Camera.Preview.MJPEG.status.*";
    public static final String PROPERTY_PREVIEW_BITRATE = "Camera.Preview.H264.bitrate";
    public static final String PROPERTY_PREVIEW_RTSP = "Camera.Preview.RTSP.av";
    public static final String PROPERTY_PARKING_GUARD = "ParkingGuard";
    public static final String PROPERTY_SOUND_RECORD = "SoundRecord";
    public static final String PROPERTY_VIDEO_CLIP_TIME = "VideoClipTime";
    public static final String PROPERTY_VIDEO_RESOLUTION = "Videores";
    public static final String PROPERTY_GSENSOR = "GSensor";
    public static final String PROPERTY_PARKING_MONITOR = "Camera.Menu.ParkingMonitor";
    /**
     * None of the properties from here through PROPERTY_VOLUME have a counterpart in
     * AZXDvrCmdConfig.
     */
    public static final String PROPERTY_TIME_LAPSE = "Timelapse";
    public static final String PROPERTY_TIME_LAPSE_POWER_OFF = "TimelapsePowerOff";
    public static final String PROPERTY_VIDEO_SOS = "VideoSOS";
    public static final String PROPERTY_SNAP_SOUND = "SnapSound";
    public static final String PROPERTY_SNAP_TIME = "SnapTime";
    public static final String PROPERTY_REC_STAMP = "RecStamp";
    public static final String PROPERTY_VOLUME = "Volume";
    public static final String PROPERTY_TIME_SET = "TimeSettings";
    /**
     * There are no setting-specific enter or exit values in this class, only VALUE_MODE_ENTER and
     * VALUE_MODE_EXIT.
     */
    public static final String PROPERTY_MODE_UIMODE = "UIMode";
    public static final String PROPERTY_MODE_PLAYBACK = "Playback";
    public static final String PROPERTY_MODE_SETTING = "Setting";
    public static final String PROPERTY_SN_NUM = "SN_NUM";
    public static final String PROPERTY_PWR_SOUND = "PWRSound";
    /**
     * Differs in letter case from KEY_SETTING_DEVICE_VERSION ("Camera.Menu.FWversion"), the same
     * split as in the other class; PROPERTY_UUID likewise uses lower-case "menu".
     */
    public static final String PROPERTY_DEVICE_VERSION = "Camera.menu.FWVersion";
    public static final String PROPERTY_NET = "Net";
    public static final String PROPERTY_NET_TYPE = "Net.Dev.1.Type";
    public static final String PROPERTY_WIFI_AP_SSID = "Net.WIFI_AP.SSID";
    public static final String PROPERTY_WIFI_AP_CRYPTOKEY = "Net.WIFI_AP.CryptoKey";
    public static final String PROPERTY_CAMERA_ID = "Camera.Preview.Source.1.Camid";
    public static final String PROPERTY_SDCARD_INFO = "Camera.Menu.CardInfo.*";
    public static final String PROPERTY_SETTINGS = "Camera.Menu.*";
    /**
     * Its text is reused as VALUE_FACTORY_RESET, so the property and its value are the same string
     * "FactoryReset".
     */
    public static final String PROPERTY_FACTORY_RESET = "FactoryReset";
    public static final String PROPERTY_SDCARD_FORMAT = "SD0";
    public static final String PROPERTY_WIFI_PWD = "PWD";
    public static final String PROPERTY_POWER_OFF_DELAY = "PowerOffDelay";
    public static final String PROPERTY_RECORD_MODE = "RecordMode";
    public static final String PROPERTY_RECORD_DISPLAY_MODE = "RecordDisplayMode";
    public static final String PROPERTY_WARN_SOUND = "WarnSound";
    public static final String PROPERTY_STOP_UDP = "StopUDP";
    public static final String PROPERTY_CAMERA_REAR_STATUS = "Camera.Menu.RearStarus";
    public static final String PROPERTY_AUTO_ROTATE = "AutoRotate";
    /**
     * Reading and writing use different names: the get key sits under Camera.Menu, while the set
     * property is the bare "Language" with values from the VALUE_LANGUAGE_ constants.
     */
    public static final String PROPERTY_GET_LANGUAGE = "Camera.Menu.Language";
    public static final String PROPERTY_SET_LANGUAGE = "Language";
    public static final String PROPERTY_GESTURE_PHOTO = "GesturePhoto";
    public static final String PROPERTY_GPS_COLD_START_TIME = "Camera.Menu.GPS_Time";
    public static final String PROPERTY_UUID = "Camera.menu.UUID";

    public static final String VALUE_MODE_VIDEO = "VIDEO";
    public static final String VALUE_MODE_ENTER = "enter";
    public static final String VALUE_MODE_EXIT = "exit";
    public static final String VALUE_MODE_HEARTBEAT = "heartbeat";
    public static final String VALUE_VIDEO_RECORD_ON = "recordon";
    public static final String VALUE_VIDEO_RECORD_OFF = "recordoff";
    public static final String VALUE_VIDEO_CLIP_TIME_1 = "1MIN";
    /**
     * 1, 2 and 3 minutes here, against 1, 3 and 5 in AZXDvrCmdConfig.
     */
    public static final String VALUE_VIDEO_CLIP_TIME_2 = "2MIN";
    public static final String VALUE_VIDEO_CLIP_TIME_3 = "3MIN";
    public static final String VALUE_GSENSOR_LOW = "LEVEL0";
    /**
     * Levels skip the odd numbers (LEVEL0, LEVEL2, LEVEL4), while the other class uses LEVEL0 to
     * LEVEL2.
     */
    public static final String VALUE_GSENSOR_MIDDLE = "LEVEL2";
    public static final String VALUE_GSENSOR_HIGH = "LEVEL4";
    /**
     * Volume steps are digit strings, not numbers; "0" is the off level, and the gaps between 1, 5
     * and 9 are uneven.
     */
    public static final String VALUE_VOLUME_OFF = "0";
    public static final String VALUE_VOLUME_LOW = "1";
    public static final String VALUE_VOLUME_MIDDLE = "5";
    public static final String VALUE_VOLUME_HIGH = "9";
    /**
     * Defined from PROPERTY_FACTORY_RESET, so changing that property's text changes this value
     * too; AZXDvrCmdConfig instead uses a non-final "1".
     */
    public static final String VALUE_FACTORY_RESET = PROPERTY_FACTORY_RESET;
    public static final java.lang.String VALUE_LOCK = "lock";
    public static final java.lang.String VALUE_CAPTURE_VIDEO = "rec_short";
    public static final java.lang.String VALUE_CAPTURE_IMAGE = "capture";
    public static final java.lang.String VALUE_ON = "ON";
    public static final java.lang.String VALUE_OFF = "OFF";
    public static final java.lang.String VALUE_RECORD_MODE_PARKING_MODE = "ParkingMode";
    public static final java.lang.String VALUE_RECORD_MODE_SHRINK_MODE = "ShrinkMode";
    public static final String VALUE_RECORD_QUALITY_HIGH = "1080P30fps";
    public static final String VALUE_RECORD_QUALITY_NORMAL = "720P30fps";
    /**
     * Upper case here, while AZXDvrCmdConfig spells the same levels "Low", "Middle" and "High", so
     * a case-sensitive comparison between the two sets never matches.
     */
    public static final String VALUE_MTD_LOW = "LOW";
    public static final String VALUE_MTD_MIDDLE = "MIDDLE";
    public static final String VALUE_MTD_HIGH = "HIGH";
    /**
     * Unlike the other class, the three parking-guard levels are distinct strings, and they repeat
     * the motion-detection level text.
     */
    public static final String VALUE_PARKING_GUARD_LOW = "LOW";
    public static final String VALUE_PARKING_GUARD_MIDDLE = "MIDDLE";
    public static final String VALUE_PARKING_GUARD_HIGH = "HIGH";
    public static final String VALUE_PARKING_MONITOR_ENABLE = "ENABLE";
    public static final String VALUE_PARKING_MONITOR_DISABLE = "DISABLE";
    public static final String VALUE_RESET = "reset";
    public static final String VALUE_SDCARD_FORMAT = "format";

    /**
     * Only the AP network type is defined here; this class has no STA value.
     */
    public static final String VALUE_NET_TYPE_AP = "AP";
    public static final String PROPERTY_VIDEO = "Video";

    public static final String VALUE_CAMERA_REAR = "rear";
    public static final String VALUE_CAMERA_FRONT = "front";

    public static final String VALUE_LANGUAGE_EN = "EN";
    public static final String VALUE_LANGUAGE_RU = "RU";
    public static final String VALUE_LANGUAGE_SC = "SC";

    public static final java.lang.String FORMAT_FILE_ALL = "all";
    public static final java.lang.String FORMAT_FILE_AVI = "avi";
    public static final java.lang.String FORMAT_FILE_MOV = "mov";
    public static final java.lang.String FORMAT_FILE_JPEG = "jpeg";

    /**
     * Not final, so these keys can be reassigned at run time; the block has the same names and
     * strings as the KEY_SETTING_ block in AZXDvrCmdConfig.
     */
    public static String KEY_SETTING_VIDEO_CLIP_TIME = "Camera.Menu.VideoClipTime";
    public static String KEY_SETTING_RESOLUTION = "Camera.Menu.VideoRes";
    public static String KEY_SETTING_GSENSOR = "Camera.Menu.GSensor";
    public static String KEY_SETTING_SOUND_RECORD = "Camera.Menu.SoundRecord";
    public static String KEY_SETTING_PARKING_GUARD = "Camera.Menu.ParkingGuard";
    public static String KEY_SETTING_WARNING_TONE = "Camera.Menu.SoundIndicator";
    public static String KEY_SETTING_VOLUME = "Camera.Menu.Volume";
    public static String KEY_SETTING_SDCARD_INFO = "Camera.Menu.SDInfo";
    /**
     * Both card-life keys start with "Camera.Menu.CardInfo.", the prefix of PROPERTY_SDCARD_INFO.
     */
    public static String KEY_SETTING_SDCARD_TOTAL = "Camera.Menu.CardInfo.LifeTimeTotal";
    public static String KEY_SETTING_SDCARD_REMAIN = "Camera.Menu.CardInfo.RemainLifeTime";
    public static String KEY_SETTING_DEVICE_VERSION = "Camera.Menu.FWversion";
    public static String KEY_SETTING_WIFI_SSID = "Net.WIFI_AP.SSID";
    public static String KEY_SETTING_WIFI_PWD = "Camera.Menu.PWD";
}
