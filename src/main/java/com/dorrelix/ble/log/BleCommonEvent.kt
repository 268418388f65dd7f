/*
 * Holds the common fields of a BLE operation report, serialized by Gson through toJson() under the
 * @SerializedName keys. Time, client type, app version, OS version and app ID are fixed when the
 * object is built from DorreLixBleConfig at that moment, so later config changes don't reach
 * existing events. With the no-argument constructor systemName stays null, and Gson leaves that
 * key out.
 */
package com.dorrelix.ble.log

import android.os.Build
import com.dorrelix.ble.DorreLixBleConfig
import com.dorrelix.ble.utils.DorreLixBleConfigs
import com.dorrelix.ble.utils.JsonUtils
import com.google.gson.annotations.SerializedName

/** 蓝牙设备操作上报事件公共部分 */
open class BleCommonEvent {
    @Transient private var id = -1L

    /** 系统名 */
    @SerializedName("systemName") private lateinit var systemName: String

    /** 上报时间戳 */
    @SerializedName("lt") private val time: Long = System.currentTimeMillis()

    /**
     * 平台ID
     *      1 android
     *      6 移动sdk
     */
    @SerializedName("clientType") private val clientType:String = DorreLixBleConfig.getInstance().dorreLixBlePubParams.clientType

    /**
     * 应用版本号
     * 值在SDK初始化时指定
     */
    @SerializedName("appVer") private val appVer:String = DorreLixBleConfig.getInstance().dorreLixBlePubParams.clientVersion

    /**
     * 操作系统版本号
     * 格式：Android 4.1.1
     */
    @SerializedName("osVer") private val osVer:String = "Android " + Build.VERSION.RELEASE

    /**
     * 应用ID
     * 值在SDK初始化时指定
     */
    @SerializedName("appId") private val appId:String = DorreLixBleConfig.getInstance().dorreLixBlePubParams.appId

    /**
     * 用户ID
     * 值在SDK初始化时指定
     */
    @SerializedName("uid") var userId: String

    /** SDK版本号 */
    @SerializedName("sdkVer") var sdkVer: String

    /** 产品型号 */
    @SerializedName("pid") var pid: String? = null

    /** 设备序列号 */
    @SerializedName("dev") var dev: String? = null

    /**
     * 是否是debug日志
     *      0 测试
     *      1 生产
     */
    @SerializedName("isDebug") var isDebug : Int = 0

    /** 手机型号 */
    @SerializedName("deviceModel") var deviceModel: String

    fun toJson(): String? {
        return JsonUtils.toJson(this)
    }

    constructor() {
        userId = DorreLixBleConfig.getInstance().dorreLixBlePubParams.userId
        sdkVer = DorreLixBleConfigs.version
        deviceModel = ""
        // The flag is inverted to match the field's scale: a debug config gives 0 (test), and
        // otherwise the value is 1 (production).
        isDebug = if(DorreLixBleConfig.getInstance().isDebug) 0 else 1
    }

    constructor(systemName: String) : this() {
        this.systemName = systemName
    }
}
