package com.alipay.mpaas.bundle.record;

import java.util.List;

/**
 * Record of an unpacked archive: c the MD5 of the archive, d its comment, e the compression level to
 * pack it with again, f its entries in order.
 */
public class ZipFileRecord {
    public String c;
    public String d;
    public int e;
    public List<ZipEntryRecord> f;
}
