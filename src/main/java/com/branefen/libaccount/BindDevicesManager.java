/*
 * Keeps one process-wide cache of the devices bound to the logged-in account and answers queries
 * about it. The request methods fetch bind info with the session id from LoginManager. On success,
 * analysisDeviceList rebuilds mBindDeviceList and the DVR and aibox shortcut fields, fires package
 * and cloud requests for each device, re-checks the single-device flag and notifies the
 * device-list observers. switchDeviceType then picks mCurDevice, which the getters read, and
 * stores its user id in MMKV under "pref_userid". Several queries start a background refresh when
 * the cache is empty, and loginOut clears the device state.
 */
package com.branefen.libaccount;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.branefen.libaccount.http.entity.devices.AccountDevicesBindInfoEntity;
import com.branefen.libaccount.http.entity.devices.CarBindDeviceEntity;
import com.branefen.libaccount.http.entity.devices.DeviceBindCheckEntity;
import com.branefen.libaccount.http.entity.devices.DeviceUnBindEntity;
import com.branefen.libaccount.http.entity.remote.FlowCardInfoEntityitem;
import com.branefen.libaccount.http.inface.account.RequestFlowCardInfoCallBack;
import com.branefen.libaccount.http.inface.devicebind.BindCheckDeviceCallBack;
import com.branefen.libaccount.http.inface.devicebind.CarBindDeviceCallBack;
import com.branefen.libaccount.http.inface.devicebind.DeviceBindInfoCallBack;
import com.branefen.libaccount.http.inface.devicebind.DeviceUnbindCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.libaccount.login.PackageFlowsManager;
import com.rxjava.rxlife.RxLife;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import rxhttp.RxHttp;

/**
 * 设备绑定管理类
 */

public class BindDevicesManager {
    private String TAG = BindDevicesManager.class.getSimpleName();

    /**
     * 网络请求日志TAG
     */
    private final String HTTP_TAG = "RxHttp_BindDevice";

    /**
     * 当前已绑定设备列表
     */
    private ArrayList<AccountDeviceBindInfoItem> mBindDeviceList = new ArrayList<AccountDeviceBindInfoItem>();
    /**
     * 当前摄像头方向, 默认为前置摄像头(1)； 针对r9/xj dvr双摄像头；
     */
    private String mR9DvrCameraDir = "1";
    /**
     * 蓝牙车钥匙图片url
     */
    private String iconBtCarKeyUrl = "";
    /**
     * 已绑定的aibox设备
     */
    private AccountDeviceBindInfoItem mAccountBindAibox;
    /**
     * Set to the last bound item with type id "6", whatever its device id; analysisDeviceList and
     * loginOut reset it to null.
     */
    private AccountDeviceBindInfoItem mAccountBindDvr;
    /**
     * Set only for a type "6" item whose device id is one of the six DVR ids checked in
     * analysisDeviceList, HC included. switchDeviceType("6") and isDvrBind read this field, not
     * mAccountBindDvr.
     */
    private AccountDeviceBindInfoItem mAccountBindDvrLive;

    /**
     * 当前设备
     */
    private AccountDeviceBindInfoItem mCurDevice;

    /**
     * 是否只绑定了一个设备, 且其流量卡实名状态不为-1
     * 在查询过流量卡信息后更新
     */
    private boolean mIsOnlyBindPfdDevice = false;

    /**
     * The holder class is initialized only when getInstance first reads INSTANCE, so the JVM
     * creates the singleton lazily and exactly once.
     */
    private static class Holder {
        static final BindDevicesManager INSTANCE = new BindDevicesManager();
    }

    /**
     * 单例
     */
    private BindDevicesManager() {
    }

    public static BindDevicesManager  getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Compares type ids case-insensitively against the cache. It returns false on an empty cache
     * and, unlike isDvrCanLivePlay, does not start a refresh.
     */
    public boolean isDeviceBind(String type_id) {
        if (mBindDeviceList.size() > 0) {
            for (AccountDeviceBindInfoItem item : mBindDeviceList) {
                if (item.getTypeId().equalsIgnoreCase(type_id))
                    return true;
            }
        }
        return false;
    }

    /**
     * The other managers are refreshed first. Then only the first cached entry with this type id
     * is removed, and the shortcut fields for that type are cleared.
     */
    public void unbindDeviceSuccess(String type_id) {
        PriorityDeviceManager.getInstance().updateDeviceList();
        CarKeyListManager.getInstance().requestCarKeyListFromHttp();
        if (mBindDeviceList.size() > 0) {
            int size = mBindDeviceList.size();
            for (int i = 0; i < size; i++) {
                if (mBindDeviceList.get(i).getTypeId().equalsIgnoreCase(type_id)) {
                    mBindDeviceList.remove(i);
                    if ("6".equalsIgnoreCase(type_id)) {
                        //dvr处理
                        mAccountBindDvrLive = null;
                        mAccountBindDvr = null;
                    } else if ("12499".equalsIgnoreCase(type_id)) {
                        //aibox处理
                        mAccountBindAibox = null;
                    }
                    //触发UI更新
                    notifyDeviceListChanged();
                    // Returning right after the removal is required: size was captured before the
                    // loop, so going on would index past the shortened list.
                    return;
                }
            }
        }
    }

