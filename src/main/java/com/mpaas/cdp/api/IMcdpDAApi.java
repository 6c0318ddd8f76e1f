/*
 * Receives a share event as the shared URL together with a type string.
 */
package com.mpaas.cdp.api;

/**
 * 主动上报事件
 *
 */

public interface IMcdpDAApi {
    void share(final String url, final String type);


}
