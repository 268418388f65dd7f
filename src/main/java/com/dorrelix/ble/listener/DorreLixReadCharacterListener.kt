package com.dorrelix.ble.listener

import android.bluetooth.BluetoothGattCharacteristic

/**
 * 读特征监听器
 */
interface DorreLixReadCharacterListener {
    /** 读特征结果 */
    fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic?, status: Int, value: ByteArray?)

    /** 读特征失败 */
    fun onError(errorCode: Int)
}
