/*
 * Holds the public static strings (a CGI path, property names, values and setting keys) that
 * callers read to build requests for a DVR, with one setup method per DVR_FACTORY_ID that rewrites
 * them with that factory's spellings. During class loading the field initializers supply defaults,
 * and the static block at the end then calls switchDvrFactory(DVR_FACTORY), so the selected
 * factory's values win. Callers can call switchDvrFactory again at run time. The setups write
 * different subsets of fields, so a field one setup skips keeps the previous value. Fields no
 * setup touches keep their initializer values under every factory, such as the file-list names,
 * stream paths, most Camera.Menu keys and VALUE_OK.
 */
package com.branefen.mstar.config;

import com.branefen.mstar.config.anzhixiang.AZXDvrCmdConfig;
import com.branefen.mstar.config.oneed.ONeedCmdConfig;
import com.branefen.mstar.config.shenhang.SHDvrCmdConfig;

public class WifiDvrConfig {

    /**
     * Starts empty, and none of the three setups assigns it, so a switch of factory leaves
     * whatever value is stored here unchanged.
     */
    public static String DVR_WIFI_IP = "";

    /**
     * Each constant has its own case in both switches, so neither switch needs a default branch.
     */
    public enum DVR_FACTORY_ID {
        ONEED,
        SHENHANG,
        ANZHIXIANG
    }

    /**
     * Aliases, so callers can write WifiDvrConfig.ONEED instead of
     * WifiDvrConfig.DVR_FACTORY_ID.ONEED.
     */
    public static final DVR_FACTORY_ID ONEED = DVR_FACTORY_ID.ONEED;
    public static final DVR_FACTORY_ID SHENHANG = DVR_FACTORY_ID.SHENHANG;
    public static final DVR_FACTORY_ID ANZHIXIANG = DVR_FACTORY_ID.ANZHIXIANG;
    /**
     * Read by both static blocks. Neither block reassigns it before the final one runs, so with
     * this initializer the ONeed setup is what holds after loading. Changing this initializer
     * changes which factory's strings the class starts with.
     */
    public static DVR_FACTORY_ID DVR_FACTORY = ONEED;

    public static boolean isSHMstarDevice = false;

    // Runs before the field initializers below, which then overwrite the values set here; the
    // static block at the end applies the setup again after them
    static {
        // DVR_FACTORY already holds its initializer here because it is declared above this block;
        // the fields the setups write are declared below and still get reset by their own
        // initializers.
        switch (DVR_FACTORY) {
            case ONEED: {
                setupONeedConfig();
                break;
            }
            case SHENHANG: {
                setupSHConfig();
                break;
            }
            case ANZHIXIANG: {
                setupAZXConfig();
                break;
            }
        }
    }

    /**
     * The static block at the end calls this with DVR_FACTORY once the field initializers have
     * run, and later calls replace the set with another factory's values. A null argument is stored in
     * DVR_FACTORY before the switch throws NullPointerException. Each setup assigns only some
     * fields, and the others keep what the previous setup left. So the result depends on which
     * factory was active before, not only on the argument.
     */
    public static void switchDvrFactory(DVR_FACTORY_ID dvr_factory) {
        // Stored before the switch, so any code reading DVR_FACTORY afterwards sees the factory
        // whose strings were applied.
        DVR_FACTORY = dvr_factory;

        // Exactly one setup runs per call. Because the setups overlap only partly, switching ONEED
        // to SHENHANG and back to ONEED restores every field SHENHANG wrote, but not the reverse.
        switch (DVR_FACTORY) {
            case ONEED: {
                setupONeedConfig();
                break;
            }
            case SHENHANG: {
                setupSHConfig();
                break;
            }
            case ANZHIXIANG: {
                setupAZXConfig();
                break;
            }
        }
    }

