package com.mpaas.cdp.biz.misc;

import com.alibaba.fastjson.JSON;
import com.mpaas.cdp.ActionExecutor;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;

public class AdMisc {

    /**
     * The table row of a space; its ads are kept as a JSON array.
     */
    public static SpaceInfoTable convert(SpaceInfo spaceInfo) {
        SpaceInfoTable table = new SpaceInfoTable();
        table.spaceCode = spaceInfo.spaceCode;
        table.viewId = spaceInfo.viewId;
        table.location = spaceInfo.location;
        table.height = spaceInfo.height;
        table.rotationTime = spaceInfo.rotationTime;
        table.reqRpcTime = spaceInfo.reqRpcTime;
        table.spaceObjectList = JSON.toJSONString(spaceInfo.spaceObjectList);
        return table;
    }

    public static SpaceInfo convert(SpaceInfoTable table) {
        SpaceInfo spaceInfo = new SpaceInfo();
        spaceInfo.spaceCode = table.spaceCode;
        spaceInfo.viewId = table.viewId;
        spaceInfo.location = table.location;
        spaceInfo.height = table.height;
        spaceInfo.rotationTime = table.rotationTime;
        spaceInfo.reqRpcTime = table.reqRpcTime;
        spaceInfo.spaceObjectList = JSON.parseArray(table.spaceObjectList, SpaceObjectInfo.class);
        return spaceInfo;
    }

    /**
     * Hands a tapped ad's action to the app's action executor: executeAction runs it when
     * interceptAction does not take it. Without an executor nothing runs.
     */
    public static void executeAction(SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, String action) {
        ActionExecutor executor = MCdpApi.API.api().getCdpAdvertisementService().getActionExecutor();
        if (executor != null && !executor.interceptAction(spaceInfo, spaceObjectInfo, action)) {
            executor.executeAction(spaceInfo, spaceObjectInfo, action);
        }
    }
}
