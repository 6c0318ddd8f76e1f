/*
 * Adds an int code and a String message to the response types that extend it, and prints itself
 * for logging.
 */
package com.branefen.libaccount.http.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 接口返回的公共字段：code 为 0 表示成功，message 为服务端说明
 */
public class CommonEntity extends BaseEntity implements Serializable {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // getClass() gives the runtime subclass name, followed by Gson's JSON of this object's
        // fields.
        return getClass().getSimpleName() + new Gson().toJson(this);
    }
}