    /**
     * Writes the widest set of the three setups: every field that setupSHConfig or setupAZXConfig
     * writes, plus fields only it writes, such as PROPERTY_MODE_UIMODE, the volume, language,
     * time-lapse, UUID and record-mode fields. A switch to ONEED therefore overwrites everything
     * the other two setups could have changed.
     */
    private static void setupONeedConfig() {
        CGI_PATH = "/cgi-bin/Config.cgi";
        PROPERTY_SETTINGS = "Camera.Menu.*";
        PROPERTY_CAMERA_ID = "Camera.Preview.Source.1.Camid";
        VALUE_CAMERA_FRONT = "front";
        VALUE_CAMERA_REAR = "rear";
        PROPERTY_VIDEO = "Video";
        VALUE_CAPTURE_IMAGE = "capture";
        VALUE_CAPTURE_VIDEO = "rec_short";
        PROPERTY_PREVIEW_RTSP = "Camera.Preview.RTSP.av";
        PROPERTY_TIME_SET = "TimeSettings";
        PROPERTY_SDCARD_FORMAT = "SD0";
        VALUE_SDCARD_FORMAT = "format";
        PROPERTY_MODE_PLAYBACK = "Playback";
        PROPERTY_MODE_UIMODE = "UIMode";
        // The spelling of this path differs per factory: "Camera.menu.FWVersion" here and in AZX,
        // "Camera.Menu.FWversion" in SH. Copy each string exactly as it stands.
        PROPERTY_DEVICE_VERSION = "Camera.menu.FWVersion"; // 设备版本
        PROPERTY_WIFI_AP_SSID = "Net.WIFI_AP.SSID"; // 用于获取和设置WIFI AP名称
        PROPERTY_WIFI_AP_CRYPTOKEY = "Net.WIFI_AP.CryptoKey"; //用于获取和设置WIFI AP密码
        PROPERTY_NET_TYPE = "Net.Dev.1.Type";
        VALUE_NET_TYPE_AP = "AP";
        PROPERTY_NET = "Net";
        VALUE_RESET = "reset"; // 恢复默认设置
        PROPERTY_WIFI_PWD = "PWD";
        // The levels here are upper case ("LOW", "MIDDLE", "HIGH"). SH uses "Low"/"Middle"/"High",
        // and AZX maps all three levels to "ON".
        PROPERTY_PARKING_GUARD = "ParkingGuard"; //获取和设置停车守卫
        VALUE_PARKING_GUARD_LOW = "LOW";
        VALUE_PARKING_GUARD_MIDDLE = "MIDDLE";
        VALUE_PARKING_GUARD_HIGH = "HIGH";

        // The initializer of this field is the bare "ParkingMonitor". Because this setup runs
        // after the initializers, callers see the prefixed "Camera.Menu.ParkingMonitor" form.
        PROPERTY_PARKING_MONITOR = "Camera.Menu.ParkingMonitor";
        VALUE_PARKING_MONITOR_ENABLE = "ENABLE";
        VALUE_PARKING_MONITOR_DISABLE = "DISABLE";

        PROPERTY_GSENSOR = "GSensor";
        // The three sensitivity steps map to even levels here: low to LEVEL0, middle to LEVEL2,
        // high to LEVEL4. AZX maps the same three steps to LEVEL0, LEVEL1 and LEVEL2. For example,
        // VALUE_GSENSOR_MIDDLE is "LEVEL2" under ONEED but "LEVEL1" after
        // switchDvrFactory(ANZHIXIANG).
        VALUE_GSENSOR_LOW = "LEVEL0";
        VALUE_GSENSOR_MIDDLE = "LEVEL2";
        VALUE_GSENSOR_HIGH = "LEVEL4";
        PROPERTY_VIDEO_RESOLUTION = "Videores";
        VALUE_RECORD_QUALITY_HIGH = "1080P30fps";
        VALUE_RECORD_QUALITY_NORMAL = "720P30fps";
        PROPERTY_VIDEO_CLIP_TIME = "VideoClipTime"; //获取和设置循环录像时长
        // Clip lengths are 1, 2 and 3 minutes here. SH and AZX use 1, 3 and 5, so
        // VALUE_VIDEO_CLIP_TIME_2 is "2MIN" now but "3MIN" after a switch to either of the others.
        VALUE_VIDEO_CLIP_TIME_1 = "1MIN";
        VALUE_VIDEO_CLIP_TIME_2 = "2MIN";
        VALUE_VIDEO_CLIP_TIME_3 = "3MIN";
        PROPERTY_SOUND_RECORD = "SoundRecord";  //设置和获取录音设置
        PROPERTY_MODE_SETTING = "Setting";  //进出setting
        PROPERTY_VIDEO_SOS = "VideoSOS"; //获取和设置紧急录像时长
        PROPERTY_PREVIEW_BITRATE = "Camera.Preview.H264.bitrate";//预设码率，获取和配置码流编码
        PROPERTY_PREVIEW_STATUS = "Camera.Preview.MJPEG.status.*";  //获取实时预览状态
        PROPERTY_GESTURE_PHOTO = "GesturePhoto"; // 设置手势拍照
        PROPERTY_WARN_SOUND = "WarnSound";
        PROPERTY_STREAM_STATUS = "StreamStatus"; // 当前视频流状态
        PROPERTY_CAMERA_REAR_STATUS = "Camera.Menu.RearStarus";
        PROPERTY_TIME_LAPSE = "Timelapse"; // 延时摄影
        PROPERTY_TIME_LAPSE_POWER_OFF = "TimelapsePowerOff"; //  关机后延时拍照
        PROPERTY_VOLUME = "Volume";
        // Volume levels are digit strings, not numbers. Only this setup writes them, so under SH
        // or AZX they keep whatever the last ONeed setup or the initializers left.
        VALUE_VOLUME_OFF = "0";
        VALUE_VOLUME_LOW = "1";
        VALUE_VOLUME_MIDDLE = "5";
        VALUE_VOLUME_HIGH = "9";
        PROPERTY_SDCARD_INFO = "Camera.Menu.CardInfo.*"; // 卡内信息
        PROPERTY_SNAP_SOUND = "SnapSound";
        PROPERTY_REC_STAMP = "RecStamp";
        PROPERTY_MTD = "MTD";
        VALUE_MTD_LOW = "LOW";
        VALUE_MTD_MIDDLE = "MIDDLE";
        VALUE_MTD_HIGH = "HIGH";
        PROPERTY_POWER_OFF_DELAY = "PowerOffDelay"; // 获取和设置休眠时间
        PROPERTY_FACTORY_RESET = "FactoryReset"; //恢复出厂设置。
        VALUE_FACTORY_RESET = "FactoryReset";
        PROPERTY_AUTO_ROTATE = "AutoRotate"; //翻转
        PROPERTY_SNAP_TIME = "SnapTime";
        PROPERTY_PWR_SOUND = "PWRSound"; // 开关机声音提示
        PROPERTY_RECORD_MODE = "RecordMode";
        VALUE_RECORD_MODE_PARKING_MODE = "ParkingMode";
        VALUE_RECORD_MODE_SHRINK_MODE = "ShrinkMode";
        PROPERTY_RECORD_DISPLAY_MODE = "RecordDisplayMode"; //俯仰开关
        PROPERTY_GET_LANGUAGE = "Camera.Menu.Language"; //获取语种
        PROPERTY_SET_LANGUAGE = "Language";
        VALUE_LANGUAGE_EN = "EN";
        VALUE_LANGUAGE_RU = "RU";
        VALUE_LANGUAGE_SC = "SC";
        PROPERTY_GPS_COLD_START_TIME = "Camera.Menu.GPS_Time";
        PROPERTY_SN_NUM = "SN_NUM";
        PROPERTY_STOP_UDP = "StopUDP"; // 关掉UDP收到的信息传递到仪表盘
        PROPERTY_UUID = "Camera.menu.UUID"; // 获取和设置UUID

        // The four file-format strings are identical in all three setups and in the initializers.
        FORMAT_FILE_ALL = "all";
        FORMAT_FILE_MOV = "mov";
        FORMAT_FILE_AVI = "avi";
        FORMAT_FILE_JPEG = "jpeg";

        // VALUE_MODE_EXIT is "exit" only in this setup. SH and AZX set it to "playing".
        VALUE_MODE_ENTER = "enter";
        VALUE_MODE_EXIT = "exit";
        VALUE_MODE_HEARTBEAT = "heartbeat";
        VALUE_MODE_VIDEO = "VIDEO";
        VALUE_ON = "ON";
        VALUE_OFF = "OFF";
        VALUE_LOCK = "lock";

        // Recording start and stop are two different strings here. SH sends the same string for
        // both.
        VALUE_VIDEO_RECORD_ON = "recordon";
        VALUE_VIDEO_RECORD_OFF = "recordoff";

        // The thirteen KEY_SETTING fields come from ONeedCmdConfig and replace the Camera.Menu
        // defaults in the initializers, such as "Camera.Menu.GSensor".
        KEY_SETTING_GSENSOR = ONeedCmdConfig.KEY_SETTING_GSENSOR;
        KEY_SETTING_PARKING_GUARD = ONeedCmdConfig.KEY_SETTING_PARKING_GUARD;
        KEY_SETTING_WIFI_SSID = ONeedCmdConfig.KEY_SETTING_WIFI_SSID;
        KEY_SETTING_WIFI_PWD = ONeedCmdConfig.KEY_SETTING_WIFI_PWD;
        KEY_SETTING_RESOLUTION = ONeedCmdConfig.KEY_SETTING_RESOLUTION;
        KEY_SETTING_VIDEO_CLIP_TIME = ONeedCmdConfig.KEY_SETTING_VIDEO_CLIP_TIME;
        KEY_SETTING_SOUND_RECORD = ONeedCmdConfig.KEY_SETTING_SOUND_RECORD;
        KEY_SETTING_SDCARD_INFO = ONeedCmdConfig.KEY_SETTING_SDCARD_INFO;
        KEY_SETTING_SDCARD_TOTAL = ONeedCmdConfig.KEY_SETTING_SDCARD_TOTAL;
        KEY_SETTING_SDCARD_REMAIN = ONeedCmdConfig.KEY_SETTING_SDCARD_REMAIN;
        KEY_SETTING_DEVICE_VERSION = ONeedCmdConfig.KEY_SETTING_DEVICE_VERSION;
        KEY_SETTING_VOLUME = ONeedCmdConfig.KEY_SETTING_VOLUME;
        KEY_SETTING_WARNING_TONE = ONeedCmdConfig.KEY_SETTING_WARNING_TONE;
    }