    /**
     * Returns the backing list itself, so callers see each rebuild by analysisDeviceList, and any
     * change they make alters the cache.
     */
    public List<AccountDeviceBindInfoItem> getBindDeviceList() {
        return mBindDeviceList;
    }

    /**
     * 判断是否绑定可直播类型的行车记录仪
     */
    public boolean isDvrCanLivePlay() {
        // Counts five DVR device ids as live-capable. analysisDeviceList also treats HC as live,
        // and isDvrCanLivePlay2 checks HC separately.
        if (mBindDeviceList.size() > 0) {
            for (AccountDeviceBindInfoItem item : mBindDeviceList) {
                if (item.getTypeId().equalsIgnoreCase("6")) {
                    //判断device_id是否是可直播的dvr类型
                    if (HttpConst.DEVICE_ID_DVR_PFD.equals(item.getDeviceId())
                            || HttpConst.DEVICE_ID_DVR_PFD_R9.equals(item.getDeviceId())
                            || HttpConst.DEVICE_ID_DVR_PFD_R8.equals(item.getDeviceId())
                            || HttpConst.DEVICE_ID_DVR_XJ.equals(item.getDeviceId())
                            || HttpConst.DEVICE_ID_DVR_XJ_LED.equals(item.getDeviceId())
                    ) {
                        return true;
                    }
                }
            }
        } else {
            //如果mBindDeviceList没数据，尝试从服务端获取数据
            requestUserDeviceBindInfoBackgroud(null);
        }
        return false;
    }

    /**
     * 判断是否绑定HC类型的行车记录仪
     * return: true表示绑定HC行车记录仪
     * false表示没绑定HC行车记录仪
     */
    public boolean isDvrCanLivePlay2() {
        // Same empty-cache behaviour as isDvrCanLivePlay, but true only for a type "6" item with
        // the HC device id.
        if (mBindDeviceList.size() > 0) {
            for (AccountDeviceBindInfoItem item : mBindDeviceList) {
                if (item.getTypeId().equalsIgnoreCase("6")) {
                    //判断device_id是否是DEVICE_ID_DVR_HC
                    if (HttpConst.DEVICE_ID_DVR_HC.equals(item.getDeviceId())) {
                        return true;
                    }
                }
            }
        } else {
            requestUserDeviceBindInfoBackgroud(null);
        }
        return false;
    }

    /**
     * 判断是否绑定盒子
     * true:绑定盒子
     * false:没有绑定盒子
     */
    public boolean isAiboxPfd() {
        // True only for a type "12499" item with the aibox device id. An empty cache gives false
        // now and starts a background refresh.
        if (mBindDeviceList.size() > 0) {
            for (AccountDeviceBindInfoItem item : mBindDeviceList) {
                if (item.getTypeId().equalsIgnoreCase("12499")) {
                    //判断device_id是否是DEVICE_ID_AIBOX
                    if (HttpConst.DEVICE_ID_AIBOX.equals(item.getDeviceId())
                    ) {
                        return true;
                    }
                }
            }
        } else {
            requestUserDeviceBindInfoBackgroud(null);
        }
        return false;
    }

    /**
     * Clears the list and all device references. Observers, the camera direction, the car-key icon
     * URL and the single-device flag keep their values.
     */
    public void loginOut() {
        mBindDeviceList.clear();
        mCurDevice = null;
        mAccountBindAibox = null;
        mAccountBindDvr = null;
        mAccountBindDvrLive = null;
    }

    /**
     * 当前设备是否支持切换前后镜头功能
     */
    public boolean isCurDeviceCanSwitchCamera() {
        // getCurDeviceId yields 0 when there is no current device. Each constant is compared
        // numerically against that int, so the result is true only for the R9 and XJ LED ids.
        return HttpConst.DEVICE_ID_DVR_PFD_R9 == getCurDeviceId() || HttpConst.DEVICE_ID_DVR_XJ_LED == getCurDeviceId();
    }

    /**
     * 当前镜头类型是否是前置
     */
    public boolean isCurCameraDirFront() {
        return "1".equalsIgnoreCase(mR9DvrCameraDir);
    }

    /**
     * "2" only when the current device has type id "12499". With no current device or any other
     * type the answer is "1".
     */
    public String getCameraFront() {
        if (null != mCurDevice) {
            if ("12499".equalsIgnoreCase(mCurDevice.getTypeId())) {
                return "2";//盒子摄像头
            }
        }
        return "1";
    }

