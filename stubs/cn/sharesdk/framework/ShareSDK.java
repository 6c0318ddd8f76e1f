package cn.sharesdk.framework;

/**
 * Stands in for ShareSDK's entry point: hands out a platform by name; every platform
 * reports its shares cancelled (see Platform).
 */
public final class ShareSDK {

    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform();
    }
}
