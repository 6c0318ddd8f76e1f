/*
 * Declares the check that decides whether extracted non-zip files can be treated as 7z archives.
 */
package com.alipay.mpaas.bundle.archive;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * 7z utils.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "framework", Product = ":android-phone-mobilecommon-dynamicrelease")
public interface SevenZipChecker extends ArchiveHandler {

    boolean isSupported();
}
