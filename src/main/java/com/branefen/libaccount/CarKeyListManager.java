/*
 * Keeps an in-memory list of Bluetooth car keys mirrored from the local key store in
 * CarKeyDbspManager, plus one current key selected by serial number. updateCarKeyListData first
 * reloads the cache from the store, then asks AccountManager for the server list, with this object
 * as the callback. On success the server entries are merged into the store, the cache is reloaded
 * and registered listeners are told. The merge also syncs the auto-sense state of the key bound to
 * this phone: it either reports the local state to the server or fetches the server's per-phone
 * state. Setters on the current key write it back to the store, and some of them reload the cache
 * afterwards.
 */
package com.branefen.libaccount;

import android.text.TextUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.entity.acountdata.CarKeyRecpDataEntity;
import com.branefen.libaccount.http.entity.acountdata.MobileCarKeyStateEntity;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.branefen.libaccount.http.entity.devices.AccountDevicePriorityItem;
import com.branefen.libaccount.http.inface.carkey.CarKeyInfoCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeySwitchAutoSenseCallback;
import com.branefen.libaccount.http.inface.carkey.RequestMobileCarKeyStateListCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the server key-list result through CarKeyInfoCallback, because
 * requestCarKeyListFromHttp passes this instance as the callback.
 */
public class CarKeyListManager implements CarKeyInfoCallback {
    private static final String TAG = CarKeyListManager.class.getSimpleName();

    /**
     * Listeners called by notifyUpdate; duplicates are kept, so a listener added twice is called
     * twice per update.
     */
    private ArrayList<ICarKeyListUpdate> listCallback = new ArrayList<>();

    /**
     * Cache of stored keys; loadCarKeyListFromDB replaces it wholesale and no method edits it item
     * by item.
     */
    private List<CarKeyRecpDataEntity> carKeyList = new ArrayList<>();

    /**
     * Key that the updateCurKey setters act on; null when switchKey finds no match and after
     * logout.
     */
    private CarKeyRecpDataEntity mCurKey = null;

    /**
     * Fired only from analysisDeviceList, that is after a non-empty server list has been merged
     * into the store.
     */
    public interface ICarKeyListUpdate {
        void onCarKeyListUpdate();
    }