    public int getCount() {
        return mBindDeviceList != null ? mBindDeviceList.size() : 0;
    }

    /**
     * 获取蓝牙车钥匙icon url
     */
    public String getCarKeyIconUrl() {
        return iconBtCarKeyUrl;
    }

    /**
     * 监听管理类,用于各界面主动监听设备是否绑定
     */
    public interface IUpdateDeviceBindObserver {
        /**
         * 监听设备绑定回调
         */
        void onBindedSuccess();

        /**
         * 监听设备解绑回调
         */
        void onUnBindedSuccess();
    }

    /**
     * Observers of bind and unbind events. Registering the same observer twice makes it be called
     * twice. unregisterListener removes one occurrence.
     */
    private ArrayList<IUpdateDeviceBindObserver> updateDeviceBindObserverList = new ArrayList<IUpdateDeviceBindObserver>();

    public void registerListener(IUpdateDeviceBindObserver observer) {
        if (null != updateDeviceBindObserverList) {
            updateDeviceBindObserverList.add(observer);
        }
    }

    public void unregisterListener(IUpdateDeviceBindObserver observer) {
        if (null != updateDeviceBindObserverList) {
            updateDeviceBindObserverList.remove(observer);
        }
    }

    /**
     * Calls observers synchronously on the caller's thread. For the HTTP callbacks that is the
     * main thread.
     */
    private void notifyBindedSuccess() {
        for (int i = 0; i < updateDeviceBindObserverList.size(); i++) {
            updateDeviceBindObserverList.get(i).onBindedSuccess();
        }
    }

    private void notifyUnBindedSuccess() {
        for (int i = 0; i < updateDeviceBindObserverList.size(); i++) {
            updateDeviceBindObserverList.get(i).onUnBindedSuccess();
        }
    }

    /**
     * 绑定设备列表改变的监听管理类
     * 用于维护mBindDeviceList列表
     */
    public interface IDeviceListUpdateObserver {
        /**
         * 当设备列表绑定改变，回调
         */
        void onDeviceListChanged();
    }

    /**
     * Observers told whenever analysisDeviceList or unbindDeviceSuccess changes the cached list.
     */
    private ArrayList<IDeviceListUpdateObserver> deviceListUpdateObservers = new ArrayList<IDeviceListUpdateObserver>();

    public void registerDeviceListListener(IDeviceListUpdateObserver observer) {
        if (null != deviceListUpdateObservers) {
            deviceListUpdateObservers.add(observer);
        }
    }

    /**
     * Overloads unregisterListener by parameter type. An argument whose static type implements
     * both observer interfaces needs a cast to choose one.
     */
    public void unregisterListener(IDeviceListUpdateObserver observer) {
        if (null != deviceListUpdateObservers) {
            deviceListUpdateObservers.remove(observer);
        }
    }

    private void notifyDeviceListChanged() {
        for (int i = 0; i < deviceListUpdateObservers.size(); i++) {
            deviceListUpdateObservers.get(i).onDeviceListChanged();
        }

    }


