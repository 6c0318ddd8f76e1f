/*
 * Sends space queries over RPC. Each call converts the request to its protobuf form with
 * PbConverter, calls the matching SpaceQueryFacade method, then converts the protobuf reply back.
 */
package com.mpaas.cdp.biz.impl;

import com.alipay.mcdp.biz.rpc.model.pb.SpaceQueryReqPB;
import com.alipay.mcdp.biz.rpc.space.SpaceQueryFacade;
import com.mpaas.cdp.biz.AdBiz;
import com.mpaas.cdp.biz.transport.PbConverter;
import com.mpaas.cdp.structure.SpaceQueryReq;
import com.mpaas.cdp.structure.SpaceQueryResp;
import com.mpaas.cdp.util.MicroServiceUtil;

public class RpcAdBizImpl implements AdBiz {

    private SpaceQueryFacade spaceQueryFacade;

    public RpcAdBizImpl() {
        if (spaceQueryFacade == null) {
            // The field is always null at this point, so the background RPC proxy is fetched once
            // for each instance.
            spaceQueryFacade = MicroServiceUtil.getBgRpcProxy(SpaceQueryFacade.class);
        }
    }

    @Override
    public SpaceQueryResp initialSpaceInfo(SpaceQueryReq spaceReq) {
        SpaceQueryReqPB spaceQueryReqPB = PbConverter.convert2SpaceQueryReqPB(spaceReq);
        // 发起rpc通信
        return PbConverter.convert2SpaceQueryResult(spaceQueryFacade.initSpaceInfo(spaceQueryReqPB));
    }

    @Override
    public SpaceQueryResp queryBySpaceCode(SpaceQueryReq spaceReq) {
        // Differs from initialSpaceInfo only in calling querySpaceInfo on the facade.
        SpaceQueryReqPB spaceQueryReqPB = PbConverter.convert2SpaceQueryReqPB(spaceReq);
        // 发起rpc通信
        return PbConverter.convert2SpaceQueryResult(spaceQueryFacade.querySpaceInfo(spaceQueryReqPB));
    }

}
