/*
 * Numbers the stages of connecting and logging in, and holds the current stage in one static
 * field; LoginHandler sets it to the logged-in value after a successful login reply.
 */
package com.branefen.pushsdk.common;

public class NetStatu {
    public static final int START_CONNSERVER = 1;
    public static final int CONNECTING_CONNSERVER = 2;
    public static final int CONNECTED_CONNSERVER_SUCCESS = 3;
    public static final int CONNECTED_CONNSERVER_FAIL = 4;
    public static final int GET_BUSSIPPORT_FAIL = 5;
    public static final int CONNECTING_BUSSERVER = 6;
    public static final int CONNECTED_BUSSERVER_SUCCESS = 7;
    public static final int CONNECTED_BUSSERVER_FAIL = 8;
    public static final int LOGINED_BUSSERVER_SUCCESS = 9;
    public static final int BUSSERVER_CHANL_CLOSED = 10;
    public static final int RECONN_ERROR = 12;

    /**
     * Static and shared across the whole process; it starts as channel-closed before any
     * connection is made.
     */
    public static int busiStatus = BUSSERVER_CHANL_CLOSED;

}
