/*
 * Response adding ret, exip and port. port is a boxed Integer, so it can be null, while ret
 * defaults to 0.
 */
package com.branefen.libaccount.http.entity;



public class QuestAccessSivEntry extends CommonEntity {

    private int ret;
    private String exip;
    private Integer port;

    public int getRet() {
        return ret;
    }

    public String getExip() {
        return exip;
    }

    public Integer getPort() {
        return port;
    }
}
