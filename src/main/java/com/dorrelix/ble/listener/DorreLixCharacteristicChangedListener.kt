package com.dorrelix.ble.listener

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

/**
 * 特征通知监听器
 */
interface DorreLixCharacteristicChangedListener {
    /** 设备上报数据 */
    fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, value: ByteArray?)
}
