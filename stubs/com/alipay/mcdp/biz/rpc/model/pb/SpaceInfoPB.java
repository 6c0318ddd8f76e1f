package com.alipay.mcdp.biz.rpc.model.pb;

import java.util.List;

/**
 * Stands in for the mPaaS ad server's ad space message, with the fields the ads client reads.
 */
public class SpaceInfoPB {
    public String spaceCode;
    public String viewId;
    public String location;
    public Integer height;
    public Integer rotationTime;
    public List<SpaceObjectInfoPB> spaceObjectList;
}
