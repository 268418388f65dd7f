package com.dorrelix.ble.log

import com.google.gson.annotations.SerializedName

/** 蓝牙设备一对一认证上报事件 */
class LocalAuthBleDeviceEvent : BleCommonEvent("iot_ble_sdk_local_auth") {
    /** 执行结果 */
    @SerializedName("result") var result: Int = -1

    /** 耗时(ms) */
    @SerializedName("costTime") var ct: Long = 0

    /** 错误码，仅当发生异常时带上 */
    @SerializedName("errorCode") var errorCode = 0

    /** 从设备获取熵的总耗时 */
    @SerializedName("spt") var spt: Long = 0

    /** 计算出设备签名，并且给设备设置从服务端接口获取的签名和证书的总耗时 */
    @SerializedName("csf") var csf: Long = 0

    /**
     * 流程被拆分成4个阶段，阶段包含的步骤与失败情况与错误码无关
     * 0=不知道（子耗时数据可参考）
     * 1=getTwoDeviceSalt
     * 2=sendTwoDeviceAuth指令（通过sendTwoDeviceAuth接口获取登录签名，从服务端获取设备的签名和证书）
     * 3=bluetoothAuth指令（在里面配置设备的登录签名、服务器的签名和证书，并且本地开启轮训，轮训执行到设备时，然后根据保存在本地中的鉴权信息判断认证结果）
     * 4=认证结果（判断认证结果，获取错误码信息，从服务端接口获取的签名和证书不一致时会提示异常）
     */
    @SerializedName("failStep") var failStep = 0
}
