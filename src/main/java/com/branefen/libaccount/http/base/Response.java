package com.branefen.libaccount.http.base;

/**
 * 接口返回的 code / msg / data 外壳，由 ResponseListParser 读取
 */
public class Response<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
