package com.dorrelix.ble.log

import com.google.gson.annotations.SerializedName

/** 蓝牙设备绑定上报事件 */
class BoundBleDeviceEvent : BleCommonEvent("iot_ble_bound") {
    /**
     * 执行结果
     */
    @SerializedName("result") var result: Int = -1

    /** 耗时(ms) */
    @SerializedName("costTime") var ct: Long = 0

    /** 错误码，仅当发生异常时带上 */
    @SerializedName("errorCode") var errorCode = 0
}
