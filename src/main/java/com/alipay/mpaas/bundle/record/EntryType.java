package com.alipay.mpaas.bundle.record;

/**
 * What an archive entry holds once extracted.
 */
public enum EntryType {
    DIRECTORY,
    FILE,
    ZIP,
    SEVEN_Z
}
