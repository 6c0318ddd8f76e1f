/*
 * Holds one decoded frame: the header fields that ProtocolHandler.parseProtocol reads from fixed
 * byte offsets, plus the body bytes. The fields are plain mutable values with no checks of their
 * own. parseProtocol fills them in header order and sets data only after confirming that len fits
 * inside the received buffer, so in a parsed object len equals data.length.
 */
package com.branefen.pushsdk.model;

import java.util.Arrays;

public class Protocol {
    private byte   flags;      // 标志位
    private byte   version;    // 协议版本号
    private byte   keyType;    // 加密密钥的类型
    private short cmdId;       // 协议码
    private short seq;         // 请求序列号
    private int           sId;         // 源地址
    private int           dId;         // 目的地址
    /**
     * Read from offsets 18 to 21 with the first two bytes swapped; parseProtocol returns null for
     * frames where it is negative or larger than the bytes after offset 22.
     */
    private int           len;         // 数据体长度
    private byte[]        data;        // 数据体

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getKeyType() {
        return keyType;
    }

    public void setKeyType(byte keyType) {
        this.keyType = keyType;
    }

    public short getCmdId() {
        return cmdId;
    }

    public void setCmdId(short cmdId) {
        this.cmdId = cmdId;
    }

    public short getSeq() {
        return seq;
    }

    public void setSeq(short seq) {
        this.seq = seq;
    }

    public int getSId() {
        return sId;
    }

    public void setSId(int sId) {
        this.sId = sId;
    }

    public int getDId() {
        return dId;
    }

    public void setDId(int dId) {
        this.dId = dId;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Uses Arrays.toString so the body prints as its byte values rather than an array identity;
     * sId is printed under the label srcId.
     */
    @Override
    public String toString() {
        return "Protocol [cmdId=" + cmdId + ", data=" + Arrays.toString(data) + ", dId=" + dId + ", flags=" + flags
                + ", keyType=" + keyType + ", len=" + len + ", seq=" + seq + ", srcId=" + sId + ", version=" + version
                + "]";
    }

}
