package com.dorrelix.ble.log

import com.google.gson.annotations.SerializedName

/** 蓝牙连接设备上报事件 */
class ConnectBleDeviceEvent : BleCommonEvent("iot_ble_sdk_connect") {
    /**
     * 执行结果
     */
    @SerializedName("result") var result: Int = -1

    /** 耗时(ms) */
    @SerializedName("costTime") var ct: Long = 0

    /** 重试次数 */
    @SerializedName("rc") var retryCount: Int = 0

    /** 错误码，仅当发生异常时带上 */
    @SerializedName("errorCode") var errorCode = 0
}
