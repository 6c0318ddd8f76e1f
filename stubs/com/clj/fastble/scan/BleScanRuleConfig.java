package com.clj.fastble.scan;

/**
 * Stands in for FastBle's BleScanRuleConfig: the device name to look for (matched in part when fuzzy) and the
 * scan time; BleScanRuleConfig.Builder is its builder.
 */
public class BleScanRuleConfig {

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

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String deviceName) {
            config.fuzzy = fuzzy;
            config.deviceName = deviceName;
            return this;
        }

        public Builder setScanTimeOut(long scanTimeOut) {
            config.scanTimeOut = scanTimeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
