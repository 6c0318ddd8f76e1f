/*
 * Fetches a user's data-flow packages and a device's cloud SD card usage over HTTP, and stores the
 * results in MMKV under per-device-type or per-IMEI keys. A single shared instance holds the
 * observer list and seven flow slots; a successful package reply passes through getDetailFlowinfo
 * into those slots, the base and media getters read them, and getPackageFlowInfo turns bytes into
 * megabytes before saving. Requests carry a signed parameter map built from one timestamp.
 * Observers are told of changes only when a caller invokes updatePackageFlowInfo; none of the
 * request methods call it.
 */
package com.branefen.libaccount.login;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.acountdata.DeviceCloudSdcardDataEntity;
import com.branefen.libaccount.http.entity.acountdata.DeviceCloudSdcardEntity;
import com.branefen.libaccount.http.entity.acountdata.FlowDataItem;
import com.branefen.libaccount.http.entity.acountdata.FlowPackagesEntity;
import com.branefen.libaccount.http.inface.account.AccountFlowPackagesCallBack;
import com.branefen.libaccount.util.DES;
import com.rxjava.rxlife.RxLife;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rxhttp.RxHttp;

public class PackageFlowsManager {
    private String TAG = "PackageFlowsManager";
    /**
     * Plain list with no duplicate check: an observer registered twice is notified twice, and
     * remove drops only one copy.
     */
    private ArrayList<IUpdatePackageFlowObserver> updatePackageFlowObserverList = new ArrayList<IUpdatePackageFlowObserver>();
    /**
     * One slot per flow type 1 to 7, filled by getDetailFlowinfo from the latest successful reply;
     * in this class only slot 1 (base) and slot 2 (media) feed the totals.
     */
    private FlowDataItem mFlow1;
    private FlowDataItem mFlow2;
    private FlowDataItem mFlow3;
    private FlowDataItem mFlow4;
    private FlowDataItem mFlow5;
    private FlowDataItem mFlow6;
    private FlowDataItem mFlow7;

    private PackageFlowsManager() {}

    /**
     * The nested holder class is initialised by the JVM on the first getInstance call, so the
     * instance is created lazily and exactly once even with concurrent callers.
     */
    private static class Holder {
        private static final PackageFlowsManager INSTANCE = new PackageFlowsManager();
    }

    public static PackageFlowsManager getInstance() {
        return PackageFlowsManager.Holder.INSTANCE;
    }

    public void registerListener(IUpdatePackageFlowObserver observer) {
        if (updatePackageFlowObserverList != null) {
            updatePackageFlowObserverList.add(observer);
        }
    }

    public void unregisterListener(IUpdatePackageFlowObserver observer) {
        if (updatePackageFlowObserverList != null) {
            updatePackageFlowObserverList.remove(observer);
        }
    }

    public interface IUpdatePackageFlowObserver {
        void onUpdatePackageFlowInfo();
    }

    /**
     * Notifies every registered observer in registration order on the calling thread; callers
     * should invoke it after the stored values have been updated so observers read fresh data.
     */
    public void updatePackageFlowInfo() {
        for (int i = 0; i < updatePackageFlowObserverList.size(); i++) {
            updatePackageFlowObserverList.get(i).onUpdatePackageFlowInfo();
        }
    }

    /**
     * UI-facing variant: asOnMain delivers the result on the main thread and ties the subscription
     * to the owner's lifecycle, so nothing is delivered after the owner is destroyed. Nothing is
     * written to storage here; the entity goes straight to the listener, which may be null.
     */
    public void requestFlowPackages(String userId, AccountFlowPackagesCallBack listener, LifecycleOwner owner) {
        String url = HttpConst.FLOWPACKAGE_HTTP_ADDRESS + "/dd-box-user/user/getFlowPackages.action";
        RxHttp.get(url)
                .addAll(getFlowPackagesParams(userId))
                .asClass(FlowPackagesEntity.class)
                .as(RxLife.asOnMain(owner))
                .subscribe(flowPackagesEntity -> {
                    //成功回调
                    if ("0".equals(flowPackagesEntity.getErrorCode())) {
                        if (listener != null)
                            listener.onAccountFlowPackagesSuccess(flowPackagesEntity);
                    } else {
                        if (listener != null)
                            listener.onAccountFlowPackagesFailure(flowPackagesEntity.getErrorCode(), flowPackagesEntity.getMsg());
                    }
                    LogUtils.d("getFlowPackages 请求成功返回：", flowPackagesEntity + "");
                }, throwable -> {
                    // Network or parse errors have no server code, so they are reported with the
                    // fixed code "-1001".
                    if (listener != null)
                        listener.onAccountFlowPackagesFailure("-1001", "服务器异常");
                    LogUtils.d("getFlowPackages 请求失败throwable -1001", "");
                });
    }

