/*
 * Shared SDK constants for the version string, platform tag, auth mode codes, whether a sent
 * sub-packet waits for a reply, and the write mode; all are public static fields.
 */
package com.dorrelix.ble.utils;

/**
 * DorreLix 蓝牙常量配置
 */
public class DorreLixBleConfigs {

    /**
     * SDK版本号
     */
    public static String version = "2.0.3.240710";

    /**
     * Android平台标识
     */
    public static String ANDROID = "3";

    /**
     * 访问权限：0-无认证，1-萤石云认证，3-萤石本地认证，4-已绑定认证
     */
    public static int AUTH_MODE_NONE = 0;

    /**
     * Auth mode codes run 0, 1, 3, 4, with no mode defined for 2.
     */
    public static int AUTH_MODE_EZVIZ_CLOUD = 1;

    public static int AUTH_MODE_EZVIZ_LOCAL = 3;

    public static int AUTH_MODE_BOUND = 4;

    /**
     * 报文发送后不需要响应
     */
    public static int SUB_PKG_NO_RESP = 0;

    /**
     * 报文发送后需要等待响应
     */
    public static int SUB_PKG_RESP = 1;

    /**
     * 普通写入模式
     */
    public static int WRITE_EZVIZ_NORMAL = 0;

    /**
     * 无响应写入模式，不等待设备回复
     */
    public static int WRITE_EZVIZ_NO_RESPONSE = 1;

}
