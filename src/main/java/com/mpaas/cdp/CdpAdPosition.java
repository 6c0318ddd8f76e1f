package com.mpaas.cdp;

/**
 * The first-screen positions of a buoy (float view) ad, named as the AdPosition it is given by.
 */
public enum CdpAdPosition {
    FIRSTSCREENTOPLEFT,
    FIRSTSCREENTOPRIGHT,
    FIRSTSCREENBOTTOMLEFT,
    FIRSTSCREENBOTTOMRIGHT,
    FIRSTSCREENMIDDLELEFT,
    FIRSTSCREENMIDDLERIGHT;

    /**
     * The buoy position of a space's location, or null when it is not one.
     */
    public static CdpAdPosition location(String adPosition) {
        for (CdpAdPosition position : values()) {
            if (position.name().equalsIgnoreCase(adPosition)) {
                return position;
            }
        }
        return null;
    }

    public static boolean isBUOY(String adPosition) {
        return location(adPosition) != null;
    }
}
