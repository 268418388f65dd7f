package com.dorrelix.ble.log

import com.google.gson.annotations.SerializedName

/** 蓝牙设备Profile协议上报事件 */
class ProfileBleDeviceEvent : BleCommonEvent("iot_ble_sdk_profile") {
    /**
     * 执行结果
     */
    @SerializedName("result") var result: Int = -1

    /** 耗时(ms) */
    @SerializedName("costTime") var ct: Long = 0

    /** 错误码，仅当发生异常时带上 */
    @SerializedName("errorCode") var errorCode = 0

    /**
     * 流程被拆分成2个阶段，阶段包含的步骤与失败情况与错误码无关
     * 0=不知道（子耗时数据可参考）
     * 1=getTwoDeviceSalt获取设备服务及特征
     * 2=queryFunctionProfile获取设备profile数据
     */
    @SerializedName("failStep") var failStep = 0

    /** 设备profile大小（bit位） */
    @SerializedName("size") var size: Int = 0
}
