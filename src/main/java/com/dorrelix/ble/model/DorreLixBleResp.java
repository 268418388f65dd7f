package com.dorrelix.ble.model;

/**
 * 蓝牙设备响应数据
 */
public class DorreLixBleResp {
}
