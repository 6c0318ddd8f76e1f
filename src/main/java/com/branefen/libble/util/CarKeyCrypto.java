package com.branefen.libble.util;

import com.blankj.utilcode.util.ConvertUtils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The car key's cipher: DES over whole 8-byte blocks, keyed by an 8-byte key given in hex. An empty key leaves
 * the data as it is (the register frames go out before a key is shared); null data gives null.
 */
public class CarKeyCrypto {

    public static byte[] encrypt(byte[] data, String keyHex) {
        return run(Cipher.ENCRYPT_MODE, data, keyHex);
    }

    public static byte[] decrypt(byte[] data, String keyHex) {
        return run(Cipher.DECRYPT_MODE, data, keyHex);
    }

    private static byte[] run(int mode, byte[] data, String keyHex) {
        if (data == null || keyHex == null || keyHex.isEmpty()) return data;
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(ConvertUtils.hexString2Bytes(keyHex), "DES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
