/*
 * Stores car key records in MMKV, one string per field under keys made of a pref_carkey_ prefix
 * plus the key's sn. An index of all sns under pref_carkey_list is kept as text where each sn is
 * followed by a comma, for example "A1,B2,". insertCarKey2DB adds the sn to the index if absent
 * and always rewrites the fields, and loadSaveKeyList walks the index and rebuilds each record
 * with loadKeyDataFromSp. deleteKeyBySn cuts one entry from the index and blanks its fields, while
 * clearAllKeyData blanks every listed record and then empties the index; deleting writes empty
 * strings rather than removing keys.
 */
package com.branefen.libaccount;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.http.entity.acountdata.CarKeyRecpDataEntity;

import java.util.ArrayList;
import java.util.List;

public class CarKeyDbspManager {

    private static final String TAG = CarKeyDbspManager.class.getSimpleName();

    private static final String KEYLIST_DIVER = ",";

    public static CarKeyDbspManager getInstance() {
        return CarKeyDbspManager.Holder.INSTANCE;
    }

    /**
     * keyData must be non-null and an empty sn stores nothing; re-inserting a listed sn overwrites
     * its ten fields without a second index entry.
     */
    public void insertCarKey2DB(CarKeyRecpDataEntity keyData) {

        String sn = keyData.getSn();

        if (!TextUtils.isEmpty(sn)) {

            if (!isKeyExist(sn)) {

                insertCarKey2List(sn);

            }

            saveKeyData2Sp(keyData);

        }

    }

    public void updateKeyName(String sn, String name) {

        // Only the name field is written, and the sn is not checked against the index, so an
        // unlisted sn gets a field too.
        if (!TextUtils.isEmpty(sn)) {

            MmkvStore.putString("pref_carkey_keyname_" + sn, name);

        }

    }

    public void updateLockShareStatus(String sn, String shareStatus) {
        if (!TextUtils.isEmpty(sn)) {

            MmkvStore.putString("pref_carkey_lockShareStatus_" + sn, shareStatus);

        }
    }

    /**
     * Ten fields are written; the sn itself is not stored as a field because it is part of every
     * key.
     */
    private void saveKeyData2Sp(CarKeyRecpDataEntity keyData) {

        String sn = keyData.getSn();
        String autoSenseStatus = keyData.getAutoSenseStatus();
        String carNumber = keyData.getCarNumber();
        String crepCode = keyData.getCrepCode();
        String keyName = keyData.getKeyName();
        String mobileMac = keyData.getMobileMac();
        String mobileCode = keyData.getMobileCode();
        String secretKey = keyData.getSecretKey();
        String smartLockMac = keyData.getSmartLockMac();
        String userId = keyData.getUserId();
        String shareStatus = keyData.getShareStatus();

        MmkvStore.putString("pref_carkey_autosensestatus_" + sn, autoSenseStatus);
        MmkvStore.putString("pref_carkey_crepcode_" + sn, crepCode);
        MmkvStore.putString("pref_carkey_secretkey_" + sn, secretKey);
        MmkvStore.putString("pref_carkey_smartlockmac_" + sn, smartLockMac);
        MmkvStore.putString("pref_carkey_keyname_" + sn, keyName);
        MmkvStore.putString("pref_carkey_carnumber_" + sn, carNumber);
        MmkvStore.putString("pref_carkey_userid_" + sn, userId);
        MmkvStore.putString("pref_carkey_mobilemac_" + sn, mobileMac);
        MmkvStore.putString("pref_carkey_mobilecode_" + sn, mobileCode);
        MmkvStore.putString("pref_carkey_lockShareStatus_" + sn, shareStatus);

    }

    /**
     * Returns null only for an empty sn; any other sn yields a record even if nothing was stored,
     * so existence must be tested with isKeyExist.
     */
    public CarKeyRecpDataEntity loadKeyDataFromSp(String sn) {

        CarKeyRecpDataEntity keyData = null;

        if (!TextUtils.isEmpty(sn)) {

            String autoSenseStatus = MmkvStore.getString("pref_carkey_autosensestatus_" + sn);
            String carNumber = MmkvStore.getString("pref_carkey_carnumber_" + sn);
            String crepCode = MmkvStore.getString("pref_carkey_crepcode_" + sn);
            String keyName = MmkvStore.getString("pref_carkey_keyname_" + sn);
            String mobileMac = MmkvStore.getString("pref_carkey_mobilemac_" + sn);
            String mobileCode = MmkvStore.getString("pref_carkey_mobilecode_" + sn);
            String secretKey = MmkvStore.getString("pref_carkey_secretkey_" + sn);
            String smartLockMac = MmkvStore.getString("pref_carkey_smartlockmac_" + sn);
            String userId = MmkvStore.getString("pref_carkey_userid_" + sn);
            String shareStatus = MmkvStore.getString("pref_carkey_lockShareStatus_" + sn);

            keyData = new CarKeyRecpDataEntity(sn,
                    autoSenseStatus,
                    carNumber,
                    crepCode,
                    keyName,
                    mobileMac,
                    mobileCode,
                    secretKey,
                    smartLockMac,
                    userId,
                    shareStatus);

        } else {

            return null;
        }

        return keyData;
    }

