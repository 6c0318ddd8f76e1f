package com.alipay.mpaas.bundle.record;

import okio.ByteString;

/**
 * Record of one archive entry: m its type, n the MD5 of the extracted file, o its name, q its time,
 * t its CRC, u its size, v its compressed size, w its method, x its general-purpose flags, y its extra
 * field, z its comment.
 */
public class ZipEntryRecord {
    public EntryType m;
    public String n;
    public String o;
    public long q;
    public Long t;
    public Long u;
    public long v;
    public Integer w;
    public Integer x;
    public ByteString y;
    public String z;
}