    /**
     * Background variant with no lifecycle owner and no listener: a successful reply is parsed and
     * persisted for the given device type, and failures are only logged.
     */
    public void requestFlowPackages(String userId, int deviceTypeId) {
        LogUtils.d(TAG, "requestFlowPackages deviceTypeId=" + deviceTypeId + ",userId=" + userId);
        String url = HttpConst.FLOWPACKAGE_HTTP_ADDRESS + "/dd-box-user/user/getFlowPackages.action";
        RxHttp.get(url)
                .addAll(getFlowPackagesParams(userId))
                .asClass(FlowPackagesEntity.class)
                .subscribe(flowPackagesEntity -> {
                    //成功回调
                    if ("0".equals(flowPackagesEntity.getErrorCode())) {
                        // Runs on whichever thread RxHttp delivers on, which is why
                        // getPackageFlowInfo is synchronized around the shared flow slots.
                        getPackageFlowInfo(flowPackagesEntity, deviceTypeId);
                    }
                    LogUtils.d("requestFlowPackages 请求成功返回：", flowPackagesEntity + "");
                }, throwable -> {
                    LogUtils.d("requestFlowPackages 请求失败throwable -1001", "");
                });
    }

    private Map<String, String> getFlowPackagesParams(String userId) {
        // The timestamp is read once so the akey and lock values below are derived from the same
        // string; calling getTime twice could straddle a second boundary.
        String time = getTime();
        Map<String, String> map = new HashMap<>();
        String uid;
        // A null or empty userId falls back to the bound device's user id.
        if (TextUtils.isEmpty(userId)) {
            uid = BindDevicesManager.getInstance().getDeviceUserId();
        } else {
            uid = userId;
        }
        map.put("userId", uid);
        // Requires a logged-in user, since the token is read from the current login info without a
        // null check here.
        map.put("session", LoginManager.getInstance().getLoginUserInfo().getToken());
        map.put("akey", getAppKey(time));
        map.put("lock", getAppLock(time));
        map.put("channel", "5002");
        map.put("ver", "1.0.0");
        map.put("reservedVal", "");
        return map;
    }

    private String getAppKey(String time) {
        String hellHash = DES.getHashDigest(null, time);
        return hellHash;
    }

    private String getAppLock(String time) {
        return DES.encrypt(time);
    }

    protected String getTime() {
        Date time = new Date();
        // Formats the current local time as a digit-only string; its exact shape feeds both the
        // hash and the encrypted lock, so changing the pattern changes both signatures.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssss", Locale.CHINA);
        return sdf.format(time);
    }

    /**
     * Package name is saved only when non-empty, so an empty value keeps the previous one, while
     * proType and the flow figures are overwritten on every call. Example with proType 4: base
     * total 1073741824 and remain 524288000 bytes, media total 104857600 and remain 52428800 give
     * total 1024 + 100 = 1124 MB and remain 500 + 50 = 550 MB.
     */
    private synchronized void getPackageFlowInfo(FlowPackagesEntity flowPackagesEntity, int deviceTypeId) {
        String packageName = flowPackagesEntity.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            savePrefPkgName(deviceTypeId, packageName);
        }
        int proType = flowPackagesEntity.getProType();
        savePrefProType(deviceTypeId, proType);

        List<FlowDataItem> list = flowPackagesEntity.getResult();
        // Must run before the getters below, because they read the slots this call refills.
        getDetailFlowinfo(list);