    /**
     * Writes only part of the fields setupONeedConfig writes. The rest keep their previous values,
     * for example PROPERTY_MODE_UIMODE, PROPERTY_VOLUME, the language and UUID fields. So after
     * switching from ONEED they still hold ONeed's strings.
     */
    private static void setupSHConfig() {
        CGI_PATH = "/cgi-bin/Config.cgi";
        PROPERTY_SETTINGS = "Camera.Menu.*";
        PROPERTY_CAMERA_ID = "Camera.Preview.Source.1.Camid";
        VALUE_CAMERA_FRONT = "front";
        VALUE_CAMERA_REAR = "rear";
        PROPERTY_VIDEO = "Video";
        VALUE_CAPTURE_IMAGE = "capture";
        VALUE_CAPTURE_VIDEO = "rec_short";
        PROPERTY_PREVIEW_RTSP = "Camera.Preview.RTSP.av";
        PROPERTY_TIME_SET = "TimeSettings";
        PROPERTY_SDCARD_FORMAT = "SD0";
        VALUE_SDCARD_FORMAT = "format";
        PROPERTY_MODE_PLAYBACK = "Playback";
        // Capital M and lower-case v, unlike the "Camera.menu.FWVersion" the other two setups use.
        PROPERTY_DEVICE_VERSION = "Camera.Menu.FWversion";
        PROPERTY_WIFI_AP_SSID = "Net.WIFI_AP.SSID";
        PROPERTY_WIFI_AP_CRYPTOKEY = "Net.WIFI_AP.CryptoKey";
        PROPERTY_NET_TYPE = "Net.Dev.1.Type";
        VALUE_NET_TYPE_AP = "AP";
        PROPERTY_NET = "Net";
        VALUE_RESET = "reset";
        PROPERTY_WIFI_PWD = "PWD";

        // The parking-guard property sits under the Camera.Menu prefix here. Its level strings are
        // mixed case, the same as SH's G-sensor and MTD levels.
        PROPERTY_PARKING_GUARD = "Camera.Menu.Parking";
        VALUE_PARKING_GUARD_LOW = "Low";
        VALUE_PARKING_GUARD_MIDDLE = "Middle";
        VALUE_PARKING_GUARD_HIGH = "High";

        PROPERTY_PARKING_MONITOR = "Camera.Menu.ParkingMonitor";
        VALUE_PARKING_MONITOR_ENABLE = "ENABLE";
        VALUE_PARKING_MONITOR_DISABLE = "DISABLE";

        PROPERTY_GSENSOR = "GSensor";
        VALUE_GSENSOR_LOW = "Low";
        VALUE_GSENSOR_MIDDLE = "Middle";
        VALUE_GSENSOR_HIGH = "High";
        PROPERTY_VIDEO_RESOLUTION = "Videores";
        // The quality strings drop the "fps" suffix that the ONeed and AZX strings carry.
        VALUE_RECORD_QUALITY_HIGH = "1080P30";
        VALUE_RECORD_QUALITY_NORMAL = "720P30";
        // Clip length is read and written through "LoopingVideo" here, instead of the
        // "VideoClipTime" property the other two setups use.
        PROPERTY_VIDEO_CLIP_TIME = "LoopingVideo";
        VALUE_VIDEO_CLIP_TIME_1 = "1MIN";
        VALUE_VIDEO_CLIP_TIME_2 = "3MIN";
        VALUE_VIDEO_CLIP_TIME_3 = "5MIN";
        PROPERTY_SOUND_RECORD = "SoundRecord";

        // SH and AZX both use "APPInterface" for the setting-mode property; ONeed uses "Setting".
        PROPERTY_MODE_SETTING = "APPInterface";
        PROPERTY_PREVIEW_STATUS = "Camera.Preview.MJPEG.status.*";
        // The warning-tone property is "SoundIndicator" here and "WarnSound" in the other two
        // setups.
        PROPERTY_WARN_SOUND = "SoundIndicator";
        // Set to "Playback", the same string as PROPERTY_MODE_PLAYBACK under this factory.
        PROPERTY_STREAM_STATUS = "Playback";
        PROPERTY_SDCARD_INFO = "Camera.Menu.CardInfo.*";
        PROPERTY_MTD = "MTD";
        VALUE_MTD_LOW = "Low";
        VALUE_MTD_MIDDLE = "Middle";
        VALUE_MTD_HIGH = "High";
        PROPERTY_FACTORY_RESET = "FactoryReset";
        // Taken from SHDvrCmdConfig instead of a literal, so its value depends on that class.
        VALUE_FACTORY_RESET = SHDvrCmdConfig.VALUE_FACTORY_RESET;

        FORMAT_FILE_ALL = "all";
        FORMAT_FILE_MOV = "mov";
        FORMAT_FILE_AVI = "avi";
        FORMAT_FILE_JPEG = "jpeg";

        VALUE_MODE_ENTER = "enter";
        // Leaving a mode sends "playing" under SH (and AZX) instead of "exit".
        VALUE_MODE_EXIT = "playing";
        VALUE_MODE_HEARTBEAT = "heartbeat";
        VALUE_MODE_VIDEO = "VIDEO";
        VALUE_ON = "ON";
        VALUE_OFF = "OFF";
        VALUE_LOCK = "lock";

        // Both fields hold "record", so a request to start recording and a request to stop send
        // the same value.
        VALUE_VIDEO_RECORD_ON = "record";
        VALUE_VIDEO_RECORD_OFF = "record";

        KEY_SETTING_GSENSOR = SHDvrCmdConfig.KEY_SETTING_GSENSOR;
        KEY_SETTING_PARKING_GUARD = SHDvrCmdConfig.KEY_SETTING_PARKING_GUARD;
        KEY_SETTING_WIFI_SSID = SHDvrCmdConfig.KEY_SETTING_WIFI_SSID;
        KEY_SETTING_WIFI_PWD = SHDvrCmdConfig.KEY_SETTING_WIFI_PWD;
        KEY_SETTING_RESOLUTION = SHDvrCmdConfig.KEY_SETTING_RESOLUTION;
        KEY_SETTING_VIDEO_CLIP_TIME = SHDvrCmdConfig.KEY_SETTING_VIDEO_CLIP_TIME;
        KEY_SETTING_SOUND_RECORD = SHDvrCmdConfig.KEY_SETTING_SOUND_RECORD;
        KEY_SETTING_SDCARD_INFO = SHDvrCmdConfig.KEY_SETTING_SDCARD_INFO;
        KEY_SETTING_SDCARD_TOTAL = SHDvrCmdConfig.KEY_SETTING_SDCARD_TOTAL;
        KEY_SETTING_SDCARD_REMAIN = SHDvrCmdConfig.KEY_SETTING_SDCARD_REMAIN;
        KEY_SETTING_DEVICE_VERSION = SHDvrCmdConfig.KEY_SETTING_DEVICE_VERSION;
        KEY_SETTING_VOLUME = SHDvrCmdConfig.KEY_SETTING_VOLUME;
        KEY_SETTING_WARNING_TONE = SHDvrCmdConfig.KEY_SETTING_WARNING_TONE;
    }

