package com.mpaas.cdp;

import com.mpaas.cdp.enums.AdContentType;

/**
 * How an ad's content type (an AdContentType name) is shown: as a picture, a lottie animation or a
 * web page.
 */
public class CdpContentEum {

    public static boolean isPicture(String contentType) {
        return AdContentType.PIC.name().equals(contentType) || AdContentType.PIC_TEXT.name().equals(contentType);
    }

    public static boolean isLottie(String contentType) {
        return AdContentType.LOTTIE.name().equals(contentType);
    }

    public static boolean isWeb(String contentType) {
        return AdContentType.URL.name().equals(contentType) || AdContentType.HTML.name().equals(contentType);
    }
}
