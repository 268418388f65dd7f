/*
 * Reports a server call's outcome, with no result value on success.
 */
package com.dorrelix.ble.http.core.callback

/**
 * 服务端接口结果回调
 */
interface IResultCallback {

    fun onSuccess()

    /**
     * errorDesc defaults to null, so callers may pass only the code.
     */
    fun onError(errorCode: Int,errorDesc: String? =null)
}
