/*
 * Holds one Bluetooth peripheral's data in mutable properties; all start null except rssi (0),
 * hasConfigNet (false) and encryptType (-1).
 */
package com.dorrelix.ble.model

/**
 *  蓝牙设备对象
 */
class DorreLixPeripheral {
    var cid: String? = null
    var pid: String? = null
    var bleVersion: String? = null
    var protocolVersion: String? = null
    var deviceSerial: String? = null
    var rssi: Int = 0
    var address: String? = null
    var name: String? = null
    var mac: String? = null
    var extendInfoType: DorreLixExtendInfoType? = null
    var hasConfigNet: Boolean = false
    var ezIoTADUnits: MutableList<EZIoTADUnit>? = null
    var extendInfo: ByteArray? = null
    var displayName: String? = null
    var rawData: ByteArray? = null
    /**
     * Nullable, yet -1 until assigned, so readers may see either null or -1.
     */
    var encryptType: Int? = -1

}
