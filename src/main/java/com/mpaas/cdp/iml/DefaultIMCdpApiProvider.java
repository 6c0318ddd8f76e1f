/*
 * Holds the ads client's pluggable APIs in fields. The advertisement service and the biz API are
 * fixed. The request, MDAP and DA APIs start with defaults that the set* calls can replace. The
 * log, download, env, lifecycle and export APIs stay null until set. Every getter returns the
 * field as it stands, with no null check. Every setter but setDaApi returns this, so calls can
 * chain.
 */
package com.mpaas.cdp.iml;

import android.content.Context;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.api.IMCdpApiProvider;
import com.mpaas.cdp.api.IMCdpDownFileApi;
import com.mpaas.cdp.api.IMCdpEnvApi;
import com.mpaas.cdp.api.IMCdpExportApi;
import com.mpaas.cdp.api.IMCdpLifeCycleApi;
import com.mpaas.cdp.api.IMCdpLogApi;
import com.mpaas.cdp.api.IMCdpMdapApi;
import com.mpaas.cdp.api.IMCdpRequestApi;
import com.mpaas.cdp.api.IMcdpBizApi;
import com.mpaas.cdp.api.IMcdpDAApi;
import com.mpaas.cdp.api.iml.DefaultDAApiIml;

/**
 * The ads client's parts as the app has them: one advertisement service, space queries through the ad
 * server's RPC facade, tracking events to the trace log, shares recorded as ad behaviours. The other
 * parts are unset until the app sets them.
 */
public class DefaultIMCdpApiProvider implements IMCdpApiProvider {
    /**
     * The single service instance, shared by getCdpAdvertisementService and by bizApi's refresh,
     * so both reach the same state.
     */
    private final CdpAdvertisementService advertisementService = new CdpAdvertisementService();
    private IMCdpLogApi logApi;
    private IMCdpDownFileApi downFileApi;
    private IMCdpEnvApi envApi;
    private IMCdpLifeCycleApi lifeCycleApi;
    private IMCdpExportApi exportApi;
    private IMcdpDAApi daApi = new DefaultDAApiIml();
    /**
     * Default request API: it reports the RPC facade as enabled, and both initSpaceInfo and
     * querySpaceInfo return null whatever the request.
     */
    private IMCdpRequestApi requestApi = new IMCdpRequestApi() {
        @Override
        public boolean isEnableRpcFace() {
            return true;
        }

        @Override
        public Object initSpaceInfo(String request) {
            return null;
        }

        @Override
        public Object querySpaceInfo(String request) {
            return null;
        }
    };
    /**
     * Default tracking: the event goes to the trace logger under the tag "mcdp_" plus type, so
     * type "click" logs as "mcdp_click"; a null behavor prints as "null".
     */
    private IMCdpMdapApi mdapApi = new IMCdpMdapApi() {
        @Override
        public void event(String type, Behavor behavor) {
            LoggerFactory.getTraceLogger().info("mcdp_" + type, String.valueOf(behavor));
        }
    };
    /**
     * Final and without a setter, so getMCdpBizApi returns the same object for the provider's
     * whole life.
     */
    private final IMcdpBizApi bizApi = new IMcdpBizApi() {
        @Override
        public IMcdpBizApi refresh(CdpAdvertisementService.IRefreshZoneCallBack callBack) {
            advertisementService.refresh(callBack);
            // Returns this biz API, not the provider, so refresh calls chain on it.
            return this;
        }
    };

    @Override
    public Context getApplicationContext() {
        // Looked up from the launcher agent on each call rather than stored.
        return LauncherApplicationAgent.getInstance().getApplicationContext();
    }

    @Override
    public CdpAdvertisementService getCdpAdvertisementService() {
        return advertisementService;
    }

    @Override
    public IMCdpLogApi getCdpLogApi() {
        return logApi;
    }

    @Override
    public IMCdpDownFileApi getCdpDownFileApi() {
        // Returns the same field as getDownloadFileApi; only setDownloadFileApi fills it.
        return downFileApi;
    }

    @Override
    public IMCdpRequestApi getCdpRequestApi() {
        return requestApi;
    }

    @Override
    public IMCdpDownFileApi getDownloadFileApi() {
        return downFileApi;
    }

    @Override
    public IMCdpApiProvider setCdpLogApi(IMCdpLogApi api) {
        logApi = api;
        return this;
    }

    @Override
    public IMCdpApiProvider setCdpRequestApi(IMCdpRequestApi api) {
        // Replaces the default request API; passing null makes getCdpRequestApi return null
        // afterwards.
        requestApi = api;
        return this;
    }

    @Override
    public IMCdpApiProvider setDownloadFileApi(IMCdpDownFileApi api) {
        downFileApi = api;
        return this;
    }

    @Override
    public IMCdpEnvApi getEnvApi() {
        return envApi;
    }

    @Override
    public IMCdpLifeCycleApi getLifeCycleApi() {
        return lifeCycleApi;
    }

    @Override
    public IMCdpExportApi getExportApi() {
        return exportApi;
    }

    @Override
    public IMcdpDAApi getDaApi() {
        return daApi;
    }

    @Override
    public void setDaApi(IMcdpDAApi iMcdpDAApi) {
        // Unlike the other setters, it returns nothing and cannot be chained.
        daApi = iMcdpDAApi;
    }

    @Override
    public IMCdpApiProvider setEnvApi(IMCdpEnvApi api) {
        envApi = api;
        return this;
    }

    @Override
    public IMCdpApiProvider setLifeCycleApi(IMCdpLifeCycleApi api) {
        lifeCycleApi = api;
        return this;
    }

    @Override
    public IMCdpApiProvider setExportApi(IMCdpExportApi api) {
        exportApi = api;
        return this;
    }

    @Override
    public IMCdpApiProvider setMdapApi(IMCdpMdapApi api) {
        // Replaces the trace-log default; passing null makes getMdapApi return null.
        mdapApi = api;
        return this;
    }

    @Override
    public IMCdpMdapApi getMdapApi() {
        return mdapApi;
    }

    @Override
    public IMcdpBizApi getMCdpBizApi() {
        return bizApi;
    }
}
