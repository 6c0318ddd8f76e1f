package com.branefen.aicar.app;

/**
 * The camera's remote capture throttle: the last capture time, the wait before the next one
 * (10 s for a photo, 60 s for a video) and which kind it was (1 photo, 2 video).
 */
public class AppConstants {
    public static long endTime = 0;
    public static long startTime = 0;
    public static int count = 0;
}
