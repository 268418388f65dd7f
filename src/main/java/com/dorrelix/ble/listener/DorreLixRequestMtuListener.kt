package com.dorrelix.ble.listener

/**
 * 请求 MTU 监听器
 */
interface DorreLixRequestMtuListener {
    /** MTU 变化 */
    fun onMtuChanged(mtuSize: Int, state: Int)

    /** 请求 MTU 失败 */
    fun onError(errorCode: Int)
}
