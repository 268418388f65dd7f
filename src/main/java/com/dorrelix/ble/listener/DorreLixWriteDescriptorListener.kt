package com.dorrelix.ble.listener

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor

/**
 * 写描述监听器
 */
interface DorreLixWriteDescriptorListener {
    /** 写描述结果 */
    fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, writeStatus: Int)

    /** 写描述失败 */
    fun onError(state: Int)
}
