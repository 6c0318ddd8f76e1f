package com.alipay.mobile.common.lbs;

/**
 * Stands in for the mPaaS LBS location; the stand-in LBS has no position source, so it never produces one.
 */
public class LBSLocation {
}
