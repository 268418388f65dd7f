package com.dorrelix.ble.listener

import com.dorrelix.ble.http.core.callback.IResultCallback

/**
 * 主动上报响应监听器
 */
interface DorreLixReplyListener {
    /**
     * 设备服务端上报事件回复
     * @param sequenceNumber 序列号
     * @param messageId 上报事件的messageId
     * @param isSuccess 执行结果
     * @param iezIoTResultCallback 回调
     */
    fun replayDeviceResult(sequenceNumber:Int, messageId:String, isSuccess:Boolean, iezIoTResultCallback:IResultCallback?)
}
