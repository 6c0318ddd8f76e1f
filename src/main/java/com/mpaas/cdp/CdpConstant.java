/*
 * Holds a shared string constant that names the lottie content type.
 */
package com.mpaas.cdp;

public class CdpConstant {
    public static final String CONTENT_TYPE_LOTTIE = "LOTTIE";
}
