/*
 * Checks how HttpSessionErrorHandler classifies response codes: both static checks report success
 * for the success code and failure for the other codes tried, and each notifies registered
 * observers for its own set of session codes. The observer counts notifications; it is registered
 * before each test and removed after, so counts never carry between tests.
 */
package com.branefen.libaccount.http.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpSessionErrorHandlerTest {

    private int notified;
    private final HttpSessionErrorHandler.ISessionErrorObserver observer = () -> notified++;

    @Before
    public void register() {
        HttpSessionErrorHandler.getInstance().registerListener(observer);
    }

    @After
    public void unregister() {
        HttpSessionErrorHandler.getInstance().unregisterListener(observer);
    }

    @Test
    public void onlyZeroSucceedsAndSessionCodesNotify() {
        assertTrue(HttpSessionErrorHandler.isHttpRequestSuccess(HttpConstCode.SERVER_SUCCESS));
        assertFalse(HttpSessionErrorHandler.isHttpRequestSuccess(HttpConstCode.SERVER_ERROR));
        // A plain server error fails without notifying; the session codes that follow each raise
        // the count.
        assertEquals(0, notified);
        assertFalse(HttpSessionErrorHandler.isHttpRequestSuccess(HttpConstCode.SESSION_ERRORCODE_21));
        assertFalse(HttpSessionErrorHandler.isHttpRequestSuccess(HttpConstCode.SESSION_ERROR_CODE_1106));
        assertEquals(2, notified);
    }

    @Test
    public void trafficRoadCodesHaveTheirOwnSessionTimeout() {
        // The traffic check fails code 21 without notifying, while code 1005 does notify.
        assertFalse(HttpSessionErrorHandler.isTrafficRoadHttpRequestSuccess(HttpConstCode.SESSION_ERRORCODE_21));
        assertEquals(0, notified);
        assertFalse(HttpSessionErrorHandler.isTrafficRoadHttpRequestSuccess(HttpConstCode.SESSION_ERRORCODE_1005));
        assertEquals(1, notified);
        assertTrue(HttpSessionErrorHandler.isTrafficRoadHttpRequestSuccess(HttpConstCode.SERVER_SUCCESS));
    }
}
