package com.alipay.mcdp.biz.rpc.model.pb;

import java.util.List;

/**
 * Stands in for the mPaaS ad server's space query request message: the codes of the spaces asked for
 * (all spaces when null).
 */
public class SpaceQueryReqPB {
    public List<String> spaceCodeList;
}
