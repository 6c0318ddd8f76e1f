/*
 * Holds integer message-type codes. LOOKBACK_FILE_PUSH and LOOKBACK_FILE_PLAY_PUSH share 16, and
 * VEDIO_DOWNLOAD_FAIL and TUYA_SMART share 101, so a code cannot tell either pair apart.
 */
package com.branefen.dao.bean;

/**
 * 消息类型
 *
 */
public class SysMsgType {

    public static final int LIVING_PSH = 15;

    public static final int LOOKBACK_FILE_PUSH = 16;//推送云回看视频/事件文件

    public static final int LOOKBACK_FILE_PLAY_PUSH = 16;

    // 2:抓拍
    public static final int PICTURE_SNAP = 2;
    // 4: 录制
    public static final int VEDIO_SNAP = 4;

    public static final int VEDIO_DOWNLOAD_SUCCESS = 100;
    public static final int VEDIO_DOWNLOAD_FAIL = 101;
    public static final int TUYA_SMART = 101;
}
