package com.branefen.libble;

/** Switches of the car-key library: debugEnabled logs each step of a key session through LogUtils2. */
public class BleConfig {

    public static boolean debugEnabled;
}
