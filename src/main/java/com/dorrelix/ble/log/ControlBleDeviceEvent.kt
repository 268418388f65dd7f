package com.dorrelix.ble.log

import com.google.gson.annotations.SerializedName

/** 蓝牙设备控制上报事件 */
class ControlBleDeviceEvent : BleCommonEvent("iot_ble_sdk_control") {
    /** 设备序列号 */
    @SerializedName("deviceSerial") var deviceSerial: String? = null
    /** 资源编码 */
    @SerializedName("resourceIdentifier") var resourceIdentifier: String? = null
    /** 资源编号 */
    @SerializedName("localIndex") var localIndex: String? = null
    /** 产品编号 */
    @SerializedName("domainId") var domainId: String? = null
    /** 编号 */
    @SerializedName("featureId") var featureId: String? = null
    /** 操作结果 */
    @SerializedName("code") var code: Int? = null
    /** 操作类型：0-获取、1-设置、2-主动上报、3-执行 */
    @SerializedName("operateType") var operateType: Int? = null
    /** 耗时(ms) */
    @SerializedName("costTime") var ct: Long = 0
}
