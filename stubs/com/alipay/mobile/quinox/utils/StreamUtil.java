package com.alipay.mobile.quinox.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for the mPaaS Quinox framework's StreamUtil: copies streams and closes them quietly.
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    public static void copyStreamWithoutClosing(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** Copies in to out and closes both. */
    public static void streamToStream(InputStream in, OutputStream out) throws IOException {
        try {
            copyStreamWithoutClosing(in, out);
        } finally {
            closeSafely(in);
            closeSafely(out);
        }
    }

    public static void closeSafely(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do: the stream is being let go
        }
    }
}
