package com.alipay.mcdp.biz.rpc.model.pb;

import java.util.List;

/**
 * Stands in for the mPaaS ad server's space query reply message: success, and the spaces found.
 */
public class SpaceQueryRespPB {
    public Boolean success;
    public List<SpaceInfoPB> spaceInfoList;
}
