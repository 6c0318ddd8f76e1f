/*
 * Loads the native library anw on class load and exposes its isAnw function; getEnabled returns a
 * flag this class keeps true.
 */
package com.tortetec.nvtkit;

public class bc {
    public native static String isAnw(byte[] bTable, int iTable, byte[] bKey, byte[] bEncrypt);
    private static boolean enabled = true;
    static {
        System.loadLibrary("anw");
    }

    public static boolean getEnabled() {
        return enabled;
    }
}
