/*
 * Fetches the device production list over HTTP and caches it in a singleton list, telling
 * registered listeners when the cache is refilled. requestAddDeviceList subscribes to an RxHttp
 * GET. On code 0 it passes the data to analysisDeviceList, which clears the cache and, only for
 * non-empty data, refills it and calls notifyUpdate on each registered IDeviceListUpdate. The
 * optional callback then receives success or failure, and requestUpdateList refreshes the cache
 * without one.
 */
package com.branefen.libaccount;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.devices.DeviceProductionDataEntity;
import com.branefen.libaccount.http.entity.devices.DeviceProductionEntity;
import com.branefen.libaccount.http.inface.devicebind.DeviceProductionCallBack;

import java.util.ArrayList;
import java.util.List;

import rxhttp.RxHttp;

public class AddDeviceListManager {

    private static final String TAG = AddDeviceListManager.class.getSimpleName();

    public static AddDeviceListManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * getDeviceGroupList returns this same list object, so callers see every later clear and
     * refill.
     */
    List<DeviceProductionDataEntity> deviceGroupList = new ArrayList<>();

    public List<DeviceProductionDataEntity> getDeviceGroupList() {
        return deviceGroupList;
    }

    private ArrayList<IDeviceListUpdate> listCallback = new ArrayList<>();

    public void requestUpdateList() {
        requestAddDeviceList(null);
    }

    public void requestAddDeviceList(DeviceProductionCallBack listCallBack) {
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getAddDeviceListParams())
                .asClass(DeviceProductionEntity.class)
                .subscribe(deviceListEntity -> {
                    // Code 0 is the only success case; any other code goes to the callback with
                    // the server message, and the cache is left as it was.
                    if (deviceListEntity.getCode() == 0) {
                        analysisDeviceList(deviceListEntity.getData());
                        if (listCallBack != null) {
                            listCallBack.onDeviceProductionSuccess(deviceListEntity.getData());
                        }
                    } else {
                        if (listCallBack != null) {
                            listCallBack.onDeviceProductionFailure(
                                    deviceListEntity.getCode(),
                                    deviceListEntity.getMessage());
                        }
                    }
                    LogUtils.d(TAG, "glsx.accounts.device.productiones 请求成功返回：" + deviceListEntity.toString());

                }, throwable -> {
                    // Transport or parse errors are reported as code -1001; without a callback
                    // nothing is reported or logged.
                    if (listCallBack != null) {
                        listCallBack.onDeviceProductionFailure(-1001, "服务器异常");
                        LogUtils.d(TAG, "glsx.accounts.device.productiones 请求失败" + "throwable =" + throwable.getMessage());
                    }
                });
    }

    private void analysisDeviceList(List<DeviceProductionDataEntity> recpData) {

        // The cache is cleared first, so a null or empty response leaves it empty, yet listeners
        // are not told because notifyUpdate runs only in the non-empty branch.
        deviceGroupList.clear();

        if (recpData != null && recpData.size() > 0) {

            deviceGroupList.addAll(recpData);
            notifyUpdate();

        }

    }

    private void notifyUpdate() {

        // A listener must not register or unregister from inside onDeviceListUpdate, since
        // changing the ArrayList during this for-each makes its iterator throw
        // ConcurrentModificationException.
        for (final AddDeviceListManager.IDeviceListUpdate callback : listCallback) {
            callback.onDeviceListUpdate();
        }

    }

    public void registerCallback(AddDeviceListManager.IDeviceListUpdate callback) {

        if (null != listCallback) {
            // Duplicates are not filtered, so a listener registered twice is called twice per
            // update.
            listCallback.add(callback);
        }

    }


    public void unregisterCallback(AddDeviceListManager.IDeviceListUpdate callback) {

        if (null != listCallback) {
            // ArrayList.remove drops only the first matching entry.
            listCallback.remove(callback);
        }

    }

    public interface IDeviceListUpdate {

        void onDeviceListUpdate();

    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily and only once.
     */
    private static class Holder {
        private static final AddDeviceListManager INSTANCE = new AddDeviceListManager();
    }
}
