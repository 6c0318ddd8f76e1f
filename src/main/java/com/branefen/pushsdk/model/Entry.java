package com.branefen.pushsdk.model;

/**
 * Base of the decoded server replies: the reply's result code (CmdContants.SUCCESS on success) and its
 * error description.
 */
public class Entry {
    private int code;
    private String errMessage;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }
}
