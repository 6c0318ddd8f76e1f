package com.alipay.mpaas.bundle.record;

import okio.ByteString;

/**
 * Record of one archive entry: its type, the MD5 of the extracted file, its name, time, CRC, size,
 * compressed size, method, general-purpose flags, extra field and comment.
 */
public class ZipEntryRecord {
    public EntryType type;
    public String md5;
    public String name;
    public long time;
    public Long crc;
    public Long size;
    public long compressedSize;
    public Integer method;
    public Integer flags;
    public ByteString extra;
    public String comment;
}
