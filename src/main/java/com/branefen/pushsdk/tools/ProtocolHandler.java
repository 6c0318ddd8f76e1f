/*
 * Encodes outgoing frames and decodes incoming ones. A frame is a 2-byte big-endian total length,
 * then a 0x0A start byte, a flag byte and two zero bytes. After that come the little-endian
 * command id and sequence, a little-endian source id of 0 and destination id of 601, the 4-byte
 * body length in ISOUtils' swapped layout, the body, and a 0x03 end byte. The two encoders differ
 * only in where the sequence comes from. The three-argument forms take the shared CmdContants.seq
 * and advance it, while the four-argument forms use the caller's value and leave the counter
 * alone.
 */
package com.branefen.pushsdk.tools;

import com.branefen.pushsdk.common.CmdContants;
import com.branefen.pushsdk.common.Param;
import com.branefen.pushsdk.model.ProtData;
import com.branefen.pushsdk.model.Protocol;

public class ProtocolHandler {

    public static final String TAG = "ProtocolHandler";

    /**
     * Expects a whole frame starting with its 2-byte length prefix, so the flag sits at index 3
     * and the body at index 22. The prefix, start byte and end byte are not checked. Returns null
     * for a flag outside 0xf0 to 0xf3, for a body length outside the buffer, or for any exception,
     * such as a buffer shorter than 22 bytes.
     */
    public static Protocol parseProtocol(byte[] data) {
        Protocol protocol = new Protocol();
        try {
            /*
             * 标志位
             */
            protocol.setFlags(data[3]);
            /*
             * 只处理标志位为0xf0~0xf3的协议
             */
            if (!(protocol.getFlags() == (byte) 0xf1) && !(protocol.getFlags() == (byte) 0xf0)
                    && !(protocol.getFlags() == (byte) 0xf3) && !(protocol.getFlags() == (byte) 0xf2)) {
                return null;
            }
            /*
             * 版本号
             */
            protocol.setVersion(data[4]);

            /*
             * 加密密钥的类型
             */
            protocol.setKeyType(data[5]);
            /*
             * 协议码
             */
            protocol.setCmdId(ISOUtils.bytes2Short(new byte[]{data[6], data[7]}));
            /*
             * 请求序列号
             */
            protocol.setSeq(ISOUtils.bytes2Short(new byte[]{data[8], data[9]}));
            /*
             * 源地址
             */
            protocol.setSId(ISOUtils.bytes2Int(new byte[]{data[10], data[11], data[12], data[13]}));
            /*
             * 目的地址
             */
            protocol.setDId(ISOUtils.bytes2Int(new byte[]{data[14], data[15], data[16], data[17]}));
            /*
             * 数据体长度
             */
            protocol.setLen(ISOUtils.lenBytes2Int(new byte[]{data[18], data[19], data[20], data[21]}));
            /*
             * 数据体
             */
            if (protocol.getLen() < 0 || protocol.getLen() > data.length - 22) {
                return null;
            }
            // Copies exactly len bytes starting at offset 22. For a 30-byte buffer, len may be 0
            // to 8, and any bytes after the body, such as the end byte, are ignored.
            byte[] content = new byte[protocol.getLen()];
            for (int i = 0; i < content.length; i++) {
                content[i] = data[i + 22];
            }
            protocol.setData(content);
        } catch (Exception e) {
            // Turns an ArrayIndexOutOfBoundsException from a short buffer into null, so callers
            // only need a null check.
            return null;
        }
        return protocol;
    }

    /**
     * 封装协议头
     */
    public static byte[] getProtocolHead(byte[] content, short cmdId, byte flag) {
        // A null body gives null instead of a frame. An empty body is allowed and gives a 23-byte
        // frame.
        if (content == null) {
            return null;
        }

        ProtData data = getProtData(content, cmdId, flag);
        return data.data;
    }

    /**
     * 封装协议头
     */
    public static ProtData getProtData(byte[] content, short cmdId, byte flag) {
        byte[] flags = new byte[]{flag, 0x00, 0x00};// 标志位
        byte[] commandId = ISOUtils.short2Bytes(cmdId);// 命令Id

        // The frame carries the value the shared counter held on entry; the counter is advanced
        // only after the frame is built.
        short seq = CmdContants.seq;
        byte[] sequence = ISOUtils.short2Bytes(seq); // 请求序列号

        byte[] srcId = ISOUtils.int2bytes(0);// 源地址

        byte[] dstId = ISOUtils.int2bytes(601);// 目的地址

        // Body length in the swapped layout: a 300-byte body (0x012C) gives {0x01, 0x2C, 0, 0}.
        byte[] dataBody = ISOUtils.lenInt2bytes1(content.length);

        byte begin = 10;
        byte[] a = new byte[]{begin};

        byte end = 3;
        byte[] b = new byte[]{end};

        // Joined in wire order, so for an n-byte body this part is 21 + n bytes: start 1, flags 3,
        // command 2, sequence 2, ids 8, length 4, body n, end 1.
        byte[] data = Param.concatAll(a, flags, commandId, sequence, srcId, dstId, dataBody, content, b);
        // The prefix counts its own two bytes: for a 10-byte body the joined part is 31 bytes, so
        // the prefix holds 33, the length of the whole frame.
        byte[] messLen = ISOUtils.letShort2Bytes1((short) (data.length + 2));
        byte[] protoData = Param.concatAll(messLen, data);

        ProtData result = new ProtData();
        result.seq = seq;
        result.data = protoData;

        // If the counter is at 65535 or above, it is set to 0 and the increment below makes it 1.
        if (CmdContants.seq >= 65535) {
            CmdContants.seq = 0;
        }
        // result.seq already holds the value written into this frame, not the advanced one.
        CmdContants.seq++;

        return result;
    }

    /**
     * 传递seq,由外部管理
     */

    public static byte[] getProtocolHead(byte[] content, short cmdId, byte flag, short seq) {
        // Same null rule as the three-argument form; neither this method nor the four-argument
        // getProtData changes CmdContants.seq.
        if (content == null) {
            return null;
        }

        ProtData data = getProtData(content, cmdId, flag, seq);
        return data.data;
    }

    /**
     * 传递seq,由外部管理
     */

    public static ProtData getProtData(byte[] content, short cmdId, byte flag, short seq) {
        byte[] flags = new byte[]{flag, 0x00, 0x00};// 标志位
        byte[] commandId = ISOUtils.short2Bytes(cmdId);// 命令Id
        byte[] sequence = ISOUtils.short2Bytes(seq); // 请求序列号
        byte[] srcId = ISOUtils.int2bytes(0);// 源地址
        byte[] dstId = ISOUtils.int2bytes(601);// 目的地址

        byte[] dataBody = ISOUtils.lenInt2bytes1(content.length);
        byte begin = 10;
        byte[] a = new byte[]{begin};

        byte end = 3;
        byte[] b = new byte[]{end};

        byte[] data = Param.concatAll(a, flags, commandId, sequence, srcId, dstId, dataBody, content, b);
        byte[] messLen = ISOUtils.letShort2Bytes1((short) (data.length + 2));
        byte[] protoData = Param.concatAll(messLen, data);

        ProtData result = new ProtData();
        // Echoes the caller's seq, so this encoder returns the same shape as the counter-driven
        // one.
        result.seq = seq;
        result.data = protoData;

        return result;
    }
}
