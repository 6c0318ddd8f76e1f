/*
 * Builds command frames with BleFrameParser and reads them back: the payload decrypts under the
 * same key into the two 8-byte blocks, and a frame altered in one bit or cut short yields no
 * payload.
 */
package com.branefen.libble.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.blankj.utilcode.util.ConvertUtils;

import org.junit.Test;

public class BleFrameParserTest {

    private static final String KEY = "0123456789ABCDEF";

    @Test
    public void authFrameIsBuiltEncryptedAndParsedBack() {
        byte[] crep = ConvertUtils.hexString2Bytes("1122334455667788");
        byte[] random = BleFrameParser.createRandomKey();
        byte[] frame = BleFrameParser.buildCommand(BleFrameParser.stringToBytes("53"), crep, random, KEY);

        // Hex character 2 is the high digit of the frame's second byte; the test expects 5 there
        // for command "53".
        assertEquals('5', ConvertUtils.bytes2HexString(frame).charAt(2));
        byte[] body = CarKeyCrypto.decrypt(BleFrameParser.extractPayload(frame), KEY);
        assertArrayEquals(crep, BleFrameParser.getFirstBlock(body));
        assertArrayEquals(random, BleFrameParser.getSecondBlock(body));
    }

    @Test
    public void frameWithBadChecksumOrLengthGivesNoBody() {
        byte[] frame = BleFrameParser.buildCommand(new byte[]{0x13}, new byte[8], new byte[8], "");
        // Flipping the low bit of byte 5 corrupts the frame, and a two-byte frame is too short;
        // both give null.
        frame[5] ^= 1;
        assertNull(BleFrameParser.extractPayload(frame));
        assertNull(BleFrameParser.extractPayload(new byte[]{0x5A, 0x13}));
    }
}