        double total = 0;
        double remain = 0;
        // bytes to MB
        final double MB = 1024 * 1024.0;
        // proType 4 sums base and media; 2, 3, 5 and 6 use media only; any other value, including
        // 0 and 1, uses base only.
        if (proType == 4) {
            // base flow plus media flow
            double remainBase = (double) getBaseFlowRemain();
            remainBase = remainBase / MB;
            double totalBase = (double) getBaseFlowTotal();
            totalBase = totalBase / MB;

            double total3 = (double) getMediaFlowTotal();
            total3 = total3 / MB;
            double remain3 = (double) getMediaFlowRemain();
            remain3 = remain3 / MB;
            total = totalBase + total3;
            remain = remainBase + remain3;
        } else if (proType == 3) {
            total = (double) getMediaFlowTotal();
            total = total / MB;
            remain = (double) getMediaFlowRemain();
            remain = remain / MB;
        } else if (proType == 2) {
            total = (double) getMediaFlowTotal();
            total = total / MB;
            remain = (double) getMediaFlowRemain();
            remain = remain / MB;
        } else if (proType == 5) {
            total = (double) getMediaFlowTotal();
            total = total / MB;
            remain = (double) getMediaFlowRemain();
            remain = remain / MB;
        } else if (proType == 6) {
            total = (double) getMediaFlowTotal();
            total = total / MB;
            remain = (double) getMediaFlowRemain();
            remain = remain / MB;
        } else {
            // base flow only
            remain = (double) getBaseFlowRemain();
            remain = remain / MB;
            total = (double) getBaseFlowTotal();
            total = total / MB;
        }
        savePrefFlowInfo(deviceTypeId, total, remain);
    }

    /**
     * PFD, R8 and R9 share one key; any device type not matched falls into the generic key, so
     * unknown types overwrite each other's values.
     */
    private void savePrefPkgName(int deviceTypeId, String pkgName) {
        LogUtils.d(TAG, "savePrefPkgName deviceTypeId=" + deviceTypeId + ",pkgName=" + pkgName);
        if (HttpConst.DEVICE_ID_DVR_PFD.intValue() == deviceTypeId
                || HttpConst.DEVICE_ID_DVR_PFD_R9.intValue() == deviceTypeId
                || HttpConst.DEVICE_ID_DVR_PFD_R8.intValue() == deviceTypeId) {
            MmkvStore.putString("pref_package_name_pfd", pkgName);
        } else if (HttpConst.DEVICE_ID_DVR_XJ.intValue() == deviceTypeId) {
            MmkvStore.putString("pref_package_name_xj", pkgName);
        } else if (HttpConst.DEVICE_ID_DVR_XJ_LED.intValue() == deviceTypeId) {
            MmkvStore.putString("pref_package_name_xj_led", pkgName);
        } else if (HttpConst.DEVICE_ID_AIBOX.intValue() == deviceTypeId) {
            MmkvStore.putString("pref_package_name_aibox", pkgName);
        } else {
            MmkvStore.putString("pref_package_name", pkgName);
        }
    }

    private void savePrefProType(int deviceTypeId, int proType) {
        LogUtils.d(TAG, "savePrefProType deviceTypeId=" + deviceTypeId + ",proType=" + proType);
        if (HttpConst.DEVICE_ID_DVR_PFD.intValue() == deviceTypeId
                || HttpConst.DEVICE_ID_DVR_PFD_R8.intValue() == deviceTypeId
                || HttpConst.DEVICE_ID_DVR_PFD_R9.intValue() == deviceTypeId) {
            MmkvStore.putInt("pref_pro_card_type_pfd", proType);
        } else if (HttpConst.DEVICE_ID_AIBOX.intValue() == deviceTypeId) {
            MmkvStore.putInt("pref_pro_card_type_aibox", proType);
        } else if (HttpConst.DEVICE_ID_DVR_XJ.intValue() == deviceTypeId) {
            MmkvStore.putInt("pref_pro_card_type_xj", proType);
        } else if (HttpConst.DEVICE_ID_DVR_XJ_LED.intValue() == deviceTypeId) {
            MmkvStore.putInt("pref_pro_card_type_xj_led", proType);
        } else {
            MmkvStore.putInt("pref_pro_card_type", proType);
        }
    }

    /**
     * Values are stored as Double.toString text, for example 550.0 becomes "550.0", so readers
     * must parse them back into numbers.
     */
    private void savePrefFlowInfo(int deviceTypeId, double total, double remain) {
        LogUtils.d(TAG, "savePrefProType deviceTypeId=" + deviceTypeId + ",giftRemain=" + remain);
        if (HttpConst.DEVICE_ID_DVR_PFD.intValue() == deviceTypeId
                || HttpConst.DEVICE_ID_DVR_PFD_R8.intValue() == deviceTypeId
                || HttpConst.DEVICE_ID_DVR_PFD_R9.intValue() == deviceTypeId) {
            MmkvStore.putString("pref_flow_remain_pfd", Double.toString(remain));
            MmkvStore.putString("pref_flow_total_pfd", Double.toString(total));
        } else if (HttpConst.DEVICE_ID_AIBOX.intValue() == deviceTypeId) {
            MmkvStore.putString("pref_flow_remain_aibox", Double.toString(remain));
            MmkvStore.putString("pref_flow_total_aibox", Double.toString(total));
        } else if (HttpConst.DEVICE_ID_DVR_XJ.intValue() == deviceTypeId) {
            MmkvStore.putString("pref_flow_remain_xj", Double.toString(remain));
            MmkvStore.putString("pref_flow_total_xj", Double.toString(total));
        } else if (HttpConst.DEVICE_ID_DVR_XJ_LED.intValue() == deviceTypeId) {
            MmkvStore.putString("pref_flow_remain_xj_led", Double.toString(remain));
            MmkvStore.putString("pref_flow_total_xj_led", Double.toString(total));
        } else {
            MmkvStore.putString("pref_flow_remain", Double.toString(remain));
            MmkvStore.putString("pref_flow_total", Double.toString(total));
        }
    }

    /**
     * Slots are cleared first, so a flow type missing from this list leaves its slot null. If a
     * type repeats, the last item wins. The list must not be null.
     */
    private void getDetailFlowinfo(List<FlowDataItem> list) {
        mFlow1 = mFlow2 = mFlow3 = mFlow4 = mFlow5 = mFlow6 = mFlow7 = null;
        for (FlowDataItem flow : list) {
            if (flow.getFlowType() == 1) {
                mFlow1 = flow;
            }
            if (flow.getFlowType() == 2) {
                mFlow2 = flow;
            }
            if (flow.getFlowType() == 3) {
                mFlow3 = flow;
            }
            if (flow.getFlowType() == 4) {
                mFlow4 = flow;
            }
            if (flow.getFlowType() == 5) {
                mFlow5 = flow;
            }
            if (flow.getFlowType() == 6) {
                mFlow6 = flow;
            }
            if (flow.getFlowType() == 7) {
                mFlow7 = flow;
            }
        }
    }


    /**
     * A missing media slot or a non-positive remain yields 0, so negative server values never
     * reduce the totals.
     */
    private long getMediaFlowRemain() {
        long value = 0;
        if (mFlow2 != null) {
            if (mFlow2.getRemain() > 0) {
                value += mFlow2.getRemain();
            }
        }
        return value;
    }

    private long getMediaFlowTotal() {
        long value = 0;
        if (mFlow2 != null) {
            if (mFlow2.getTotal() > 0) {
                value += mFlow2.getTotal();
            }
        }
        return value;
    }

    /**
     * Same rule for the base slot: absent or non-positive totals count as 0.
     */
    private long getBaseFlowTotal() {
        long value = 0;
        if (mFlow1 != null) {
            if (mFlow1.getTotal() > 0) {
                value += mFlow1.getTotal();
            }
        }
        return value;
    }

    private long getBaseFlowRemain() {
        long value = 0;
        if (mFlow1 != null) {
            if (mFlow1.getRemain() > 0) {
                value += mFlow1.getRemain();
            }
        }
        return value;
    }

    /**
     * Fire-and-forget request; a code of 0 persists the data under keys built from its device
     * number, and any other code or error is only logged.
     */
    public void requestCloudSdcard(String imei) {
        LogUtils.d(TAG, "requestCloudSdcard imei=" + imei);
        RxHttp.get(HttpConst.SERVER_HTTP_CAR_LIFE_CLOUD_SDCARD)
                .addAll(RxHttpManager.getCloudSdcardParams(imei))
                .asClass(DeviceCloudSdcardDataEntity.class)
                .subscribe(result -> {
                    //成功回调
                    if (result.getCode() == 0) {
                        saveDeviceCloudSdcardInfo(result.getData());
                    }

                    LogUtils.d("requestCloudSdcard 请求成功返回：", result + "");
                }, throwable -> {
                    LogUtils.d("requestCloudSdcard 请求失败throwable=", throwable.toString());
                });
    }

    /**
     * A null data object is skipped, leaving earlier stored values in place; the keys come from
     * the reply's device number, not from the imei passed to the request.
     */
    private void saveDeviceCloudSdcardInfo(DeviceCloudSdcardEntity entity) {
        if (entity != null) {
            String imei = entity.getDeviceNo();
            String total = entity.getTotalSize();
            String use = entity.getUsedSize();
            LogUtils.d(TAG, "saveDeviceCloudSdcardInfo imei=" + imei + ",total" + total + ",use=" + use);
            MmkvStore.putString("pref_cs_use_" + imei, use);
            MmkvStore.putString("pref_cs_total_" + imei, total);
        }
    }

    /**
     * Returns "0" when nothing has been saved for this IMEI, so callers cannot tell "never
     * fetched" from zero usage.
     */
    public String getDeviceCloudSdcardUse(String imei) {
        String k = "pref_cs_use_" + imei;
        String v = MmkvStore.getString(k, "0");
        return v;
    }

    /**
     * Same default of "0" as the usage getter; both values are the server's strings exactly as
     * received.
     */
    public String getDeviceCloudSdcardTotal(String imei) {
        String k = "pref_cs_total_" + imei;
        return MmkvStore.getString(k, "0");
    }
}
