package com.alipay.mobile.framework;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stands in for the mPaaS framework's class marker annotation: names the product and export jar a class
 * belongs to; nothing reads it here.
 */
@Retention(RetentionPolicy.CLASS)
public @interface MpaasClassInfo {
    String ExportJarName();

    String Level();

    String Product();
}