    /**
     * 当前绑定 userid
     */
    public synchronized String getDeviceUserId() {
        String userid = "";
        try {
            if (mCurDevice != null) {
                if (mCurDevice.getUserId() != null) {
                    userid = String.valueOf(mCurDevice.getUserId()) ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return TextUtils.isEmpty(userid) ? MmkvStore.getString("pref_userid", "") : userid;
    }

    public String getGroupId() {
        if (mCurDevice != null)
            return String.valueOf(mCurDevice.getGroupId());
        return "";
    }

    public String getDeviceImei() {
        if (mCurDevice != null)
            return mCurDevice.getImei();
        return "";
    }

    /**
     * Searches the whole cache, whatever the current device, and returns the first match's IMEI.
     * It returns null, not "", when nothing matches; device_type must be non-null because it is
     * the receiver of equalsIgnoreCase.
     */
    public String getDeviceImei(String device_type) {
        for (AccountDeviceBindInfoItem item : mBindDeviceList) {
            if (device_type.equalsIgnoreCase(item.getTypeId())) {
                return item.getImei();
            }
        }
        return null;
    }

    public String getDeviceName() {
        if (mCurDevice != null)
            return mCurDevice.getType();
        return "";
    }

    public String getDeviceTypeId() {
        if (mCurDevice != null)
            return mCurDevice.getTypeId();
        return "";
    }

    /**
     * Maps the current device id to a short label. XJ and XJ LED both give "XJ", while HC, unknown
     * ids and no current device give "".
     */
    public String getCurrentDeviceTypeId() {
        String type = "";
        int id = getCurDeviceId();
        if (id == HttpConst.DEVICE_ID_DVR_PFD_R9) {
            type = "R9";
        } else if (id == HttpConst.DEVICE_ID_DVR_PFD) {
            type = "PFD";
        } else if (id == HttpConst.DEVICE_ID_DVR_PFD_R8) {
            type = "R8";
        } else if (id == HttpConst.DEVICE_ID_DVR_XJ || id == HttpConst.DEVICE_ID_DVR_XJ_LED) {
            type = "XJ";
        } else if (id == HttpConst.DEVICE_ID_AIBOX) {
            type = "AIBOX";
        }
        return type;
    }

    /**
     * Aibox always reports "2". Only R9 and XJ LED DVRs report the toggled direction; for example,
     * after one switchDvrCameraR9 call this returns "2". Every other case returns "1".
     */
    public String getCameraNumber() {
        if (mCurDevice != null) {
            if ("12499".equalsIgnoreCase(mCurDevice.getTypeId())) {
                return "2";//盒子摄像头
            } else if ("6".equalsIgnoreCase(mCurDevice.getTypeId())) {
                if (HttpConst.DEVICE_ID_DVR_PFD_R9.equals(getCurDeviceId()) || HttpConst.DEVICE_ID_DVR_XJ_LED.equals(getCurDeviceId())) {
                    // r9/xj有2个摄像头
                    return mR9DvrCameraDir;
                } else {
                    //dvr，只有1个摄像头
                    return "1";
                }
            }
        }
        //服务端设备 ，默认只有1个摄像头
        return "1";
    }

    /**
     * 仅针对pfd-r9和xj dvr双摄像头;
     */
    public void switchDvrCameraR9() {
        // Any value other than "1" flips back to "1", so the field only ever holds "1" or "2"
        // after a toggle.
        if ("1".equalsIgnoreCase(mR9DvrCameraDir)) {
            mR9DvrCameraDir = "2";
        } else {
            mR9DvrCameraDir = "1";
        }
    }

    public void setDvrCameraDefault() {
        mR9DvrCameraDir = "1";
    }

    /**
     * Unboxes the current device id; 0 means there is no current device.
     */
    public int getCurDeviceId() {
        if (mCurDevice != null) {
            return mCurDevice.getDeviceId().intValue();
        }
        return 0;
    }

    public String getCurDeviceIccid() {
        if (mCurDevice != null) {
            return mCurDevice.getIccid();
        }
        return "";
    }


    /**
     * 获取 当前正在输出视频的设备
     * return null 无输出设备
     */
    public AccountDeviceBindInfoItem getCurrentDevice() {
        // Null until switchDeviceType or switchDeviceByType picks a device. It is reset to null by
        // every analysisDeviceList run and by loginOut.
        return mCurDevice;
    }

    /**
     * 解析列表数据
     * 筛选显示绑定的设备
     */
    private void analysisDeviceList(List<AccountDeviceBindInfoItem> data_list) {
        // Everything is reset first so nothing from an earlier response survives. As a result,
        // callers must select a current device again after each refresh.
        mBindDeviceList.clear();
        mCurDevice = null;
        mAccountBindAibox = null;
        mAccountBindDvr = null;
        mAccountBindDvrLive = null;

        // Only items with bind status 1 are kept. For repeated types the later item overwrites the
        // shortcut field, so the last match wins.
        for (AccountDeviceBindInfoItem item : data_list) {
            //遍历服务返回设备列表
            if (1 == item.getBindStatus()) {
                //筛选绑定的账户设备
                mBindDeviceList.add(item);
                String type_id = item.getTypeId();
                if ("6".equals(type_id)) {
                    //dvr
                    LogUtils.d(TAG, "has device dvr");
                    mAccountBindDvr = item;
                    if (HttpConst.DEVICE_ID_DVR_PFD.equals(item.getDeviceId())
                            || HttpConst.DEVICE_ID_DVR_PFD_R9.equals(item.getDeviceId())
                            || HttpConst.DEVICE_ID_DVR_PFD_R8.equals(item.getDeviceId())
                            || HttpConst.DEVICE_ID_DVR_XJ.equals(item.getDeviceId())
                            || HttpConst.DEVICE_ID_DVR_XJ_LED.equals(item.getDeviceId())
                            || HttpConst.DEVICE_ID_DVR_HC.equals(item.getDeviceId())) {
                        LogUtils.d(TAG, "has device pfd dvr");
                        mAccountBindDvrLive = item;
                        // Package requests run only for live DVRs and aiboxes. An HC DVR reaches
                        // the final else branch of loadDeviceServerInfo.
                        loadDeviceServerInfo(item);
                    }
                } else if ("12499".equals(type_id)) {
                    if (HttpConst.DEVICE_ID_AIBOX.equals(item.getDeviceId())
                    ) {
                        //aibox
                        LogUtils.d(TAG, "has device aibox");
                        mAccountBindAibox = item;
                        loadDeviceServerInfo(item);
                    }
                } else if ("12503".equalsIgnoreCase(type_id)) {
                    if (HttpConst.DEVICE_ID_BT_CAR_KEY.equals(item.getDeviceId())) {
                        //蓝牙车钥匙
                        String iconUrl = item.getIconUrl();
                        // An empty URL leaves the previous car-key icon in place, so the icon
                        // survives refreshes that omit it.
                        if (!TextUtils.isEmpty(iconUrl)) {
                            iconBtCarKeyUrl = iconUrl;
                        }
                    }
                }

                // Runs for every bound item, whatever its type, as long as its IMEI is non-empty.
                loadDeviceCloudSdcardInfo(item);
            }

        }
        // Runs after the list is complete because the single-device check reads its final size.
        // Observers are notified only after the flag has been reset.
        checkIsOnlyBindPfdDevice();
        // 触发UI刷新
        notifyDeviceListChanged();
    }

    /**
     * 加载设备服务端库数据
     */
    private void loadDeviceServerInfo(AccountDeviceBindInfoItem item) {
        // Every branch makes the same requestFlowPackages call with the user id and device id, and
        // only when the item is bound and has a user id. A null item does nothing.
        if (item == null) return;
        LogUtils.d(TAG, "loadDeviceServerInfo,DeviceId=" + item.getDeviceId());

        if (HttpConst.DEVICE_ID_DVR_PFD.equals(item.getDeviceId())
                || HttpConst.DEVICE_ID_DVR_PFD_R9.equals(item.getDeviceId())
                || HttpConst.DEVICE_ID_DVR_PFD_R8.equals(item.getDeviceId())
                || HttpConst.DEVICE_ID_DVR_XJ.equals(item.getDeviceId())
                || HttpConst.DEVICE_ID_DVR_XJ_LED.equals(item.getDeviceId())) {
            if (item.getBindStatus() == 1) {
                if (item.getUserId() != null) {
                    //Pfd请求服务套餐
                    PackageFlowsManager.getInstance().requestFlowPackages(String.valueOf(item.getUserId()), item.getDeviceId());
                }
            }
        } else if (HttpConst.DEVICE_ID_AIBOX.equals(item.getDeviceId())) {
            //aibox请求服务套餐
            if (item.getBindStatus() == 1) {
                if (item.getUserId() != null)
                    PackageFlowsManager.getInstance().requestFlowPackages(String.valueOf(item.getUserId()), item.getDeviceId());
            }
        } else {
            //请求服务套餐
            if (item.getBindStatus() == 1) {
                if (item.getUserId() != null) {
                    PackageFlowsManager.getInstance().requestFlowPackages(String.valueOf(item.getUserId()), item.getDeviceId());
                }
            }
        }
    }

    /**
     * 设备列表加载完成后，尝试加载云设备
     */
    private void loadDeviceCloudSdcardInfo(AccountDeviceBindInfoItem item) {
        // The IMEI is checked twice with the same test, so the cloud request runs only for a
        // non-empty IMEI.
        if (item != null && !TextUtils.isEmpty(item.getImei())) {
            String imei = item.getImei();
            LogUtils.d(TAG, "loadDeviceCloudSdcardInfo,IMEI=" + imei);
            if (!TextUtils.isEmpty(imei)) {
                //请求云服务
                PackageFlowsManager.getInstance().requestCloudSdcard(imei);
            }
        }
    }

    /**
     * Does nothing when no device is current.
     */
    public void loadCurDeviceServerInfo() {
        loadDeviceServerInfo(mCurDevice);
    }

    /**
     * 切换当前绑定设备类型
     */
    private void switchDeviceType(AccountDeviceBindInfoItem item) {
        // A null item clears the stored user id but leaves mCurDevice unchanged.
        if (item == null) {
            MmkvStore.putString("pref_userid", "");
            return;
        }

        mCurDevice = item;
        // Bind observers are notified on every successful switch, not only on new binds. Any
        // unbound item or missing user id stores "" instead.
        if (mCurDevice.getBindStatus() == 1) {
            if (mCurDevice.getUserId() != null) {
                MmkvStore.putString("pref_userid", String.valueOf(mCurDevice.getUserId()));
                //更新ui
                notifyBindedSuccess();
            } else {
                MmkvStore.putString("pref_userid", "");
            }
        } else {
            MmkvStore.putString("pref_userid", "");
        }
    }

    /**
     * type_id must be non-null, because a switch on a null String throws NullPointerException. For
     * "12499" and "6", a null shortcut field means nothing changes.
     */
    public void switchDeviceType(String type_id) {
        LogUtils.d(TAG, "switchDeviceType,typeId =" + type_id);
        switch (type_id) {
            case "12499":
                if (mAccountBindAibox != null) {
                    switchDeviceType(mAccountBindAibox);
                }
                break;
            case "6":
                if (mAccountBindDvrLive != null) {
                    switchDeviceType(mAccountBindDvrLive);
                }
                break;
            default:
                // Other types take the path that sets mCurDevice without writing MMKV or notifying
                // observers.
                switchDeviceByType(type_id);
                break;
        }

    }

    /**
     * 通过设备类型直接切换到某设备
     */
    private void switchDeviceByType(String type_id) {
        LogUtils.d(TAG, "switchDeviceByType,typeId=" + type_id);
        if (TextUtils.isEmpty(type_id)) return;
        if (mBindDeviceList.size() > 0) {
            // The loop does not break. With two bound items of type "2", the second one becomes
            // current.
            for (AccountDeviceBindInfoItem item : mBindDeviceList) {
                if (type_id.equalsIgnoreCase(item.getTypeId())) {
                    mCurDevice = item;
                    LogUtils.d(TAG, "switchDeviceByType,success .\ncurrent deviceimei=" + mCurDevice.getImei()
                            + ",name=" + mCurDevice.getType());
                }
            }
        }

    }

    /**
     * 更新解绑后状态
     */
    public void pfdDeviceUnbinded() {
        // Unbind observers fire at once, before the refresh returns, so at that moment they still
        // see the old cache.
        requestUserDeviceBindInfoBackgroud(null);
        notifyUnBindedSuccess();
    }

    /**
     * 绑定验证
     */
    public void bindCheckDevice(String imei, String device_type, BindCheckDeviceCallBack callBack) {
        // Codes 1 to 4 only show a toast and never reach the callback. The callback gets every
        // other code with the server message, and network errors arrive as -1001.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getBindCheckDeviceParams(imei, device_type))
                .asClass(DeviceBindCheckEntity.class)
                .subscribe(entity -> {
                    HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode());
                    int code = entity.getCode();
                    if (1 == code) {
                        ToastHelper.showShortText("验证失败");
                    } else if (2 == code) {
                        ToastHelper.showShortText("设备不可用");
                    } else if (3 == code) {
                        ToastHelper.showShortText("设备已经绑定其他账户");
                    } else if (4 == code) {
                        ToastHelper.showShortText("单机版记录仪不支持绑定，请连接记录仪wifi使用");
                    } else {
                        callBack.onBindCheckDeviceInfo(code, entity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "bindCheckDevice请求成功返回：" + entity.toString());

                }, throwable -> {
                    callBack.onBindCheckDeviceInfo(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "bindCheckDevice请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * 绑定激活设备(执行绑定动作,将登录用户和设备绑定起来)
     */
    public void bindActiveDevice(String imei, String carId, String userID, String iccid, CarBindDeviceCallBack callBack) {
        String url = HttpConst.SERVER_HTTP_ADDRESS;
        Map<String, String> map = RxHttpManager.getBindActiveDeviceParams(imei, carId, userID, iccid);
        // The built string is used only for the log. The request itself gets the same parameters
        // through addAll. Example: entries a=1 and b=2 are logged as the address plus "?a=1&b=2",
        // with values not encoded.
        StringBuilder sbu = new StringBuilder(url);
        boolean isFirst = true;
        for (Map.Entry<String, String> item : map.entrySet()) {

            sbu.append(isFirst ? "?" : "&");
            isFirst = false;

            sbu.append(item.getKey());
            sbu.append("=");
            sbu.append(item.getValue());
        }
        LogUtils.d(HTTP_TAG, "bindActiveDevice " + "完整请求地址：" + sbu.toString());
        // The cache is not updated and no observers are notified here, so after a successful bind
        // the caller must request bind info again.
        RxHttp.get(url)
                .addAll(map)
                .asClass(CarBindDeviceEntity.class)
                .subscribe(entity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode())) {
                        callBack.onCarBindDeviceSuccess(entity);
                    } else {
                        callBack.onCarBindDeviceFailure(entity.getCode(), entity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "bindActiveDevice请求成功返回：" + entity.toString());

                }, throwable -> {
                    callBack.onCarBindDeviceFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "bindActiveDevice请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * 解绑设备
     */
    public void unBindDevice(String userID, DeviceUnbindCallBack callBack, LifecycleOwner lifecycleOwner) {
        // RxLife ties delivery to lifecycleOwner and the main thread. On success the callback runs
        // before unbind observers are notified. The cached list is changed only through
        // unbindDeviceSuccess or a refresh.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getUnBindDeviceParams(userID))
                .asClass(DeviceUnBindEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(entity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode())) {
                        callBack.onDeviceUnbindSuccess(entity);
                        notifyUnBindedSuccess();
                    } else {
                        callBack.onDeviceUnbindFailure(entity.getCode(), entity.getMessage());
                    }
                    LogUtils.d(HTTP_TAG, "unBindDevice请求成功返回：" + entity.toString());

                }, throwable -> {
                    callBack.onDeviceUnbindFailure(-1001, "服务器异常");
                    LogUtils.d(HTTP_TAG, "unBindDevice请求失败throwable =" + throwable.toString());

                });

    }

    public void requestUserDeviceBindInfo(DeviceBindInfoCallBack callBack, LifecycleOwner lifecycleOwner) {
        String sessionId = LoginManager.getInstance().getSessionId();
        // Without a session the method returns without calling the callback at all.
        if (TextUtils.isEmpty(sessionId)) {
            LogUtils.d(TAG, "requestUserDeviceBindInfo sessionId=null");
            return;
        }

        PriorityDeviceManager.getInstance().updateDeviceList();

        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getUserDeviceBindInfoParams(sessionId))
                .asClass(AccountDevicesBindInfoEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(entity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode())) {
                        // The cache is rebuilt before the callback runs, so the callback already
                        // sees the new state. A failed response leaves the cache as it was.
                        analysisDeviceList(entity.getList());
                        if (callBack != null) {
                            callBack.onDeviceBindInfoSuccess(entity.getList());
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onDeviceBindInfoFailure(entity.getCode(), entity.getMessage());
                        }
                    }
                    LogUtils.d(HTTP_TAG, "requestUserDeviceBindInfo 请求成功返回：" + entity.toString());

                }, throwable -> {
                    if (callBack != null) {
                        callBack.onDeviceBindInfoFailure(-1001, "服务器异常");
                    }
                    LogUtils.d(HTTP_TAG, "requestUserDeviceBindInfo 请求失败throwable =" + throwable.toString());
                });
    }

    public void requestUserDeviceBindInfo(LifecycleOwner lifecycleOwner) {
        requestUserDeviceBindInfo(null, lifecycleOwner);
    }

    /**
     * Used by the cache queries with a null callback. Like the lifecycle variant, it returns
     * silently when there is no session.
     */
    public void requestUserDeviceBindInfoBackgroud(DeviceBindInfoCallBack callBack) {

        String sessionId = LoginManager.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            LogUtils.d(TAG, "requestUserDeviceBindInfo sessionId=null");
            return;
        }

        PriorityDeviceManager.getInstance().updateDeviceList();

        // Unlike the lifecycle variant, no lifecycle binding is applied, so the request is not
        // tied to any screen. analysisDeviceList and the callbacks run on the main thread.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getUserDeviceBindInfoParams(sessionId))
                .asClass(AccountDevicesBindInfoEntity.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(entity.getCode())) {
                        analysisDeviceList(entity.getList());
                        if (callBack != null) {
                            callBack.onDeviceBindInfoSuccess(entity.getList());
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onDeviceBindInfoFailure(entity.getCode(), entity.getMessage());
                        }
                    }
                    LogUtils.d(HTTP_TAG, "requestUserDeviceBindInfoBackgroud请求成功返回：" + entity.toString());

                }, throwable -> {
                    if (callBack != null) {
                        callBack.onDeviceBindInfoFailure(-1001, "服务器异常");
                    }
                    LogUtils.d(HTTP_TAG, "requestUserDeviceBindInfoBackgroud请求失败throwable =" + throwable.toString());
                });
    }

