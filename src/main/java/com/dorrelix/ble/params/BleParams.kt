/*
 * Holds fixed Bluetooth Low Energy identifiers: one service UUID, characteristic UUIDs for each
 * access kind, the descriptor UUID for turning on notify or indicate, and a 16-byte array. All of
 * them live in the companion object, so callers read them as BleParams.X without an instance.
 */
package com.dorrelix.ble.params

import java.util.UUID

class BleParams {
    companion object {
        /**
         * Each 16-bit value sits in the standard Bluetooth base UUID,
         * 0000xxxx-0000-1000-8000-00805f9b34fb; here xxxx is fccc.
         */
        val EZ_SERVER_UUID: UUID = UUID.fromString("0000fccc-0000-1000-8000-00805f9b34fb")
        val EZ_CHARACTERISTICS_READ: UUID = UUID.fromString("0000fed4-0000-1000-8000-00805f9b34fb")
        val EZ_CHARACTERISTICS_WRITE: UUID = UUID.fromString("0000fed5-0000-1000-8000-00805f9b34fb")
        val EZ_CHARACTERISTICS_INDICATE: UUID = UUID.fromString("0000fed6-0000-1000-8000-00805f9b34fb")
        val EZ_CHARACTERISTICS_WRITE_WITH_NORESP: UUID = UUID.fromString("0000fed7-0000-1000-8000-00805f9b34fb")
        val EZ_CHARACTERISTICS_NOTIFY: UUID = UUID.fromString("0000fed8-0000-1000-8000-00805f9b34fb")
        val EZ_CHARACTERISTICS_WRITE_AUTH: UUID = UUID.fromString("0000fed9-0000-1000-8000-00805f9b34fb")
        val EZ_CHARACTERISTICS_WRITE_WITH_NORESP_AUTH: UUID = UUID.fromString("0000feda-0000-1000-8000-00805f9b34fb")
        val EZ_CHARACTERISTICS_TRANSPORT_PROTOCOL: UUID = UUID.fromString("0000fedb-0000-1000-8000-00805f9b34fb")
        /**
         * 0x2902 is the standard Client Characteristic Configuration descriptor, which serves both
         * notify and indicate, so the next constant holds the same UUID.
         */
        val EZ_CHARACTERISTICS_NOTIFY_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        val EZ_CHARACTERISTICS_INDICATE_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        /**
         * Sixteen bytes: the character codes of '1' through '8', then eight '0' codes.
         */
        val iv = byteArrayOf('1'.code.toByte(), '2'.code.toByte(), '3'.code.toByte(), '4'.code.toByte(), '5'.code.toByte(), '6'.code.toByte(), '7'.code.toByte(), '8'.code.toByte(), '0'.code.toByte(), '0'.code.toByte(), '0'.code.toByte(), '0'.code.toByte(), '0'.code.toByte(),'0'.code.toByte(),'0'.code.toByte(),'0'.code.toByte())
    }
}
