/*
 * Maps each extended info kind to its three-character code string, from "000" to "100".
 */
package com.dorrelix.ble.model

/**
 * 000 : PID
 * 001 : 序列号
 * 010 : 序列号前缀(EZ)
 */
enum class DorreLixExtendInfoType(val type: String) {
    PID("000"), DEVICE_SERIAL("001"), DEVICE_SERIAL_EZ("010"), DEVICE_SERIAL_IPC("011"), DEVICE_SERIAL_IPC_SPECIAL(
        "100"
    )
}
