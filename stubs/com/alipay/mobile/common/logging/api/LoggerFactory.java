package com.alipay.mobile.common.logging.api;

import android.util.Log;

/**
 * Stands in for the mPaaS logging API's LoggerFactory: the trace logger writes to the Android log.
 */
public final class LoggerFactory {
    private static final TraceLogger TRACE_LOGGER = new TraceLogger();

    private LoggerFactory() {
    }

    public static TraceLogger getTraceLogger() {
        return TRACE_LOGGER;
    }

    public static final class TraceLogger {

        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }
    }
}
