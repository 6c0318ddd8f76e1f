package com.alipay.mobile.beehive.imagebase.base;

/**
 * An operation run on the OperPipeLine's thread; an invalid one is not queued.
 */
public interface OperTask extends Runnable {

    boolean isValid();
}