    /**
     * The sn must match a whole entry of the joined list, so an sn that is only part of a longer
     * stored sn does not count as present.
     */
    public boolean isKeyExist(String sn) {

        if (!TextUtils.isEmpty(sn)) {
            String keyList = MmkvStore.getString("pref_carkey_list");
            // With keyList "A1,B2," the prefixed text ",A1,B2," contains ",B2," so B2 is found,
            // while sn "1" looks for ",1," and is not.
            if (!TextUtils.isEmpty(keyList) && (KEYLIST_DIVER + keyList).contains(KEYLIST_DIVER + sn + KEYLIST_DIVER)) {
                return true;
            }
        }

        return false;
    }

    public List<CarKeyRecpDataEntity> loadSaveKeyList() {

        List<CarKeyRecpDataEntity> keylist = new ArrayList<>();

        String keyList = MmkvStore.getString("pref_carkey_list");

        if (!TextUtils.isEmpty(keyList)) {
            // split drops the trailing empty piece, so "A1,B2," gives ["A1","B2"]; any empty piece
            // makes loadKeyDataFromSp return null and is skipped.
            String[] array = keyList.split(KEYLIST_DIVER);
            int size = array.length;
            for (String sn : array) {

                CarKeyRecpDataEntity keyData = loadKeyDataFromSp(sn);
                if (keyData != null) {
                    keylist.add(keyData);
                }

            }
        }

        return keylist;
    }


    private void insertCarKey2List(String sn) {
        String keyList = MmkvStore.getString("pref_carkey_list");

        if (!TextUtils.isEmpty(keyList)) {
            // Appending keeps the trailing-comma format, "A1," plus "B2," giving "A1,B2,"; callers
            // check isKeyExist first, as insertCarKey2DB does, or the sn is listed twice.
            keyList += sn + KEYLIST_DIVER;
        } else {
            keyList = sn + KEYLIST_DIVER;
        }

        MmkvStore.putString("pref_carkey_list", keyList);

    }

    public void clearAllKeyData() {

        String keyList = MmkvStore.getString("pref_carkey_list");

        if (!TextUtils.isEmpty(keyList)) {

            String[] array = keyList.split(KEYLIST_DIVER);
            int size = array.length;
            for (String sn : array) {

                deleteKeyData(sn);
            }
        }

        // The index is emptied after the fields, since the loop needs the index to know which
        // fields to blank.
        MmkvStore.putString("pref_carkey_list", "");
    }

    /**
     * The sn is located as a whole entry, and the list is rebuilt from the text before and after it.
     */
    public void deleteKeyBySn(String sn) {

        String keyList = MmkvStore.getString("pref_carkey_list");

        if (!TextUtils.isEmpty(keyList)) {
            // isKeyExist guarantees that the indexOf below finds a match and is not -1.
            if (isKeyExist(sn)) {

                LogUtils.d(TAG, "before keyList = " + keyList);

                // Thanks to the prepended comma, this index equals the sn's start in keyList: for
                // "A1,B2,C3," and sn "B2" it is 3, prevStr is "A1,", tailStr starts at 3+2+1=6
                // giving "C3,", and the result is "A1,C3,".
                int indexOf = (KEYLIST_DIVER + keyList).indexOf(KEYLIST_DIVER + sn + KEYLIST_DIVER);
                LogUtils.d(TAG, "indexOf sn = " + indexOf);

                String prevStr = keyList.substring(0, indexOf);
                LogUtils.d(TAG, "prevStr = " + prevStr);

                // Skip the sn and its trailing divider
                String tailStr = keyList.substring(indexOf + sn.length() + 1);
                LogUtils.d(TAG, "tailStr = " + tailStr);

                keyList = prevStr + tailStr;
                MmkvStore.putString("pref_carkey_list", keyList);

                deleteKeyData(sn);
            }
        }

    }

    private void deleteKeyData(String sn) {
        // Empty pieces from split are skipped here, so they never write to keys that carry no sn.
        if (TextUtils.isEmpty(sn)) {
            return;
        }

        LogUtils.d(TAG, "deleteKeyData sn = " + sn);
        MmkvStore.putString("pref_carkey_autosensestatus_" + sn, "");
        MmkvStore.putString("pref_carkey_crepcode_" + sn, "");
        MmkvStore.putString("pref_carkey_secretkey_" + sn, "");
        MmkvStore.putString("pref_carkey_smartlockmac_" + sn, "");
        MmkvStore.putString("pref_carkey_keyname_" + sn, "");
        MmkvStore.putString("pref_carkey_carnumber_" + sn, "");
        MmkvStore.putString("pref_carkey_userid_" + sn, "");
        MmkvStore.putString("pref_carkey_mobilemac_" + sn, "");
        MmkvStore.putString("pref_carkey_mobilecode_" + sn, "");
        MmkvStore.putString("pref_carkey_lockShareStatus_" + sn, "");
    }

    /**
     * The holder class is initialized on the first getInstance call, creating the single instance
     * lazily.
     */
    private static class Holder {
        private static final CarKeyDbspManager INSTANCE = new CarKeyDbspManager();
    }

}
