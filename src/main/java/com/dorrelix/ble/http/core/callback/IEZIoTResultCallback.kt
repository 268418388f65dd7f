package com.dorrelix.ble.http.core.callback

/**
 * 服务端接口结果回调
 */
interface IEZIoTResultCallback<T> {

    /**
     * 成功回调
     * @param result T
     */
    fun onSuccess(result: T)

    /**
     * 失败回调
     * @param errorCode Int
     * @param errorDesc String?
     */
    fun onError(errorCode: Int,errorDesc: String? =null)
}