    /**
     * Like setupSHConfig, this writes only part of ONeed's fields. It also skips
     * VALUE_CAPTURE_VIDEO, which SH writes, so that field keeps its previous value ("rec_short" in
     * every setup that sets it and in its initializer).
     */
    private static void setupAZXConfig() {
        CGI_PATH = "/cgi-bin/Config.cgi";
        PROPERTY_SETTINGS = "Camera.Menu.*";
        PROPERTY_CAMERA_ID = "Camera.Preview.Source.1.Camid";
        VALUE_CAMERA_FRONT = "front";
        VALUE_CAMERA_REAR = "rear";
        PROPERTY_VIDEO = "Video";
        VALUE_CAPTURE_IMAGE = "capture";
        PROPERTY_PREVIEW_RTSP = "Camera.Preview.RTSP.av";
        PROPERTY_TIME_SET = "TimeSettings";
        PROPERTY_SDCARD_FORMAT = "SD0";
        VALUE_SDCARD_FORMAT = "format";
        PROPERTY_MODE_PLAYBACK = "Playback";
        PROPERTY_DEVICE_VERSION = "Camera.menu.FWVersion";
        PROPERTY_WIFI_AP_SSID = "Net.WIFI_AP.SSID";
        PROPERTY_WIFI_AP_CRYPTOKEY = "Net.WIFI_AP.CryptoKey";
        PROPERTY_NET_TYPE = "Net.Dev.1.Type";
        VALUE_NET_TYPE_AP = "AP";
        PROPERTY_NET = "Net";
        VALUE_RESET = "reset";
        PROPERTY_WIFI_PWD = "PWD";
        PROPERTY_PARKING_GUARD = "ParkingGuard";
        // All three parking-guard levels are "ON", so choosing low, middle or high sends the same
        // value.
        VALUE_PARKING_GUARD_LOW = "ON";
        VALUE_PARKING_GUARD_MIDDLE = "ON";
        VALUE_PARKING_GUARD_HIGH = "ON";
        PROPERTY_PARKING_MONITOR = "Camera.Menu.ParkingMonitor";
        VALUE_PARKING_MONITOR_ENABLE = "ENABLE";
        VALUE_PARKING_MONITOR_DISABLE = "DISABLE";
        PROPERTY_GSENSOR = "GSensor";
        // A narrower ladder than ONeed: low to LEVEL0, middle to LEVEL1, high to LEVEL2.
        VALUE_GSENSOR_LOW = "LEVEL0";
        VALUE_GSENSOR_MIDDLE = "LEVEL1";
        VALUE_GSENSOR_HIGH = "LEVEL2";
        PROPERTY_VIDEO_RESOLUTION = "Videores";
        VALUE_RECORD_QUALITY_HIGH = "1080P30fps";
        VALUE_RECORD_QUALITY_NORMAL = "720P30fps";
        PROPERTY_VIDEO_CLIP_TIME = "VideoClipTime";
        VALUE_VIDEO_CLIP_TIME_1 = "1MIN";
        VALUE_VIDEO_CLIP_TIME_2 = "3MIN";
        VALUE_VIDEO_CLIP_TIME_3 = "5MIN";

        PROPERTY_SOUND_RECORD = "SoundRecord";
        PROPERTY_MODE_SETTING = "APPInterface";
        PROPERTY_PREVIEW_STATUS = "Camera.Preview.MJPEG.status.*";
        PROPERTY_WARN_SOUND = "WarnSound";
        PROPERTY_STREAM_STATUS = "Playback";
        PROPERTY_SDCARD_INFO = "Camera.Menu.CardInfo.*";
        PROPERTY_MTD = "MTD";
        VALUE_MTD_LOW = "Low";
        VALUE_MTD_MIDDLE = "Middle";
        VALUE_MTD_HIGH = "High";
        // Factory reset uses the property "reset_to_default" here. Its value comes from
        // AZXDvrCmdConfig.
        PROPERTY_FACTORY_RESET = "reset_to_default";
        VALUE_FACTORY_RESET = AZXDvrCmdConfig.VALUE_FACTORY_RESET;

        FORMAT_FILE_ALL = "all";
        FORMAT_FILE_MOV = "mov";
        FORMAT_FILE_AVI = "avi";
        FORMAT_FILE_JPEG = "jpeg";

        VALUE_MODE_ENTER = "enter";
        VALUE_MODE_EXIT = "playing";
        VALUE_MODE_HEARTBEAT = "heartbeat";
        VALUE_MODE_VIDEO = "VIDEO";
        VALUE_ON = "ON";
        VALUE_OFF = "OFF";
        VALUE_LOCK = "lock";

        VALUE_VIDEO_RECORD_ON = "recordon";
        VALUE_VIDEO_RECORD_OFF = "recordoff";

        KEY_SETTING_GSENSOR = AZXDvrCmdConfig.KEY_SETTING_GSENSOR;
        KEY_SETTING_PARKING_GUARD = AZXDvrCmdConfig.KEY_SETTING_PARKING_GUARD;
        KEY_SETTING_WIFI_SSID = AZXDvrCmdConfig.KEY_SETTING_WIFI_SSID;
        KEY_SETTING_WIFI_PWD = AZXDvrCmdConfig.KEY_SETTING_WIFI_PWD;
        KEY_SETTING_RESOLUTION = AZXDvrCmdConfig.KEY_SETTING_RESOLUTION;
        KEY_SETTING_VIDEO_CLIP_TIME = AZXDvrCmdConfig.KEY_SETTING_VIDEO_CLIP_TIME;
        KEY_SETTING_SOUND_RECORD = AZXDvrCmdConfig.KEY_SETTING_SOUND_RECORD;
        KEY_SETTING_SDCARD_INFO = AZXDvrCmdConfig.KEY_SETTING_SDCARD_INFO;
        KEY_SETTING_SDCARD_TOTAL = AZXDvrCmdConfig.KEY_SETTING_SDCARD_TOTAL;
        KEY_SETTING_SDCARD_REMAIN = AZXDvrCmdConfig.KEY_SETTING_SDCARD_REMAIN;
        KEY_SETTING_DEVICE_VERSION = AZXDvrCmdConfig.KEY_SETTING_DEVICE_VERSION;
        KEY_SETTING_VOLUME = AZXDvrCmdConfig.KEY_SETTING_VOLUME;
        KEY_SETTING_WARNING_TONE = AZXDvrCmdConfig.KEY_SETTING_WARNING_TONE;
    }

