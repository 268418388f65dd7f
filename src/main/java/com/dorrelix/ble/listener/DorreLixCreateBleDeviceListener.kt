package com.dorrelix.ble.listener

import com.dorrelix.ble.device.IEZIoTBleDevice

/**
 * 设备创建实例监听器
 */
interface DorreLixCreateBleDeviceListener {
    /** 创建设备实例 */
    fun createDorreLixBleDevice(): IEZIoTBleDevice
}
