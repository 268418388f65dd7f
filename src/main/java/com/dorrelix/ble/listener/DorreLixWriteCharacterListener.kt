package com.dorrelix.ble.listener

import android.bluetooth.BluetoothGattCharacteristic

/**
 * 写特征监听器
 */
interface DorreLixWriteCharacterListener {
    /** 写特征结果 */
    fun onCharacteristicWrite(characteristic: BluetoothGattCharacteristic?, errorCode: Int)

    /** 写特征失败 */
    fun onError(errorCode: Int)
}