    /**
     * From here down, the initializers are replaced by DVR_FACTORY's setup in the static block at
     * the end. They differ from setupONeedConfig in places. For example,
     * PROPERTY_DEVICE_VERSION is "Camera.Menu.DeviceID" here but "Camera.menu.FWVersion" there,
     * and PROPERTY_SDCARD_INFO is "Camera.Menu.SDInfo" here but "Camera.Menu.CardInfo.*" there.
     */
    public static String CGI_PATH = "/cgi-bin/Config.cgi";

    // set/get settings
    public static String PROPERTY_SETTINGS = "Camera.Menu.*";

    // set/get camera id
    public static String PROPERTY_CAMERA_ID = "Camera.Preview.Source.1.Camid";
    /**
     * Camera selector values. All three setups write the same "front"/"rear".
     */
    public static String VALUE_CAMERA_FRONT = "front";
    public static String VALUE_CAMERA_REAR = "rear";

    // capture image/video
    public static String PROPERTY_VIDEO = "Video";
    public static String VALUE_CAPTURE_IMAGE = "capture";
    /**
     * setupAZXConfig does not write this field, so under ANZHIXIANG it keeps the last value
     * written by an earlier setup or by this initializer.
     */
    public static String VALUE_CAPTURE_VIDEO = "rec_short";

