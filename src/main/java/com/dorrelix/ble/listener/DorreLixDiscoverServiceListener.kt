package com.dorrelix.ble.listener

import android.bluetooth.BluetoothGatt

/**
 * 发现服务监听器
 */
interface DorreLixDiscoverServiceListener {
    /** 服务发现完成 */
    fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int)

    /** 发现服务失败 */
    fun onError(errorCode: Int)
}
