package com.alipay.mobile.common.utils;

/**
 * Stands in for the mPaaS common utils' StringUtils: null-safe string equality.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
