/*
 * Tracks whether the four car and home ad spaces have ads and requests any space that has not yet
 * resolved. The update methods request only codes still at 0; requestCdpData marks the code 0 and
 * its callback later sets 1 when the space has objects, or 2 for an empty space or a failed fetch.
 * getStatus exposes the result.
 */
package com.branefen.aicar.c.cdp;

import com.blankj.utilcode.util.LogUtils;
import com.mpaas.cdp.structure.SpaceInfo;

import java.util.HashMap;
import java.util.Map;

public class CdpStatusManager {
    public static CdpStatusManager instance;
    private static final String TAG = CdpStatusManager.class.getSimpleName();

    // 0-未请求 1-广告可用 2-广告不可用
    private final Map<String, Integer> statusMap = new HashMap<>();

    /**
     * Seeds all four codes with 0 so the first refresh requests each one and getStatus has a value
     * to unbox.
     */
    private CdpStatusManager() {
        statusMap.clear();
        statusMap.put("intelligent_car_left", 0);
        statusMap.put("intelligent_car_right", 0);
        statusMap.put("intelligent_home_left", 0);
        statusMap.put("intelligent_home_right", 0);
    }

    public static CdpStatusManager getInstance() {
        if (null == instance) {
            synchronized (CdpStatusManager.class) {
                if (null == instance) {
                    instance = new CdpStatusManager();
                }
            }
        }
        return instance;
    }

    public void refreshAll() {
        updateCarCdp();
        updateHomeCdp();
    }

    public void updateCarCdp() {
        // 智能车辆
        int left = statusMap.get("intelligent_car_left");
        int right = statusMap.get("intelligent_car_right");
        LogUtils.d(new Object[]{TAG, "updateCarCdp,carL =" + left + ",carR =" + right});
        // 存在默认状态
        if (left == 0 || right == 0) {
            if (left == 0) {
                requestCdpData("intelligent_car_left");
            }
            if (right == 0) {
                requestCdpData("intelligent_car_right");
            }
        }
    }

    public void updateHomeCdp() {
        // 智能家居
        int left = statusMap.get("intelligent_home_left");
        int right = statusMap.get("intelligent_home_right");
        LogUtils.d(new Object[]{TAG, "updateHomeCdp,homeL =" + left + ",homeR =" + right});
        // 存在默认状态
        if (left == 0 || right == 0) {
            if (left == 0) {
                requestCdpData("intelligent_home_left");
            }
            if (right == 0) {
                requestCdpData("intelligent_home_right");
            }
        }
    }

    /**
     * Only the four seeded codes have entries; the stored Integer is unboxed into the int result.
     */
    public int getStatus(String code) {
        return statusMap.get(code);
    }

    private void requestCdpData(final String cdpCode) {
        LogUtils.d(new Object[]{TAG, "requestCdpData,cdpCode =" + cdpCode});
        // If AdManager has no service, onFail2 runs inside this call, so the code is already 2
        // when it returns.
        statusMap.put(cdpCode, 0);
        AdManager.getInstance().fetchSpaceInfo(cdpCode, new AdManager.AdLoadCallback() {
            @Override
            public void onSuccess2(String code, SpaceInfo spaceInfo) {
                // A space counts as available only with at least one object; a null or empty list
                // gets 2, the same as a failed fetch.
                if (null != spaceInfo.spaceObjectList && spaceInfo.spaceObjectList.size() > 0) {
                    LogUtils.d(new Object[]{TAG, "requestCdpData,onGetSpaceInfoSuccess,cdpCode =" + cdpCode});
                    statusMap.put(cdpCode, 1);
                } else {
                    LogUtils.d(new Object[]{TAG, "requestCdpData,onGetSpaceInfoFailed,cdpCode =" + cdpCode});
                    statusMap.put(cdpCode, 2);
                }
            }

            @Override
            public void onFail2() {
                LogUtils.d(new Object[]{TAG, "requestCdpData,onGetSpaceInfoFailed,cdpCode =" + cdpCode});
                statusMap.put(cdpCode, 2);
            }
        });
    }
}
