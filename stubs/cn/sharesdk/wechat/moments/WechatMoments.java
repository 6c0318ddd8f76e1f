package cn.sharesdk.wechat.moments;

/**
 * Stands in for ShareSDK's WeChat Moments platform, named to ShareSDK.getPlatform.
 */
public final class WechatMoments {
    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
