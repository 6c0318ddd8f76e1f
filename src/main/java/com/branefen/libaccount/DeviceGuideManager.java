/*
 * Provides a lazily created process-wide singleton holding a private device status list. The list
 * starts empty, and nothing in this class reads or writes it.
 */
package com.branefen.libaccount;

import com.branefen.libaccount.http.entity.devices.UserDeviceStatusTypeItem;

import java.util.ArrayList;
import java.util.List;

public class DeviceGuideManager {

    private final String TAG = DeviceGuideManager.class.getSimpleName();

    public static final DeviceGuideManager getInstance() {
        return DeviceGuideManager.Holder.INSTANCE;
    }


    private static class Holder {
        private static final DeviceGuideManager INSTANCE = new DeviceGuideManager();
    }

    private List<UserDeviceStatusTypeItem> guideList = new ArrayList<>();



}
