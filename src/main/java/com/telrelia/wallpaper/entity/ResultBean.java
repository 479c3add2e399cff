package com.telrelia.wallpaper.entity;

/**
 * The envelope of every API answer: code "0" is success, msg explains any other code.
 */
public class ResultBean<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
