package com.alipay.mcdp.biz.rpc.space;

import com.alipay.mcdp.biz.rpc.model.pb.SpaceQueryReqPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceQueryRespPB;

/**
 * Stands in for the mPaaS ad server's space query interface, as the ads client calls it: the first query
 * of all ad spaces, and a query of given spaces. SpaceQueryServer answers it.
 */
public interface SpaceQueryFacade {
    SpaceQueryRespPB initSpaceInfo(SpaceQueryReqPB request);

    SpaceQueryRespPB querySpaceInfo(SpaceQueryReqPB request);
}
