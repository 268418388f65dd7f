package com.dorrelix.ble.log

import com.google.gson.annotations.SerializedName

/** 蓝牙设备配网上报事件 */
class ConfigWifiDeviceEvent : BleCommonEvent("iot_ble_config_wifi") {
    /**
     * 配网类型
     * 5:SoftAp
     */
    @SerializedName("bizType") var bizType: Int = -1

    /** 配网期间自定义数据 */
    @SerializedName("data") var data: String? = null

    /** 回调code */
    @SerializedName("code") var code: Int = -1

    /** 耗时(ms) */
    @SerializedName("costTime") var costTime: Long = 0
}
