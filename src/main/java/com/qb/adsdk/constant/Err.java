/*
 * Each constant pairs a negative numeric code with a message text; codes fall in ranges of -90xxx
 * for placement, fill and timeout errors, -91xxx for vendor errors and -92xxx for show failures.
 */
package com.qb.adsdk.constant;

/**
 * Error codes and messages handed to AdLoadListener.onError and the show listeners.
 */
public enum Err {
    AD_PHY_NOT_FOUND(-90001, "广告位不存在"),
    AD_PHY_TYPE_NOT_MATCH(-90002, "广告位类型不匹配"),
    AD_PHY_DISABLE(-90003, "广告位已关闭"),
    AD_DISABLE(-90004, "广告未就绪"),
    AD_PHY_NO_FILL(-90006, "没有广告"),
    AD_PHY_TIMEOUT(-90007, "广告请求超时"),
    AD_CODE_VENDOR_NOT_FOUND(-91001, "广告厂商不存在"),
    AD_CODE_VENDOR_NOT_INIT(-91002, "广告厂商未初始化"),
    AD_CODE_TYPE_NOT_SUPPORT(-91003, "广告类型不支持"),
    AD_SHOW_FAIL_NO_OBJECT(-92001, "广告对象为空"),
    AD_SHOW_FAIL_ACTIVITY_NOT_AVAILABLE(-92002, "Activity不可用");

    /**
     * Callers read code and msg directly as public final fields.
     */
    public final int code;
    public final String msg;

    Err(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
