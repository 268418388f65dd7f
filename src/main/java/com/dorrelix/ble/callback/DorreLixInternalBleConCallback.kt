package com.dorrelix.ble.callback

/**
 * 蓝牙连接回调
 */
interface DorreLixInternalBleConCallback {
    /** 连接成功 */
    fun connectSuccess(retryCount: Int)

    /** 连接失败 */
    fun connectFailed(errorCode: Int, errorDesc: String?)

    /** 连接状态变化 */
    fun onConnectionStateChange(newState: Int)
}
