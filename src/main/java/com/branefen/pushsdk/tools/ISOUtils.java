/*
 * Converts between integers and byte arrays for the frame format in ProtocolHandler, which mixes
 * byte orders. Most values are little-endian, and the 2-byte frame length prefix is big-endian.
 * The 4-byte body length puts its low two bytes in big-endian order, then bytes 2 and 3 in
 * little-endian order. lenInt2bytes1 and lenBytes2Int are inverses for that mixed layout.
 */
package com.branefen.pushsdk.tools;

public class ISOUtils {

    public static final String TAG = "ISOUtils";

    /**
     * byte数组转换成short型，前面为低字节
     *
     * @param b
     */
    public static short bytes2Short(byte[] b) {
        short i = 0;
        // Walks from the last byte to the first, shifting earlier bytes in, so b[0] becomes the
        // low byte: {0x34, 0x12} gives 0x1234. In a short only b[1] and b[0] survive, and an empty
        // array gives 0.
        for (int k = b.length - 1; k >= 0; k--) {
            i <<= 8;
            i |= (b[k] & 0xFF);
        }
        return i;
    }

    /**
     * byte数组转换成int型，前面为低字节
     *
     * @param ab
     */
    public static int bytes2Int(byte[] ab) {
        // Masks each byte after shifting so that sign extension from negative bytes cannot reach
        // the higher bits: {0x01, 0x02, 0x03, 0x04} gives 0x04030201. Needs at least four
        // elements.
        int a = ab[0] & 0xFF | (ab[1] << 8 & 0xFF00)
                | (ab[2] << 16 & 0xFF0000) | (ab[3] << 24 & 0xFF000000);
        return a;
    }

    /**
     * 长度数组转换成int型，前两个字节高低位互换
     *
     * @param ab
     */
    public static int lenBytes2Int(byte[] ab) {
        // Like bytes2Int except that ab[0] is the second-lowest byte and ab[1] the lowest: {0x01,
        // 0x02, 0, 0} gives 0x0102, which is 258.
        int a = ab[0] << 8 & 0xFF00 | ab[1] & 0xFF | ab[2] << 16 & 0xFF0000
                | ab[3] << 24 & 0xFF000000;
        return a;
    }

    /**
     * 将int型转换成byte数组，前面为低字节
     *
     * @param abcd
     * @return byte[]
     */
    public static byte[] int2bytes(int abcd) {
        byte[] arr = new byte[4];
        arr[0] = (byte) ((abcd & 0xFF));
        arr[1] = (byte) ((abcd & 0xFF00) >> 8);
        arr[2] = (byte) ((abcd & 0xFF0000) >> 16);
        // The right shift is arithmetic, but the byte cast keeps only the low 8 bits, so the sign
        // of abcd does not affect the result.
        arr[3] = (byte) ((abcd & 0xFF000000) >> 24);
        return arr;
    }


    /**
     * 将int型转换成长度数组，前两个字节高低位互换
     *
     * @param abcd
     * @return byte[]
     */
    public static byte[] lenInt2bytes1(int abcd) {
        byte[] arr = new byte[4];
        // Inverse of lenBytes2Int: 258 (0x0102) gives {0x01, 0x02, 0, 0}.
        arr[0] = (byte) ((abcd & 0xFF00) >> 8);
        arr[1] = (byte) ((abcd & 0xFF));
        arr[2] = (byte) ((abcd & 0xFF0000) >> 16);
        arr[3] = (byte) ((abcd & 0xFF000000) >> 24);
        return arr;
    }


    /**
     * 将short转换成byte数组，前面为高字节
     *
     * @param abab
     */
    public static byte[] letShort2Bytes1(short abab) {
        byte[] arr = new byte[2];
        // Big-endian, as used for the 2-byte total length at the start of every frame.
        arr[0] = (byte) ((abab >> 8) & 0xff);
        arr[1] = (byte) ((abab) & 0xff);
        return arr;
    }

    /**
     * 将short转换成byte数组，前面低字节 后面为高字节
     *
     * @param abab
     */
    public static byte[] short2Bytes(short abab) {
        byte[] arr = new byte[2];
        arr[0] = (byte) ((abab) & 0xff);
        arr[1] = (byte) ((abab >> 8) & 0xff);
        return arr;
    }
}