    /**
     * Holder is initialised on the first call, so the shared instance is created lazily and
     * exactly once under the JVM's class-initialisation rules.
     */
    public static CarKeyListManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final CarKeyListManager INSTANCE = new CarKeyListManager();
    }

    /**
     * Public, so other instances with their own cache and current key can exist beside the shared
     * one. Field initialisers run before this body, so mCurMobileMac is already computed when it
     * is logged.
     */
    public CarKeyListManager() {
        LogUtils.d(TAG, "CarKeyListManager(),mCurMobileMac = " + mCurMobileMac);
    }

    /**
     * Iterates the live list, so a listener that registers or unregisters from inside
     * onCarKeyListUpdate makes the for-each throw ConcurrentModificationException.
     */
    private void notifyUpdate() {
        for (ICarKeyListUpdate item : listCallback) {
            item.onCarKeyListUpdate();
        }
    }

    public void registerCallback(ICarKeyListUpdate call) {
        if (listCallback != null) {
            listCallback.add(call);
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener registered twice needs
     * two calls.
     */
    public void unregisterCallback(ICarKeyListUpdate call) {
        if (listCallback != null) {
            listCallback.remove(call);
        }
    }

    /**
     * Builds a fresh list on each call, one item per cached key, with fixed function type 1,
     * status -1, device type "12503" and the Bluetooth car key label. Only the sn, the key name as
     * remark and the shared icon URL vary per item. An empty cache gives an empty list, never
     * null.
     */
    public List<AccountDevicePriorityItem> getCarKeyListForPriority() {
        List<AccountDevicePriorityItem> list = new ArrayList<>();
        if (null != carKeyList && carKeyList.size() > 0) {
            for (CarKeyRecpDataEntity item : carKeyList) {
                LogUtils.d(TAG, "getCarKeyListForPriority(),size=" + carKeyList.size());
                AccountDevicePriorityItem info = new AccountDevicePriorityItem();
                info.setFunctionType(1);
                info.setFunctionStatus(-1);
                info.setDeviceType("12503");
                info.setSn(item.getSn());
                info.setFunctionName("蓝牙车钥匙");
                info.setRemark(item.getKeyName());
                info.setIconUrl(BindDevicesManager.getInstance().getCarKeyIconUrl());
                list.add(info);
            }
        }
        LogUtils.d(TAG, "getCarKeyListForPriority(),return size=" + list.size());
        return list;
    }

    /**
     * Matches case-insensitively against the cached keys, so it must run after a cache load. An
     * empty sn or an empty cache clears the current key; if sns repeat, the first match wins.
     */
    public void switchKey(String sn) {
        LogUtils.d(TAG, "switchKey,sn = " + sn);
        if (TextUtils.isEmpty(sn) || carKeyList.size() <= 0) {
            mCurKey = null;
            return;
        }
        for (CarKeyRecpDataEntity item: carKeyList) {
            if (sn.equalsIgnoreCase(item.getSn())) {
                LogUtils.d(TAG, "switchKey,success ");
                mCurKey = item;
                return;
            }
        }
        mCurKey = null;
    }

    public CarKeyRecpDataEntity getCurKey() {
        return mCurKey;
    }

    /**
     * Does nothing without a current key; otherwise the change is stored but the cache is not
     * reloaded.
     */
    public void updateCurKeyCrep(String crepCode) {
        if (null != mCurKey) {
            mCurKey.setCrepCode(crepCode);
            updateCarKeyInfo2DB(mCurKey);
        }
    }

    public void updateCurKeyKeyName(String keyName) {
        if (null != mCurKey) {
            mCurKey.setKeyName(keyName);
            updateCarKeyInfo2DB(mCurKey);
            // Reload so that the cache read by getCarKeyListForCar and getCarKeyListForPriority
            // carries the new name.
            loadCarKeyListFromDB();
            // 告知绑定列表调用更新绑定列表接口
            BindDevicesManager.getInstance().requestUserDeviceBindInfoBackgroud(null);
        }
    }

    public void updateCurKeyLockShare(String shareStatus) {
        if (null != mCurKey) {
            mCurKey.setShareStatus(shareStatus);
            updateCarKeyInfo2DB(mCurKey);
            loadCarKeyListFromDB();
        }
    }

    /**
     * Stores the new state only; unlike switchCarKeyAutoSense, it posts nothing to the server.
     */
    public void updateCurKeyAutoSenseState(String autoSenseStatus) {
        if (null != mCurKey) {
            mCurKey.setAutoSenseStatus(autoSenseStatus);
            updateCarKeyInfo2DB(mCurKey);
        }
    }

    /**
     * Same mapping as getCarKeyListForPriority but into bind-info items, using the car key device
     * id from HttpConst.
     */
    public List<AccountDeviceBindInfoItem> getCarKeyListForCar() {
        List<AccountDeviceBindInfoItem> list = new ArrayList<>();
        if (null != carKeyList && carKeyList.size() > 0) {
            LogUtils.d(TAG, "getCarKeyListForCar(),size=" + carKeyList.size());
            for (CarKeyRecpDataEntity item : carKeyList) {
                AccountDeviceBindInfoItem info = new AccountDeviceBindInfoItem();
                info.setTypeId("12503");
                info.setDeviceId(HttpConst.DEVICE_ID_BT_CAR_KEY);
                info.setSn(item.getSn());
                info.setType("蓝牙车钥匙");
                info.setRemark(item.getKeyName());
                list.add(info);
            }
        }
        LogUtils.d(TAG, "getCarKeyListForCar(),return size=" + list.size());
        return list;
    }

    /**
     * The store load is synchronous, so callers see stored keys at once; the server result arrives
     * later through onCarKeyInfoSuccess or onCarKeyInfoFailure.
     */
    public void updateCarKeyListData() {
        LogUtils.d(TAG, "updateCarKeyListData()");
        loadCarKeyListFromDB();
        requestCarKeyListFromHttp();
    }

    /**
     * Clears first, so a null or empty store result leaves the cache empty rather than holding old
     * entries.
     */
    public void loadCarKeyListFromDB() {
        carKeyList.clear();
        List<CarKeyRecpDataEntity> list = CarKeyDbspManager.getInstance().loadSaveKeyList();
        LogUtils.d(TAG, "loadCarKeyListFromDB(),list size =" + (null == list ? "0" : list.size()));
        if (null != list && list.size() > 0) {
            carKeyList.addAll(list);
        }
    }

    public void requestCarKeyListFromHttp() {
        LogUtils.d(TAG, "requestCarKeyListFromHttp()");
        AccountManager.getInstance().getAccountCarKeyInfo(this);
    }

    /**
     * Lookup only; unlike switchKey, it leaves the current key unchanged.
     */
    public CarKeyRecpDataEntity getCarKey(String sn){
        if(TextUtils.isEmpty(sn)){
            return null;
        }

        if(null != carKeyList && carKeyList.size() >0){
            for(CarKeyRecpDataEntity item: carKeyList){
                if(sn.equalsIgnoreCase(item.getSn())){
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Listeners stay registered and are not notified of the cleared list.
     */
    public void logout() {
        LogUtils.d(TAG, "logout(),clearCarKeyRecord for db.");
        carKeyList.clear();
        mCurKey = null;
        CarKeyDbspManager.getInstance().clearAllKeyData();
    }

    /**
     * Listeners are not notified, and the current key is not cleared even when it has this sn.
     */
    public void deleteCarKey(String sn) {
        CarKeyDbspManager.getInstance().deleteKeyBySn(sn);
        loadCarKeyListFromDB();
    }

    /**
     * item must be non-null, because toString is called for the log before the store write.
     */
    public void insertCarKey2DB(CarKeyRecpDataEntity item) {
        LogUtils.d(TAG, "insertCarKey(),item=" + item.toString());
        CarKeyDbspManager.getInstance().insertCarKey2DB(item);
    }

    /**
     * Uses the same store call as a new insert, so an existing sn is overwritten with newItem's
     * fields. An empty sn skips the write, but toString has already run by then, so a null newItem
     * throws.
     */
    public void updateCarKeyInfo2DB(CarKeyRecpDataEntity newItem) {
        LogUtils.d(TAG, "updateCarKeyInfo(),item=" + newItem.toString());
        String sn = newItem.getSn();
        if (TextUtils.isEmpty(sn)) {
            return;
        }

        CarKeyDbspManager.getInstance().insertCarKey2DB(newItem);
        logCurData(sn, "updateCarKeyInfo2DB");
    }

    /**
     * Re-reads the entry that was just written and logs its crepCode, smart lock MAC and mobile
     * MAC, so the stored contents can be checked after each write.
     */
    private void logCurData(String sn, String event) {
        CarKeyRecpDataEntity checkItem = CarKeyDbspManager.getInstance().loadKeyDataFromSp(sn);
        String checkCreep = checkItem.getCrepCode();
        String checkMaobile = checkItem.getMobileCode();
        String checkMobileMac = checkItem.getMobileMac();
        String checkSecrtyKey = checkItem.getSecretKey();
        String checkSmartLockMac = checkItem.getSmartLockMac();
        String checkUserId = checkItem.getUserId();
        // the secret key itself is never written to the log
        LogUtils.d(TAG, event + "updateCarKeyInfo2DB,crepCode=" + checkCreep + ".secretKey=" + (TextUtils.isEmpty(checkSecrtyKey) ? "" : "***") + ",smartLockMac=" + checkSmartLockMac + ",mobileMac=" + checkMobileMac);
    
    }

    @Override
    public void onCarKeyInfoSuccess(List<CarKeyRecpDataEntity> list) {
        LogUtils.d(TAG, "onCarKeyInfoSuccess()");
        if(null != list && list.size()>0){
            LogUtils.d(TAG, "onCarKeyInfoSuccess(),size = " + list.size());
            analysisDeviceList(list);
        }else{
            LogUtils.d(TAG, "onCarKeyInfoSuccess(),size = 0 || list == null");
        }
    }

    @Override
    public void onCarKeyInfoFailure(int code, String msg) {
        // Only logs; the cache keeps whatever loadCarKeyListFromDB put there.
        LogUtils.d(TAG, "onCarKeyInfoFailure(),errorMsg = " + msg);
    }

    /**
     * For each server key, the stored name is refreshed first. A key that is already stored and
     * whose server mobile MAC matches this phone has its auto-sense state reported, preferring a
     * non-empty locally stored value. For example, server "1" with local "0" reports "0", and with
     * local empty it reports "1". A key not yet stored is inserted whole.
     */
    private void analysisDeviceList(List<CarKeyRecpDataEntity> list) {
        boolean shouldRequestMobiles = true;
        if (null != list && list.size() > 0) {
            for (CarKeyRecpDataEntity item : list) {
                String sn = item.getSn();
                String keyName = item.getKeyName();
                CarKeyDbspManager.getInstance().updateKeyName(sn, keyName);
                String shareState = item.getShareStatus();
                String autoSenseStatus = item.getAutoSenseStatus();
                boolean isExistInfo = CarKeyDbspManager.getInstance().isKeyExist(sn);
                LogUtils.d(TAG, "analysisDeviceList(),sn = " + sn + ",isEntityExist = " + isExistInfo);
                if (isExistInfo) {
                    String mobileMac = item.getMobileMac();
                    // Both MACs must be non-empty, and case is ignored because mCurMobileMac comes
                    // from bytes2HexString.
                    if (!TextUtils.isEmpty(mobileMac) && !TextUtils.isEmpty(mCurMobileMac) && mobileMac.equalsIgnoreCase(mCurMobileMac)) {
                        CarKeyRecpDataEntity localItem = CarKeyDbspManager.getInstance().loadKeyDataFromSp(sn);
                        if (null != localItem && !TextUtils.isEmpty(localItem.getAutoSenseStatus())) {
                            autoSenseStatus = localItem.getAutoSenseStatus();
                        }
                        switchCarKeyAutoSense(autoSenseStatus, item.getMobileMac(), sn);
                        shouldRequestMobiles = false;
                    }
                } else {
                    insertCarKey2DB(item);
                }
            }
        }
        loadCarKeyListFromDB();//内部资源刷新
        notifyUpdate();//告知订阅者资源刷新
        // Only when no stored key matched this phone's MAC; one match anywhere in the list
        // suppresses the per-phone state query.
        if (shouldRequestMobiles) {
            getMobileCarKeyState();
        }
    }

    /**
     * Returns the sn of the first cached key whose mobile MAC equals this phone's, ignoring case;
     * returns null when this phone's MAC is empty or nothing matches.
     */
    private String getSnOfThisMobile() {
        if (TextUtils.isEmpty(mCurMobileMac)) {
            return null;
        }
        if (null != carKeyList && carKeyList.size() > 0) {
            for (CarKeyRecpDataEntity item : carKeyList) {
                if (mCurMobileMac.equalsIgnoreCase(item.getMobileMac())) {
                    return item.getSn();
                }
            }
        }
        return null;
    }

    /**
     * Runs after the cache reload in analysisDeviceList, so keys inserted in that pass can match.
     * The server state list is scanned for this phone's MAC, and only the first match whose stored
     * entity exists is written back.
     */
    private void getMobileCarKeyState() {
        final String sn = getSnOfThisMobile();
        LogUtils.d(TAG, "getSnOfThisMobile(),sn = " + sn);
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        AccountManager.getInstance().requestMobileCarKeyStateList(sn, new RequestMobileCarKeyStateListCallback() {
            @Override
            public void onMobileCarKeyStateListSuccess(List<MobileCarKeyStateEntity> list) {
                if (null != list && list.size() > 0) {
                    for (MobileCarKeyStateEntity item : list) {
                        String mac = item.getMobileBlueMac();
                        if (!TextUtils.isEmpty(mCurMobileMac) && mCurMobileMac.equalsIgnoreCase(mac)) {
                            CarKeyRecpDataEntity entity = CarKeyDbspManager.getInstance().loadKeyDataFromSp(sn);
                            if (null != entity) {
                                String autoSenseStatus = item.getAutoSenseStatus();
                                //更新自动感应状态
                                entity.setAutoSenseStatus(autoSenseStatus);
                                LogUtils.d(TAG, "updateCarKeyInfo2DB(),sn = " + sn + ",mac = " + mac + ",autoSenseStatus = " + autoSenseStatus);
                                updateCarKeyInfo2DB(entity);
                                break;
                            }
                        }
                    }
                }
            }

            // On failure the stored auto-sense state stays unchanged.
            @Override
            public void onMobileCarKeyStateListFailure(int code, String msg) {

            }
        });
    }

    /**
     * Creates a current key when none is selected, then overwrites eight fields, stores the key
     * and posts five of them to the server (not sn, name or share status). A key created here is
     * not added to the cache until the next reload.
     */
    public void updateCarKeyInfo(String sn, String crepCode, String mobileCode, String mobileMac, String secretKey, String smartLockMac, String keyName, String shareStatus) {
        if (null == mCurKey) {
            LogUtils.d(TAG, "updateCarKeyInfo,mCurKey == null");
            mCurKey = new CarKeyRecpDataEntity();
        }
        mCurKey.setSn(sn);
        mCurKey.setCrepCode(crepCode);
        mCurKey.setMobileCode(mobileCode);
        mCurKey.setMobileMac(mobileMac);
        mCurKey.setSecretKey(secretKey);
        mCurKey.setSmartLockMac(smartLockMac);
        mCurKey.setKeyName(keyName);
        mCurKey.setShareStatus(shareStatus);
        LogUtils.d(TAG, "updateCarKeyInfo,updateCarKeyInfo2DB()");
        updateCarKeyInfo2DB(mCurKey);
        AccountManager.getInstance().updateCarKeyRecpPost(crepCode, mobileCode, mobileMac, secretKey, smartLockMac);
    }

    /**
     * Computed once per instance from the device MAC with four zero digits appended. For example,
     * aa:bb:cc:dd:ee:ff becomes the hex of aabbccddeeff0000. analysisDeviceList, getSnOfThisMobile
     * and getMobileCarKeyState compare key MACs against this value.
     */
    private String mCurMobileMac = ConvertUtils.bytes2HexString(getPhoneMac());

    /**
     * Strips the colons and appends "0000", giving 8 bytes for a six-octet MAC; an empty MAC
     * string yields only the two zero bytes.
     */
    public static byte[] getPhoneMac() {
        String phoneMac = DeviceUtils.getMacAddress();
        String[] splitMac = phoneMac.split(":");
        StringBuilder mac = new StringBuilder();
        for (String s : splitMac) {
            mac.append(s);
        }
        mac.append("0000");

        return hexStringToBytes(mac.toString());
    }

    /**
     * A null string gives an empty array instead of delegating; otherwise ConvertUtils parses two
     * hex digits per byte.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return new byte[0];
        }
        return ConvertUtils.hexString2Bytes(hexString);
    }

    /**
     * Both result callbacks only log, so a failed report is not retried and the local state is not
     * touched.
     */
    public void switchCarKeyAutoSense(String autoSenseStatus, String mac, String sn) {
        //调用接口上报当前手机自动关车状态
        AccountManager.getInstance().switchCarKeyAutoSensePost(autoSenseStatus, mac, sn, new CarKeySwitchAutoSenseCallback() {
            @Override
            public void onCarKeySwitchAutoSenseSuccess(boolean status) {
                LogUtils.d("----onCarKeySwitchAutoSenseSuccess---");
            }

            @Override
            public void onCarKeySwitchAutoSenseFailure(int code, String msg) {
                LogUtils.d("----onCarKeySwitchAutoSenseFailure---");
            }
        });
    }
}