    // get preview url
    public static String PROPERTY_PREVIEW_RTSP = "Camera.Preview.RTSP.av";

    // set time
    public static String PROPERTY_TIME_SET = "TimeSettings";

    // clear SD card
    public static String PROPERTY_SDCARD_FORMAT = "SD0";
    /**
     * Paired with PROPERTY_SDCARD_FORMAT ("SD0"). All three setups keep both strings unchanged.
     */
    public static String VALUE_SDCARD_FORMAT = "format";

    // play back
    public static String PROPERTY_MODE_PLAYBACK = "Playback";

    //UI mode
    public static String PROPERTY_MODE_UIMODE = "UIMode";

    //get version
    public static String PROPERTY_DEVICE_VERSION = "Camera.Menu.DeviceID";

    //set and get wifi name and password
    public static String PROPERTY_WIFI_AP_SSID = "Net.WIFI_AP.SSID";
    /**
     * The same string as the KEY_SETTING_WIFI_PWD initializer, but only that key is replaced by
     * the setups.
     */
    public static String PROPERTY_WIFI_AP_CRYPTOKEY = "Net.WIFI_AP.CryptoKey";

    //get and set mode, AP or station
    public static String PROPERTY_NET_TYPE = "Net.Dev.1.Type";
    /**
     * The only net-type value defined. No station-mode value exists in this class.
     */
    public static String VALUE_NET_TYPE_AP = "AP";

    /**
     * All three setups write "Net", the same as here.
     */
    public static String PROPERTY_NET = "Net";

    //restore factory setting
    public static String VALUE_RESET = "reset";

    //get password
    public static String PROPERTY_WIFI_PWD = "PWD";

    //停车守卫
    public static String PROPERTY_PARKING_GUARD = "ParkingGuard";
    /**
     * Overwritten by every setup, and each factory spells these three values differently.
     */
    public static String VALUE_PARKING_GUARD_LOW = "LOW";
    public static String VALUE_PARKING_GUARD_MIDDLE = "MIDDLE";
    public static String VALUE_PARKING_GUARD_HIGH = "HIGH";

    //停车监控
    public static String PROPERTY_PARKING_MONITOR = "ParkingMonitor";
    /**
     * All three setups write the same ENABLE/DISABLE pair. Only the property name is replaced,
     * with the prefixed form.
     */
    public static String VALUE_PARKING_MONITOR_ENABLE = "ENABLE";
    public static String VALUE_PARKING_MONITOR_DISABLE = "DISABLE";

    //g-sensor
    public static String PROPERTY_GSENSOR = "GSensor";
    /**
     * The values after loading depend on the factory; see the setups for each factory's level
     * ladder.
     */
    public static String VALUE_GSENSOR_LOW = "LEVEL0";
    public static String VALUE_GSENSOR_MIDDLE = "LEVEL2";
    public static String VALUE_GSENSOR_HIGH = "LEVEL4";

    //清晰度设置
    public static String PROPERTY_VIDEO_RESOLUTION = "Videores";
    /**
     * SH replaces both with the forms without "fps"; ONeed and AZX keep these.
     */
    public static String VALUE_RECORD_QUALITY_HIGH = "1080P30fps";
    public static String VALUE_RECORD_QUALITY_NORMAL = "720P30fps";

    //循环录像时长
    public static String PROPERTY_VIDEO_CLIP_TIME = "VideoClipTime";
    /**
     * The middle and high values change per factory; only the one-minute value is the same in all
     * three.
     */
    public static String VALUE_VIDEO_CLIP_TIME_1 = "1MIN";
    public static String VALUE_VIDEO_CLIP_TIME_2 = "2MIN";
    public static String VALUE_VIDEO_CLIP_TIME_3 = "3MIN";

    //录音
    public static String PROPERTY_SOUND_RECORD = "SoundRecord";

    //设置模式
    public static String PROPERTY_MODE_SETTING = "Setting";

    //紧急录像时长
    public static String PROPERTY_VIDEO_SOS = "VideoSOS";

    //码流编码
    public static String PROPERTY_PREVIEW_BITRATE = "Camera.Preview.H264.bitrate";

    //实时预览
    public static String PROPERTY_PREVIEW_STATUS = "Camera.Preview.MJPEG.status.*";

    //手势拍照
    public static String PROPERTY_GESTURE_PHOTO = "GesturePhoto";

    //提示音
    public static String PROPERTY_WARN_SOUND = "WarnSound";

    //当前视频流状态
    public static String PROPERTY_STREAM_STATUS = "StreamStatus";

    //后摄状态
    public static String PROPERTY_CAMERA_REAR_STATUS = "Camera.Menu.RearStarus";

    //延时摄影
    public static String PROPERTY_TIME_LAPSE = "Timelapse";
    //关机后拍照
    public static String PROPERTY_TIME_LAPSE_POWER_OFF = "TimelapsePowerOff";

    //音量设置
    public static String PROPERTY_VOLUME = "Volume";
    /**
     * Only setupONeedConfig writes these four values.
     */
    public static String VALUE_VOLUME_OFF = "0";
    public static String VALUE_VOLUME_LOW = "1";
    public static String VALUE_VOLUME_MIDDLE = "5";
    public static String VALUE_VOLUME_HIGH = "9";

    //卡内信息
    public static String PROPERTY_SDCARD_INFO = "Camera.Menu.SDInfo";

    //SnapSound
    public static String PROPERTY_SNAP_SOUND = "SnapSound";

    //RecStamp
    public static String PROPERTY_REC_STAMP = "RecStamp";

