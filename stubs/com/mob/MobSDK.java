package com.mob;

/**
 * Stands in for MobTech's MobSDK (the base of ShareSDK). The stand-in's shares never reach a platform, so
 * nothing waits for the user's privacy grant and submitting it changes nothing.
 */
public final class MobSDK {

    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
