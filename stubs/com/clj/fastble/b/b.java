package com.clj.fastble.b;

/**
 * Stands in for FastBle's BleScanRuleConfig under its shrunk name: the device name to look for (matched in
 * part when fuzzy) and the scan time; b.a_2 is its builder.
 */
public class b {

    private boolean fuzzy;
    private String deviceName;
    private long scanTimeOut;

    public boolean matches(String name) {
        if (deviceName == null || deviceName.isEmpty()) return true;
        if (name == null) return false;
        return fuzzy ? name.contains(deviceName) : name.equals(deviceName);
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class a_2 {
        private final b config = new b();

        public a_2 a(boolean fuzzy, String deviceName) {
            config.fuzzy = fuzzy;
            config.deviceName = deviceName;
            return this;
        }

        public a_2 a(long scanTimeOut) {
            config.scanTimeOut = scanTimeOut;
            return this;
        }

        public b a() {
            return config;
        }
    }
}
