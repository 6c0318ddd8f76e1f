package com.alipay.mcdp.biz.rpc.model.pb;

/**
 * Stands in for the mPaaS ad server's space query request message. Its fields are whatever the ads
 * client's PbConverter fills in (the ads issue adds them with it).
 */
public class SpaceQueryReqPB {
}
