package com.branefen.libble.util;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.blankj.utilcode.util.ConvertUtils;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Car-key frames: a start byte, the command byte (its high digit is the command type, its low digit the phone's
 * id on the key), a 16-byte body (two 8-byte blocks, encrypted with the session key) and a checksum, the XOR of
 * the command byte and the body.
 */
public class BleFrameParser {

    private static final byte START = 0x5A;
    private static final int BLOCK = 8;
    private static final int FRAME_LENGTH = 3 + 2 * BLOCK;

    public static byte[] buildCommand(byte[] head, byte[] first, byte[] second, String keyHex) {
        byte[] body = CarKeyCrypto.encrypt(concat(first, second), keyHex);
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = START;
        frame[1] = head[0];
        System.arraycopy(body, 0, frame, 2, 2 * BLOCK);
        frame[FRAME_LENGTH - 1] = checksum(frame);
        return frame;
    }

    /** The body of a frame, or null when its start, length or checksum is wrong. */
    public static byte[] extractPayload(byte[] frame) {
        if (frame == null || frame.length != FRAME_LENGTH || frame[0] != START
                || frame[FRAME_LENGTH - 1] != checksum(frame)) {
            return null;
        }
        return Arrays.copyOfRange(frame, 2, 2 + 2 * BLOCK);
    }

    public static byte[] getFirstBlock(byte[] body) {
        return body == null ? null : Arrays.copyOfRange(body, 0, BLOCK);
    }

    public static byte[] getSecondBlock(byte[] body) {
        return body == null ? null : Arrays.copyOfRange(body, BLOCK, 2 * BLOCK);
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return a != null && Arrays.equals(a, b);
    }

    public static byte[] stringToBytes(String hex) {
        return ConvertUtils.hexString2Bytes(hex);
    }

    public static byte[] createRandomKey() {
        byte[] key = new byte[BLOCK];
        new SecureRandom().nextBytes(key);
        return key;
    }

    public static String getPhoneInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getBluetoothMac() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? "" : adapter.getAddress();
    }

    private static byte checksum(byte[] frame) {
        byte sum = 0;
        for (int i = 1; i < FRAME_LENGTH - 1; i++) sum ^= frame[i];
        return sum;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
