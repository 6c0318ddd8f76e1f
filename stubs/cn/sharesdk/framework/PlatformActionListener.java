package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stands in for ShareSDK's listener of a share or sign-in on a platform.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable error);

    void onCancel(Platform platform, int action);
}
