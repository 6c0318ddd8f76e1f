package com.blankj.utilcode.util;

/**
 * Stands in for utilcode's ConvertUtils under the short name that a shrinker gave it (the code calls it as f):
 * a(byte[]) is bytes2HexString and a(String) is hexString2Bytes, handed on to the real ConvertUtils.
 */
public final class f {

    private f() {
    }

    public static String a(byte[] bytes) {
        return ConvertUtils.bytes2HexString(bytes);
    }

    public static byte[] a(String hexString) {
        return ConvertUtils.hexString2Bytes(hexString);
    }
}
