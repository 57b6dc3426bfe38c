package com.qb.adsdk.bean;

/**
 * The server's plain answer: code 1 is success, msg tells why not.
 */
public class ApiResponse {
    public int code;
    public String msg;
}
