/*
 * Encrypts text with DES under a fixed class key and hashes text with a chosen digest, and both
 * return lowercase hex; MD5 reuses toHex. Security errors are rethrown as IllegalStateException,
 * so callers handle no checked exception.
 */
package com.branefen.libaccount.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 套餐接口的签名：DES 加密与摘要，结果为十六进制小写文本
 */
public class DES {

    private static final String KEY = "YOUR_DES_KEY";

    /**
     * DES/ECB/PKCS5Padding 加密，密钥取 KEY 的前 8 字节
     */
    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DESKeySpec takes the first 8 bytes of KEY and throws InvalidKeyException, a
            // GeneralSecurityException, if there are fewer.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
            // PKCS5 padding always adds 1 to 8 bytes, so a 5-byte text gives 16 hex characters and
            // an 8-byte text gives 32.
            return toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文本的摘要，algorithm 为空时用 MD5
     */
    public static String getHashDigest(String algorithm, String text) {
        try {
            // An unknown algorithm name ends up as IllegalStateException.
            MessageDigest digest = MessageDigest.getInstance(algorithm == null ? "MD5" : algorithm);
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking keeps each byte non-negative, so -1 prints as ff and 10 as 0a, always two
            // characters per byte.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