    public boolean isDvrBind(String imei) {
        // Checks only the live DVR shortcut, comparing IMEIs case-insensitively. A missing live
        // DVR or an empty IMEI gives false.
        if (mAccountBindDvrLive != null) {
            if (!TextUtils.isEmpty(mAccountBindDvrLive.getImei())) {
                LogUtils.d(TAG, "mAccountBindDvr IMEI= " + mAccountBindDvrLive.getImei());
                return mAccountBindDvrLive.getImei().equalsIgnoreCase(imei);
            }
        }
        return false;
    }

    public boolean isAiboxBind(String imei) {
        // Same rule as isDvrBind, applied to the aibox shortcut.
        if (mAccountBindAibox != null) {
            if (!TextUtils.isEmpty(mAccountBindAibox.getImei())) {
                LogUtils.d(TAG, "mAccountBindAibox IMEI= " + mAccountBindAibox.getImei());
                return mAccountBindAibox.getImei().equalsIgnoreCase(imei);
            }
        }
        return false;
    }

    public boolean isWifiDeviceBind(String imei) {
        return (isDvrBind(imei) || isAiboxBind(imei)) ? true : false;
    }

    public void unbindDeviceByDeviceType(String type_id, DeviceUnbindCallBack callBack, LifecycleOwner lifecycleOwner) {
        // An unbind request is sent for every matching item, so the callback can fire more than
        // once. A non-empty list with no match sends nothing and never calls the callback. An
        // empty list reports failure code 0.
        if (mBindDeviceList.size() > 0) {
            for (AccountDeviceBindInfoItem item : mBindDeviceList) {
                if (item.getTypeId().equalsIgnoreCase(type_id)) {
                    unBindDevice(item.getUserId().toString(), callBack, lifecycleOwner);
                }
            }
        } else {
            if (callBack != null) {
                callBack.onDeviceUnbindFailure(0, "获取设备信息失败");
            }
        }
    }

