package com.mpaas.cdp.api;

import com.alipay.mobile.common.logging.api.behavor.Behavor;

/**
 * Hands the ads client's tracking events to the app's behaviour log.
 */
public interface IMCdpMdapApi {

    void event(String type, Behavor behavor);
}
