package com.mpaas.cdp.util;

import com.alipay.mobile.framework.service.common.RpcService;

public class MicroServiceUtil {

    /**
     * A proxy of the ad server's facade whose calls run on the calling (background) thread.
     */
    public static <T> T getBgRpcProxy(Class<T> clazz) {
        return RpcService.getBgRpcProxy(clazz);
    }
}
