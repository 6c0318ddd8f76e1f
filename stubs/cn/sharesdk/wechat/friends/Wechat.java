package cn.sharesdk.wechat.friends;

/**
 * Stands in for ShareSDK's WeChat (friends) platform, named to ShareSDK.getPlatform.
 */
public final class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
