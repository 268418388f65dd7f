package com.dorrelix.ble.device

/**
 * 蓝牙设备
 */
interface IEZIoTBleDevice
