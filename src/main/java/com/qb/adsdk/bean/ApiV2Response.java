package com.qb.adsdk.bean;

/**
 * Envelope of the ad server's answers: code 1 is success, data holds the payload.
 */
public class ApiV2Response<T> {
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
