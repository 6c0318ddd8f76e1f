package com.alipay.mpaas.bundle.record;

import java.util.List;

/**
 * Record of an unpacked archive: the MD5 of the archive, its comment, the compression level to pack it
 * with again, and its entries in order.
 */
public class ZipFileRecord {
    public String md5;
    public String comment;
    public int level;
    public List<ZipEntryRecord> entries;
}
