package com.alipay.mobile.framework.service.common;

import com.alipay.mcdp.biz.rpc.space.SpaceQueryFacade;
import com.alipay.mcdp.biz.rpc.space.SpaceQueryServer;

/**
 * Stands in for the mPaaS RPC service: no RPC gateway is reached; a facade's calls go to the stand-in
 * of its server (the ad server's space queries to SpaceQueryServer).
 */
public final class RpcService {

    private RpcService() {
    }

    public static <T> T getBgRpcProxy(Class<T> facade) {
        if (facade == SpaceQueryFacade.class) {
            return facade.cast(new SpaceQueryServer());
        }
        throw new IllegalArgumentException("no stand-in server for " + facade.getName());
    }
}
