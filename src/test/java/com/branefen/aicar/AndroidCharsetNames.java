package com.branefen.aicar;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Android (ICU) finds a charset by its name with dashes and underscores ignored, so "UTF_8" is UTF-8 there;
 * the JVM knows no such name. This gives the JVM that name as a phone has it (registered in
 * META-INF/services/java.nio.charset.spi.CharsetProvider).
 */
public class AndroidCharsetNames extends CharsetProvider {

    @Override
    public Iterator<Charset> charsets() {
        return Collections.emptyIterator();
    }

    @Override
    public Charset charsetForName(String name) {
        return "UTF_8".equalsIgnoreCase(name) ? StandardCharsets.UTF_8 : null;
    }
}
