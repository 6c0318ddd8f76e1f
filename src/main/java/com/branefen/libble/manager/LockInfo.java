/*
 * Keeps the paired car key's record in the "car_key" preferences and its live session in memory,
 * shared through one instance. init or setContext must run before any record getter or setter,
 * because they all go through store. crep and keyD are stored as hex, and the cipher methods
 * convert them with a DES key made from the sn, so the sn must be set first. reset wipes both the
 * record and the session.
 */
package com.branefen.libble.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.branefen.libble.util.CarKeyCrypto;
import com.clj.fastble.data.BleDevice;

/**
 * The car key in use: its record (sn, crep, keyD, phone id on the key, mac, name, auto-sense level), kept in
 * preferences, and the session (device, session key keyP, authenticated). crep and keyD travel to the server
 * encrypted with a key taken from the car's sn.
 */
public class LockInfo {

    /**
     * getInstance always returns this one object, so every caller shares the same store and
     * session fields.
     */
    private static final LockInfo INSTANCE = new LockInfo();

    private SharedPreferences store;
    private BleDevice bleDevice;
    /**
     * Kept only in memory and never saved to preferences. setKeyP and setRootKey both write it,
     * getKeyP and getNetworkKeyP both read it, and reset clears it.
     */
    private String keyP;
    private boolean authed;
    private boolean needConnect;

    public static LockInfo getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        store = context.getSharedPreferences("car_key", Context.MODE_PRIVATE);
    }

    public void setContext(Context context) {
        init(context);
    }

    private String get(String key, String def) {
        return store.getString(key, def);
    }

    private void put(String key, String value) {
        // apply updates the in-memory values at once, so get sees a value right after put, but the
        // disk write happens later.
        store.edit().putString(key, value).apply();
    }

    public void reset() {
        // Clearing the file removes every record key, including the sn, so the cipher methods lose
        // their sn-based key until setSn runs again.
        store.edit().clear().apply();
        bleDevice = null;
        keyP = null;
        authed = false;
        needConnect = false;
    }

    public String getSn() { return get("sn", ""); }
    public void setSn(String sn) { put("sn", sn); }
    public String getPairCode() { return get("pairCode", ""); }
    public void setPairCode(String pairCode) { put("pairCode", pairCode); }
    public String getCrep() { return get("crep", ""); }
    public void setCrep(String crep) { put("crep", crep); }
    /** The crep is the car's number on the key. */
    public String getCarNumber() { return getCrep(); }
    public String getKeyD() { return get("keyD", ""); }
    public void setKeyD(String keyD) { put("keyD", keyD); }
    public String getPhoneId() { return get("phoneId", ""); }
    public void setPhoneId(String phoneId) { put("phoneId", phoneId); }
    /** The key knows the phone by the id it gave at registration. */
    public String getKeyId() { return getPhoneId(); }
    public String getSmartLockMac() { return get("mac", ""); }
    public void setSmartLockMac(String mac) { put("mac", mac); }
    public String getKeyName() { return get("keyName", ""); }
    public void setKeyName(String keyName) { put("keyName", keyName); }
    /**
     * Defaults to "0" rather than to an empty text when no level has been set.
     */
    public String getAutoResponse() { return get("autoResponse", "0"); }
    public void setAutoResponse(String level) { put("autoResponse", level); }
    public String getSecondaryKey() { return get("secondaryKey", ""); }
    public void setSecondaryKey(String secondaryKey) { put("secondaryKey", secondaryKey); }
    public void setSessionKey(String shareStatus) { put("shareStatus", shareStatus); }

    /**
     * The hex crep is turned into bytes, encrypted with DES under snKey, and turned back into hex.
     * CarKeyCrypto pads nothing, so the stored crep must be a whole number of 8-byte blocks, that
     * is a multiple of 16 hex digits.
     */
    public String getEncryptedCrep() { return ConvertUtils.bytes2HexString(CarKeyCrypto.encrypt(ConvertUtils.hexString2Bytes(getCrep()), snKey())); }
    public String getEncryptedKeyD() { return ConvertUtils.bytes2HexString(CarKeyCrypto.encrypt(ConvertUtils.hexString2Bytes(getKeyD()), snKey())); }
    /**
     * Reverses getEncryptedKeyD: the cipher is decrypted under the same sn key and stored as plain
     * hex, so the stored sn must belong to the car that produced the cipher.
     */
    public void setKeyDFromCipher(String cipher) { setKeyD(ConvertUtils.bytes2HexString(CarKeyCrypto.decrypt(ConvertUtils.hexString2Bytes(cipher), snKey()))); }
    public void setCrepFromCipher(String cipher) { setCrep(ConvertUtils.bytes2HexString(CarKeyCrypto.decrypt(ConvertUtils.hexString2Bytes(cipher), snKey()))); }

    private String snKey() {
        // MD5 gives 32 hex digits. Keeping the first 16 gives hex that decodes to 8 bytes, the key
        // length DES needs.
        return EncryptUtils.encryptMD5ToString(getSn()).substring(0, 16);
    }

    /** The session key: the random key of the last authentication. */
    public String getKeyP() { return keyP; }
    public void setKeyP(String keyP) { this.keyP = keyP; }
    public void setRootKey(String rootKey) { this.keyP = rootKey; }
    public String getNetworkKeyP() { return keyP; }

    public BleDevice getBleDevice() { return bleDevice; }
    public void setBleDevice(BleDevice bleDevice) { this.bleDevice = bleDevice; }
    public boolean isAuthed() { return authed; }
    public void setAuthed(boolean authed) { this.authed = authed; }
    public boolean isNeedConnect() { return needConnect; }
    public void setNeedConnect(boolean needConnect) { this.needConnect = needConnect; }
}
