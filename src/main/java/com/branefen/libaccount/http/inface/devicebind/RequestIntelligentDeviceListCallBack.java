/*
 * Callback pair: success receives the device list, and failure receives an integer status code and
 * a message string.
 */
package com.branefen.libaccount.http.inface.devicebind;

import com.branefen.libaccount.http.entity.devices.UserDeviceStatusTypeItem;

import java.util.ArrayList;

/**
 * Role:设备列表
 */
public interface RequestIntelligentDeviceListCallBack {

    /**
     * The parameter is typed as a concrete ArrayList rather than List, so callers must pass an
     * ArrayList.
     */
    void onRequestIntelligentDeviceListSuccess(ArrayList<UserDeviceStatusTypeItem> entity);

    void onRequestIntelligentDeviceListFailure(int statusCode, String msg);
}
