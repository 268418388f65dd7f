package com.dorrelix.ble.listener

/**
 * 连接状态变化监听器
 */
interface DorreLixConnectChangeListener {
    /** 连接状态变化 */
    fun onConnectionStateChange(status: Int, newState: Int)
}
