/*
 * Sends space queries either to the RPC implementation or to the request API on MCdpApi. The
 * choice is made from isEnableRpcFace, read once when each instance is built.
 */
package com.mpaas.cdp.biz.impl;

import com.alibaba.fastjson.JSON;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.AdBiz;
import com.mpaas.cdp.structure.SpaceQueryReq;
import com.mpaas.cdp.structure.SpaceQueryResp;

public class AdBizImpl implements AdBiz {

    private AdBiz rpcAdBiz;
    /**
     * Read once at construction, so a later change to the flag does not affect this instance.
     */
    private boolean enableRpcFace = MCdpApi.API.api().getCdpRequestApi().isEnableRpcFace();

    public AdBizImpl() {
        // The field is still null here, so an RpcAdBizImpl is always built, even when
        // enableRpcFace is false.
        if (rpcAdBiz == null) {
            rpcAdBiz = new RpcAdBizImpl();
        }
    }

    @Override
    public SpaceQueryResp initialSpaceInfo(SpaceQueryReq spaceReq) {
        // Without RPC, the request is serialized to JSON with fastjson and the result is cast; a
        // return value of another type throws ClassCastException.
        return enableRpcFace ? rpcAdBiz.initialSpaceInfo(spaceReq) :
                (SpaceQueryResp) MCdpApi.API.api().getCdpRequestApi().initSpaceInfo(JSON.toJSONString(spaceReq));
    }

    @Override
    public SpaceQueryResp queryBySpaceCode(SpaceQueryReq spaceReq) {
        return enableRpcFace ? rpcAdBiz.queryBySpaceCode(spaceReq) :
                (SpaceQueryResp) MCdpApi.API.api().getCdpRequestApi().querySpaceInfo(JSON.toJSONString(spaceReq));
    }

}
