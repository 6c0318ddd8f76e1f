package com.mpaas.cdp.biz;

import com.mpaas.cdp.structure.SpaceQueryReq;
import com.mpaas.cdp.structure.SpaceQueryResp;

/**
 * The ad server's space queries: all spaces at start, and given spaces later.
 */
public interface AdBiz {

    SpaceQueryResp initialSpaceInfo(SpaceQueryReq spaceReq);

    SpaceQueryResp queryBySpaceCode(SpaceQueryReq spaceReq);
}
