package com.blankj.utilcode.util;

/**
 * Stands in for utilcode's LogUtils under the short name that a shrinker gave it (the code calls it as p):
 * a..e are the v, d, i, w and e logs; a() is the log configuration, whose a, b and c switch the log, the
 * console output and the log file. Each call is handed on to the real LogUtils.
 */
public final class p {

    private p() {
    }

    public static Config a() {
        return new Config();
    }

    public static void a(Object... contents) {
        LogUtils.v(contents);
    }

    public static void b(Object... contents) {
        LogUtils.d(contents);
    }

    public static void c(Object... contents) {
        LogUtils.i(contents);
    }

    public static void d(Object... contents) {
        LogUtils.w(contents);
    }

    public static void e(Object... contents) {
        LogUtils.e(contents);
    }

    public static final class Config {
        public Config a(boolean logSwitch) {
            LogUtils.getConfig().setLogSwitch(logSwitch);
            return this;
        }

        public Config b(boolean consoleSwitch) {
            LogUtils.getConfig().setConsoleSwitch(consoleSwitch);
            return this;
        }

        public Config c(boolean log2FileSwitch) {
            LogUtils.getConfig().setLog2FileSwitch(log2FileSwitch);
            return this;
        }
    }
}
