/*
 * Implements DorreLixBlePubParams with fixed answers and no state: getters return empty strings,
 * an empty map or a default object, the save and log methods do nothing, and the time-zone setter
 * fails through its callback.
 */
package com.dorrelix.ble.params

import com.dorrelix.ble.DorreLixBlePubParams
import com.dorrelix.ble.http.core.callback.IResultCallback
import com.dorrelix.ble.model.DorreLixBleTimeZone

import java.util.HashMap

class PlaceHolderDorreLixBlePubParams: DorreLixBlePubParams {
    override fun getApiDomain(): String {
        return ""
    }

    override fun getSession(): String {
        return ""
    }

    override fun getHardwareCode(): String {
        return ""
    }

    /**
     * The map is discarded, so getDeviceSerialAndMacMap still returns a fresh empty map
     * afterwards.
     */
    override fun saveDeviceSerialAndMac(deviceSerialMacMap: HashMap<String, String>?) {
    }

    override fun getDeviceSerialAndMacMap(): HashMap<String, String> {
        return hashMapOf()
    }

    override fun getClientType(): String {
        return ""
    }

    override fun getAppId(): String {
        return ""
    }

    override fun getLanguage(): String {
        return ""
    }

    override fun getClientVersion(): String {
        return ""
    }

    override fun getUserId(): String {
        return ""
    }

    override fun log(tag: String?, msg: String?) {
    }

    override fun dclog(log: String?) {
    }

    override fun getDeviceTimeZone(deviceSerial: String?, localIndex: String?): DorreLixBleTimeZone {
        return DorreLixBleTimeZone()
    }

    /**
     * Never applies a zone; it calls onError at once with code 700000 and an empty message, or
     * does nothing when the callback is null.
     */
    override fun setCustomDeviceTimeZone(
        deviceSerial: String?,
        localIndex: String?,
        iResultCallback: IResultCallback?
    ) {
        iResultCallback?.onError(
            700000,
            ""
        )
    }

    /**
     * Returns an empty string, never null, although the type allows null.
     */
    override fun getDeviceModel(deviceSerial: String?): String? {
        return ""
    }
}
