package com.dorrelix.ble.listener

import android.bluetooth.BluetoothGatt

/**
 * GATT 连接监听器
 */
interface DorreLixRequestConnectListener {
    /** 连接状态变化 */
    fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int)

    /** 连接失败 */
    fun onError(errorCode: Int)
}
