/*
 * Starts a zone refresh that reports through the given callback, returning an IMcdpBizApi so calls
 * can chain.
 */
package com.mpaas.cdp.api;

import com.mpaas.cdp.CdpAdvertisementService;

public interface IMcdpBizApi {

  IMcdpBizApi refresh(CdpAdvertisementService.IRefreshZoneCallBack callBack);

}
