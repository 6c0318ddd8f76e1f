/*
 * Declares the registry through which the advertisement code reaches its pluggable collaborators:
 * application context, logging, requests, file downloads, environment, lifecycle, export extras,
 * data reporting and business refresh. Most setters return the provider, so several replacements
 * can be chained in one expression.
 */
package com.mpaas.cdp.api;

import android.content.Context;

import com.mpaas.cdp.CdpAdvertisementService;

public interface IMCdpApiProvider {

    Context getApplicationContext();

    CdpAdvertisementService getCdpAdvertisementService();

    IMCdpLogApi getCdpLogApi();

    IMCdpDownFileApi getCdpDownFileApi();

    IMCdpRequestApi getCdpRequestApi();

    IMCdpDownFileApi getDownloadFileApi();

    IMCdpApiProvider setCdpLogApi(IMCdpLogApi api);

    IMCdpApiProvider setCdpRequestApi(IMCdpRequestApi api);

    IMCdpApiProvider setDownloadFileApi(IMCdpDownFileApi api);

    IMCdpEnvApi getEnvApi();

    IMCdpLifeCycleApi getLifeCycleApi();

    IMCdpExportApi getExportApi();

    IMcdpDAApi getDaApi();

    /**
     * Unlike the other setters this returns nothing, so it cannot sit inside a chained call.
     */
    void setDaApi(IMcdpDAApi iMcdpDAApi);

    IMCdpApiProvider setEnvApi(IMCdpEnvApi api);

    IMCdpApiProvider setLifeCycleApi(IMCdpLifeCycleApi api);

    IMCdpApiProvider setExportApi(IMCdpExportApi api);

    IMCdpApiProvider setMdapApi(IMCdpMdapApi api);

    IMCdpMdapApi getMdapApi();

    IMcdpBizApi getMCdpBizApi();
}