    //MTD Motion Detection
    public static String PROPERTY_MTD = "MTD";
    /**
     * Upper case here and in ONeed; SH and AZX replace these with "Low"/"Middle"/"High".
     */
    public static String VALUE_MTD_LOW = "LOW";
    public static String VALUE_MTD_MIDDLE = "MIDDLE";
    public static String VALUE_MTD_HIGH = "HIGH";

    //息屏时间
    public static String PROPERTY_POWER_OFF_DELAY = "PowerOffDelay";

    //恢复出厂设置
    public static String PROPERTY_FACTORY_RESET = "FactoryReset";
    /**
     * Under ONeed the property and value are the same string. SH and AZX set the value from their
     * own command-config classes.
     */
    public static String VALUE_FACTORY_RESET = "FactoryReset";

    //AutoRotate
    public static String PROPERTY_AUTO_ROTATE = "AutoRotate";

    //SnapTime
    public static String PROPERTY_SNAP_TIME = "SnapTime";

    //PWRSound
    public static String PROPERTY_PWR_SOUND = "PWRSound";

    //View mode
    public static String PROPERTY_RECORD_MODE = "RecordMode";
    /**
     * The two record-mode values. Only setupONeedConfig writes them.
     */
    public static String VALUE_RECORD_MODE_PARKING_MODE = "ParkingMode";
    public static String VALUE_RECORD_MODE_SHRINK_MODE = "ShrinkMode";

    //俯仰开关
    public static String PROPERTY_RECORD_DISPLAY_MODE = "RecordDisplayMode";

    //语言设置
    public static String PROPERTY_GET_LANGUAGE = "Camera.Menu.Language";
    /**
     * Reading the language uses the full "Camera.Menu.Language" path, while setting it uses the
     * bare "Language" name. The get path is the same string as KEY_SETTING_LANGUAGE.
     */
    public static String PROPERTY_SET_LANGUAGE = "Language";
    public static String VALUE_LANGUAGE_EN = "EN";
    public static String VALUE_LANGUAGE_RU = "RU";
    public static String VALUE_LANGUAGE_SC = "SC";

    //Cold Start Time
    public static String PROPERTY_GPS_COLD_START_TIME = "Camera.Menu.GPS_Time";

    //SN_NUM AT Console Command
    public static String PROPERTY_SN_NUM = "SN_NUM";

    //Whether to NOT send event by UDP
    public static String PROPERTY_STOP_UDP = "StopUDP";

    //UUID
    public static String PROPERTY_UUID = "Camera.menu.UUID";

    //Get file list
    public static String PROPERTY_FILE_NORMAL = "Normal";
    /**
     * The file-list category names. No setup writes them, so they are the same for all factories.
     */
    public static String PROPERTY_FILE_PHOTO = "Photo";
    public static String PROPERTY_FILE_EVENT = "Event";
    public static String PROPERTY_FILE_SHARE = "Share";
    public static String PROPERTY_FILE_PARKING = "Parking";
    /**
     * A query fragment that ends in "from=", so a caller appends the start offset. For example,
     * appending "25" gives "&format=all&count=25&from=25", which asks for 25 entries starting at
     * entry 25. The format is written into the string and is not taken from FORMAT_FILE_ALL.
     */
    public static String PROPERTY_FILE_TAIL = "&format=all&count=25&from=";

    /**
     * Every setup writes the same four strings as these initializers.
     */
    public static String FORMAT_FILE_ALL = "all";
    public static String FORMAT_FILE_MOV = "mov";
    public static String FORMAT_FILE_AVI = "avi";
    public static String FORMAT_FILE_JPEG = "jpeg";

    // playback
    public static String VALUE_MODE_ENTER = "enter";
    /**
     * ONeed keeps "exit"; SH and AZX replace it with "playing".
     */
    public static String VALUE_MODE_EXIT = "exit";
    public static String VALUE_MODE_HEARTBEAT = "heartbeat";
    public static String VALUE_MODE_VIDEO = "VIDEO";
    public static String VALUE_ON = "ON";
    /**
     * No setup writes VALUE_OK, so it holds "OK" under every factory.
     */
    public static String VALUE_OK = "OK";
    public static String VALUE_OFF = "OFF";
    public static String VALUE_LOCK = "lock";

    //录像机手动录像
    public static String VALUE_VIDEO_RECORD_ON = "recordon";
    /**
     * Distinct under ONeed and AZX; SH sets both fields to "record".
     */
    public static String VALUE_VIDEO_RECORD_OFF = "recordoff";

    /**
     * Stream paths, each beginning with "/". No setup writes them, so the same paths are used for
     * all factories.
     */
    public static String DEFAULT_MJPEG_PUSH_URL = "/cgi-bin/liveMJPEG";
    public static String VALUE_RTSP_MJPEG_AAC_URL = "/liveRTSP/av1";
    public static String VALUE_RTSP_H264_AAC_URL = "/liveRTSP/av2";
    public static String VALUE_RTSP_H264_PCM_URL = "/liveRTSP/av4";
    public static String VALUE_RTSP_H264_URL = "/liveRTSP/v1";
    public static String VALUE_RTSP_H264_V3 = "/liveRTSP/v3";
    public static String VALUE_RTSP_MJPEG_URL = "/liveRTSP/v2";
    public static String VALUE_RTSP_H264_av5 = "/liveRTSP/av5";
    public static String VALUE_RTSP_H264_av6 = "/liveRTSP/av6";
    public static String VALUE_MJPEG_PULL_URL = "/cgi-bin/MJPEG";


