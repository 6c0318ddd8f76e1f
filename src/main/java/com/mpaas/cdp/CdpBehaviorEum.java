package com.mpaas.cdp;

/**
 * The delivery rules under which an ad is closed by the user (see DeliveryRule).
 */
public enum CdpBehaviorEum {
    CLOSE_AFTER_SHUT,
    CLOSE_EVERYDAY_CLICK,
    CLOSE_AFTER_CLOSE
}