    /**
     * 判断是否有绑定过位置设备
     *
     * @return true:绑定过, false:没有绑定
     */
    public boolean hadBindLocationDevice() {
        boolean result = false;
        // Checks the same six type ids that switchServerDevice tries, and stops at the first
        // match.
        if (mBindDeviceList != null && mBindDeviceList.size() > 0) {
            for (AccountDeviceBindInfoItem item : mBindDeviceList) {
                String deviceType = item.getTypeId();
                if ("2".equalsIgnoreCase(deviceType) ||
                        "8".equalsIgnoreCase(deviceType) ||
                        "6".equalsIgnoreCase(deviceType) ||
                        "12134".equalsIgnoreCase(deviceType) ||
                        "1".equalsIgnoreCase(deviceType) ||
                        "12501".equalsIgnoreCase(deviceType)) {
                    LogUtils.d(TAG, "hadBindLocationDevice,return true,deviceType =" + deviceType);
                    result = true;
                    break;
                }
            }
        }
        if (!result) {
            LogUtils.d(TAG, "hadBindLocationDevice,return false");
        }
        return result;
    }

    public void setDeviceIMEI(String imei) {
    }

    public void switchServerDevice() {
        // Tries the types in this fixed order and switches to the first one bound. Type "6" goes
        // through mAccountBindDvrLive, so a cached type "6" device with a non-live id switches
        // nothing.
        if (isBindThisType("2")) {
            switchDeviceType("2");
        } else if (isBindThisType("8")) {
            switchDeviceType("8");
        } else if (isBindThisType("6")) {
            switchDeviceType("6");
        } else if (isBindThisType("12134")) {
            switchDeviceType("12134");
        } else if (isBindThisType("1")) {
            switchDeviceType("1");
        } else if (isBindThisType("12501")) {
            switchDeviceType("12501");
        }
    }

