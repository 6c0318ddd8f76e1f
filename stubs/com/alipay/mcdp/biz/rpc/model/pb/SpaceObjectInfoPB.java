package com.alipay.mcdp.biz.rpc.model.pb;

/**
 * Stands in for the mPaaS ad server's ad message (one ad of a space), with the fields the ads client
 * reads.
 */
public class SpaceObjectInfoPB {
    public String objectId;
    public String contentType;
    public String content;
    public String hrefUrl;
    public String actionUrl;
    public String behavior;
    public Integer behaviorValue;
}
