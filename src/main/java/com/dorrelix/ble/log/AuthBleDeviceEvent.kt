package com.dorrelix.ble.log

import com.google.gson.annotations.SerializedName

/** 蓝牙设备激活上报事件 */
class AuthBleDeviceEvent : BleCommonEvent("iot_ble_sdk_auth") {
    /**
     * 执行结果
     */
    @SerializedName("result") var result: Int = -1

    /** 耗时(ms) */
    @SerializedName("costTime") var ct: Long = 0

    /** 错误码，仅当发生异常时带上 */
    @SerializedName("errorCode") var errorCode = 0

    /**
     * getDeviceIdByDeviceName网络接口耗时
     * 远程认证阶段使用已认证的token，从appserver获取设备的资源ID
     */
    @SerializedName("gdt") var gdt: Long = 0

    /**
     * 远程获取设备的熵的网络接口耗时
     * 蓝牙远程认证阶段通过bluetoothAuth指令从设备获取设备的熵
     */
    @SerializedName("grt") var grt: Long = 0

    /**
     * sendTwoDeviceAuth网络接口耗时
     * 远程认证阶段，发送设备的熵和资源ID给appserver
     */
    @SerializedName("srt") var srt: Long = 0

    /**
     * 蓝牙远程认证阶段通过bluetoothAuth指令发送服务端签名和证书给设备
     * 计算一对一认证阶段，从本地获取设备熵的耗时
     */
    @SerializedName("cst") var cst: Long = 0

    /**
     * 计算一对一认证阶段，签名和校验的本地耗时
     */
    @SerializedName("cdt") var cdt: Long = 0

    /**
     * 失败所处的阶段，仅当发生异常时带上
     * 流程被拆分成4个阶段，包含不同的步骤
     * 0=不知道（子耗时数据可参考）
     * 1=getDeviceIdByDeviceName
     * 2=getDeviceRandom，getTwoDeviceSalt，一对一认证签名和校验
     * 3=sendTwoDeviceAuth
     * 4=bluetoothAuth指令，判断认证结果指令
     */
    @SerializedName("failStep") var failStep = 0
}
