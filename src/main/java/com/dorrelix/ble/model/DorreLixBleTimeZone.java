package com.dorrelix.ble.model;

/**
 * 设备时区
 */
public class DorreLixBleTimeZone {
}
