/*
 * Broadcasts session-expiry events to registered observers and maps server result codes to a
 * success flag. Observers register through the singleton, but the list they join is static, so all
 * callers share it. The two static checks first notify every observer when the code is in their
 * own expiry set, then return true only for code 0.
 */
package com.branefen.libaccount.http.base;

import java.util.ArrayList;

/**
 * @Description: Session过期 处理类
 */
public class HttpSessionErrorHandler {

    private final String HTTP_TAG = "RxHttp_SessionErrorHandler";

    private static class Holder {
        private static final HttpSessionErrorHandler INSTANCE = new HttpSessionErrorHandler();
    }

    public static HttpSessionErrorHandler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Static and shared by all callers. Duplicates are kept, so an observer registered twice is
     * called twice, and one unregister removes only its first occurrence.
     */
    private static ArrayList<ISessionErrorObserver> mSessionErrorObserverList = new ArrayList<>();

    /**
     * 注册
     */
    public void registerListener(ISessionErrorObserver observer) {
        if (mSessionErrorObserverList != null) {
            mSessionErrorObserverList.add(observer);
        }
    }

    /**
     * 反注册
     */
    public void unregisterListener(ISessionErrorObserver observer) {
        if (mSessionErrorObserverList != null) {
            mSessionErrorObserverList.remove(observer);
        }
    }

    /**
     * 通知 Session 过期
     */
    public static void notifySessionError() {
        for (ISessionErrorObserver observer : mSessionErrorObserverList) {
            // Observers run one after another on the calling thread, so a slow observer delays the
            // request check that triggered it.
            observer.onSessionError();
        }
    }

    public interface ISessionErrorObserver {
        void onSessionError();
    }

    /**
     * 判断当前接口请求是否被允许
     */
    public static boolean isHttpRequestSuccess(int code) {
        // Five codes notify here: -1, 9, 21, 1100 and 1106. For example, code 21 notifies
        // observers and then returns false, while code 0 notifies no one and returns true.
        if (HttpConstCode.SESSION_ERRORCODE_1 == code
                || HttpConstCode.SESSION_ERRORCODE_9 == code
                || HttpConstCode.SESSION_ERRORCODE_21 == code
                || HttpConstCode.SERVER_ACCOUNT_NOT_FOUND == code
                || HttpConstCode.SESSION_ERROR_CODE_1106 == code) {
            notifySessionError();
        }
        if (HttpConstCode.SERVER_SUCCESS == code) {
            return true;
        }
        return false;
    }

    /**
     * 路况接口判断Session 过期
     */
    public static boolean isTrafficRoadHttpRequestSuccess(int code) {
        // Only 1005 and 9 notify on this path, so a code such as 21 or 1106 returns false without
        // any observer being told.
        if (HttpConstCode.SESSION_ERRORCODE_1005 == code || HttpConstCode.SESSION_ERRORCODE_9 == code) {
            notifySessionError();
        }
        if (HttpConstCode.SERVER_SUCCESS == code) {
            return true;
        }
        return false;
    }

}
