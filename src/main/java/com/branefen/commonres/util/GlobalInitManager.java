/*
 * Keeps two log switches in static fields, written by the static setters and read by the lazily
 * created singleton's initLog, which passes them to the LogUtils config.
 */
package com.branefen.commonres.util;

import com.blankj.utilcode.util.LogUtils;

/**
 * The log switches chosen at start-up; initLog applies them once both are set.
 */
public class GlobalInitManager {
    private static boolean isPrintLog;
    private static boolean isWriteToFile;

    private static class Holder {
        private static final GlobalInitManager INSTANCE = new GlobalInitManager();
    }

    public static GlobalInitManager getInstance() {
        return Holder.INSTANCE;
    }

    public static void setIsPrintLog(boolean printLog) {
        isPrintLog = printLog;
    }

    public static void setIsWriteToFile(boolean writeToFile) {
        isWriteToFile = writeToFile;
    }

    /**
     * Reads the switches at call time, so a setter called later changes nothing until initLog runs
     * again; a switch never set stays false.
     */
    public void initLog() {
        LogUtils.getConfig().setLogSwitch(isPrintLog).setConsoleSwitch(isPrintLog).setLog2FileSwitch(isWriteToFile);
    }
}