    private boolean isBindThisType(String excepted_type) {
        boolean result = false;
        if (mBindDeviceList != null && mBindDeviceList.size() > 0) {
            for (AccountDeviceBindInfoItem item : mBindDeviceList) {
                String deviceType = item.getTypeId();
                if (excepted_type.equalsIgnoreCase(deviceType)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 获取是否只绑定了一个设备, 且其流量卡实名状态不为-1
     */
    public boolean getIsOnlyBindPfdDevice() {
        // Reset to false on every refresh. It turns true only after the asynchronous flow-card
        // response arrives, so reading it straight after a refresh gives false.
        return mIsOnlyBindPfdDevice;
    }

    public void checkIsOnlyBindPfdDevice() {
        // Resetting first means any path that returns early, or a failed request, leaves false.
        mIsOnlyBindPfdDevice = false;
        if (mBindDeviceList != null && mBindDeviceList.size() > 0) {
            int size = mBindDeviceList.size();
            LogUtils.v(TAG, "checkIsOnlyBindPfdDevice mBindDeviceList size =" + size);
            // Only a single cached device with a non-empty ICCID is checked. With two devices no
            // request is made and the flag stays false.
            if (size == 1) {
                AccountDeviceBindInfoItem item = mBindDeviceList.get(0);
                if (item == null) return;
                String iccid = item.getIccid();
                LogUtils.v(TAG, "checkIsOnlyBindPfdDevice iccid=" + iccid);
                if (TextUtils.isEmpty(iccid)) return;
                RemoteApiManager.getInstance().getFlowCardInfo(iccid, new RequestFlowCardInfoCallBack() {
                    @Override
                    public void onRequestFlowCardInfoSuccess(FlowCardInfoEntityitem flowCardInfoEntityitem) {
                        if (flowCardInfoEntityitem != null) {
                            //实名状态只要与-1不相等即可
                            if (-1 != flowCardInfoEntityitem.getRealNameStatus()) {
                                mIsOnlyBindPfdDevice = true;
                                LogUtils.v(TAG, "checkIsOnlyBindPfdDevice result=true");
                            }
                        }
                    }

                    @Override
                    public void onRequestFlowCardInfoFailure(int errorCode, String msg) {
                        LogUtils.v(TAG, "onRequestFlowCardInfoFailure errorCode=" + errorCode);
                    }
                });
            }
        }
    }

}
