package com.mpaas.cdp.biz.logic.pool;

import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.biz.AdBiz;
import com.mpaas.cdp.biz.dao.impl.AdDaoImpl;
import com.mpaas.cdp.biz.db.AdDBHandlerUtil;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;
import com.mpaas.cdp.biz.impl.AdBizImpl;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceQueryReq;
import com.mpaas.cdp.structure.SpaceQueryResp;
import com.mpaas.cdp.util.AdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad spaces as the client has them: fetched from the ad server and cached in the database. A
 * cached space is served until it is older than CACHE_EXPIRE_TIME, then fetched again; each fetch
 * replaces what the cache held for the spaces asked for. Calls block: run them off the main thread.
 */
public enum DataPoolManager {
    API;

    public static final long CACHE_EXPIRE_TIME = 30 * 60 * 1000L;

    private AdBiz adBiz;

    private synchronized AdBiz getAdBiz() {
        if (adBiz == null) {
            adBiz = new AdBizImpl();
        }
        return adBiz;
    }

    /**
     * Fetches the given spaces (all spaces when null) and replaces the cache with them: cached spaces
     * that the answer no longer holds are dropped. The callback, if any, hears the start and the end.
     */
    public boolean initialSpaceInfo(List<String> spaceCodes, CdpAdvertisementService.IRefreshZoneCallBack callBack) {
        if (callBack != null) {
            callBack.onStart();
        }
        SpaceQueryReq req = new SpaceQueryReq();
        req.spaceCodeList = spaceCodes;
        SpaceQueryResp resp = query(req, true);
        boolean succeeded = resp != null && resp.success;
        if (succeeded) {
            cache(resp.spaceInfoList, spaceCodes);
            AdExecutorService.setIsInitCompleted(spaceCodes == null || AdExecutorService.isInitCompleted());
        }
        if (callBack != null) {
            callBack.onEnd();
        }
        return succeeded;
    }

    /**
     * The space of this code: from the cache while it is fresh, else from the ad server (and cached);
     * all spaces are fetched first until that has once succeeded.
     * Null when neither has it; a failed fetch falls back to an expired cached copy.
     */
    public SpaceInfo getSpaceInfo(String spaceCode) {
        if (!AdExecutorService.isInitCompleted()) {
            initialSpaceInfo(null, null);
        }
        SpaceInfo cached = getCachedSpaceInfo(spaceCode);
        if (cached != null && System.currentTimeMillis() - cached.reqRpcTime < CACHE_EXPIRE_TIME) {
            return cached;
        }
        SpaceQueryReq req = new SpaceQueryReq();
        req.spaceCodeList = Collections.singletonList(spaceCode);
        SpaceQueryResp resp = query(req, false);
        if (resp == null || !resp.success) {
            return cached;
        }
        cache(resp.spaceInfoList, req.spaceCodeList);
        return getCachedSpaceInfo(spaceCode);
    }

    public SpaceInfo getCachedSpaceInfo(String spaceCode) {
        for (SpaceInfoTable table : AdDaoImpl.getInstance().getSpaceInfoList()) {
            if (table.spaceCode.equals(spaceCode)) {
                return AdMisc.convert(table);
            }
        }
        return null;
    }

    public List<SpaceInfo> getCachedSpaceInfoList() {
        List<SpaceInfo> spaceInfos = new ArrayList<>();
        for (SpaceInfoTable table : AdDaoImpl.getInstance().getSpaceInfoList()) {
            spaceInfos.add(AdMisc.convert(table));
        }
        return spaceInfos;
    }

    private SpaceQueryResp query(SpaceQueryReq req, boolean initial) {
        try {
            return initial ? getAdBiz().initialSpaceInfo(req) : getAdBiz().queryBySpaceCode(req);
        } catch (Exception e) {
            AdLog.e("space query failed", e);
            return null;
        }
    }

    private void cache(List<SpaceInfo> spaceInfos, List<String> askedCodes) {
        long now = System.currentTimeMillis();
        List<String> answered = new ArrayList<>();
        for (SpaceInfo spaceInfo : spaceInfos) {
            spaceInfo.reqRpcTime = now;
            answered.add(spaceInfo.spaceCode);
        }
        AdDBHandlerUtil.insertSpaceInfoList(spaceInfos);
        try {
            for (SpaceInfoTable table : AdDaoImpl.getInstance().getSpaceInfoList()) {
                if ((askedCodes == null || askedCodes.contains(table.spaceCode)) && !answered.contains(table.spaceCode)) {
                    AdDaoImpl.getInstance().deleteSpaceInfo(table.spaceCode);
                }
            }
        } catch (Exception e) {
            AdLog.w(e);
        }
    }
}
