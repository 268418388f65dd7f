package com.dorrelix.ble.model;

/**
 * 广播数据单元
 */
public class EZIoTADUnit {
}
