package com.dorrelix.ble.http.core.callback

/**
 * 设备属性点设置回调接口
 */
interface IEZIoTWriteResultCallback {

    /**
     * 设备属性点设置成功
     * @param t 服务器回复数据
     */
    fun onSuccess(t: String?)

    /**
     * 设备属性点设置失败
     * @param errorCode 错误码
     * @param errorDesc 错误描述
     */
    fun onError(errorCode: Int, errorDesc: String? = null)
}
