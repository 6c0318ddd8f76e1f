package com.alipay.mcdp.biz.rpc.model.pb;

/**
 * Stands in for the mPaaS ad server's space query reply message, which the ads client's PbConverter reads
 * (the ads issue adds its fields with it).
 */
public class SpaceQueryRespPB {
}