    /**
     * No setup writes the keys from here through KEY_SETTING_APPCONNECTION, so they keep these
     * Camera.Menu strings under every factory.
     */
    public static String KEY_SETTING_AWB = "Camera.Menu.AWB";
    public static String KEY_SETTING_DEFMODE = "Camera.Menu.DefMode";
    public static String KEY_SETTING_DEVICEID = "Camera.Menu.DeviceID";
    public static String KEY_SETTING_EV = "Camera.Menu.EV";
    public static String KEY_SETTING_FWVERSION = "Camera.Menu.FWversion";
    public static String KEY_SETTING_HDR = "Camera.Menu.HDR";
    public static String KEY_SETTING_IMAGERES = "Camera.Menu.ImageRes";
    public static String KEY_SETTING_ISSTREAMING = "Camera.Menu.IsStreaming";
    public static String KEY_SETTING_LCDPOWER = "Camera.Menu.LCDPower";
    public static String KEY_SETTING_LANGUAGE = "Camera.Menu.Language";
    public static String KEY_SETTING_LOOPINGVIDEO = "Camera.Menu.LoopingVideo";
    public static String KEY_SETTING_MTD = "Camera.Menu.MTD";
    public static String KEY_SETTING_PHOTOBURST = "Camera.Menu.PhotoBurst";
    public static String KEY_SETTING_POWEROFFDELAY = "Camera.Menu.PowerOffDelay";
    public static String KEY_SETTING_POWERSAVING = "Camera.Menu.PowerSaving";
    public static String KEY_SETTING_PROPERTY = "Camera.Menu.Property";
    public static String KEY_SETTING_QSHOT = "Camera.Menu.Q-SHOT";
    public static String KEY_SETTING_SD0 = "Camera.Menu.SD0";
    public static String KEY_SETTING_SOUNDINDICATOR = "Camera.Menu.SoundIndicator";
    public static String KEY_SETTING_SPOTMETER = "Camera.Menu.SpotMeter";
    public static String KEY_SETTING_STATUSLIGHTS = "Camera.Menu.StatusLights";
    public static String KEY_SETTING_TV = "Camera.Menu.TV";
    public static String KEY_SETTING_TVSYSTEM = "Camera.Menu.TVSystem";
    public static String KEY_SETTING_TIMELAPSE = "Camera.Menu.Timelapse";
    public static String KEY_SETTING_UIMODE = "Camera.Menu.UIMode";
    public static String KEY_SETTING_UPSIDEDOWN = "Camera.Menu.UpsideDown";
    public static String KEY_SETTING_VIDEOCLIPTIME = "Camera.Menu.VideoClipTime";
    public static String KEY_SETTING_VIDEORES = "Camera.Menu.VideoRes";
    public static String KEY_SETTING_VIDEOSOS = "Camera.Menu.VideoSOS";
    public static String KEY_SETTING_PARKINGMONITOR = "Camera.Menu.ParkingMonitor";
    public static String KEY_SETTING_FLICKER = "Camera.Menu.Flicker";
    public static String KEY_SETTING_SOUNDRECORD = "Camera.Menu.SoundRecord";
    public static String KEY_SETTING_SPEECHRECOGNITION = "Camera.Menu.SpeechRecognition";
    public static String KEY_SETTING_DEVICELANGUAGE = "Camera.Menu.DeviceLanguage";
    public static String KEY_SETTING_DEVICETYPE = "Camera.Menu.DeviceType";
    public static String KEY_SETTING_PLAYBACKMODE = "Camera.Menu.PlayBackMode";
    public static String KEY_SETTING_REARSTARUS = "Camera.Menu.RearStarus";
    public static String KEY_SETTING_APPCONNECTION = "Camera.Menu.APPConnection";
    /**
     * The keys from here through KEY_SETTING_WARNING_TONE (13 in all) are replaced by every setup
     * with the chosen factory's CmdConfig values. These initializers only survive if no setup
     * runs.
     */
    public static String KEY_SETTING_GSENSOR = "Camera.Menu.GSensor";
    public static String KEY_SETTING_PARKING_GUARD = "Camera.Menu.ParkingGuard";
    public static String KEY_SETTING_WIFI_SSID = "Net.WIFI_AP.SSID";
    public static String KEY_SETTING_WIFI_PWD = "Net.WIFI_AP.CryptoKey";
    /**
     * Starts equal to KEY_SETTING_VIDEORES, but only this field is replaced by the setups, so the
     * two can differ after loading.
     */
    public static String KEY_SETTING_RESOLUTION = "Camera.Menu.VideoRes";
    public static String KEY_SETTING_VIDEO_CLIP_TIME = "Camera.Menu.VideoClipTime";
    public static String KEY_SETTING_SOUND_RECORD = "Camera.Menu.SoundRecord";
    /**
     * The SD-info key starts as "Camera.Menu.SDInfo", while the total and remain keys below sit
     * under "Camera.Menu.CardInfo". All three are replaced per factory.
     */
    public static String KEY_SETTING_SDCARD_INFO = "Camera.Menu.SDInfo";
    public static String KEY_SETTING_SDCARD_TOTAL = "Camera.Menu.CardInfo.LifeTimeTotal";
    public static String KEY_SETTING_SDCARD_REMAIN = "Camera.Menu.CardInfo.RemainLifeTime";
    public static String KEY_SETTING_DEVICE_VERSION = "Camera.Menu.DeviceID";
    public static String KEY_SETTING_VOLUME = "Camera.Menu.Volume";
    public static String KEY_SETTING_WARNING_TONE = "Camera.Menu.SoundIndicator";
    /**
     * Filled in the static block below with a single element.
     */
    public static String[] WifiDvrConfig_default_version;

    static {
        // Must stay after every field initializer: the switchDvrFactory call here is what makes
        // the factory's strings replace the defaults. Moved above them, the initializers would
        // overwrite the setup.
        WifiDvrConfig_default_version = new String[1];
        // Written before the setup runs. No setup touches this array, so the entry is the same for
        // all factories.
        WifiDvrConfig_default_version[0] = "YH33382008.202L.15"; //MSTAR DVR Default Version
        // DVR_FACTORY still holds its initializer here, because neither static block changes it
        // before this call.
        switchDvrFactory(DVR_FACTORY);
    }
}
