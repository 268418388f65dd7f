/*
 * Runs the BLE initialization steps in order and is the chain that each interceptor calls back
 * into. process moves indexInterceptor forward and invokes the next interceptor. Each interceptor
 * calls process again when it finishes, so the steps run one after another even across async
 * callbacks. Ability and auth data saved by earlier steps are kept here for later steps to read.
 * After the last step the callback gets controlInitComplete and then onComplete, while
 * interruptException ends the run and reports the error.
 */
package com.dorrelix.ble.operate.bleinit

import com.dorrelix.ble.callback.DorreLixBleInitCallback
import com.dorrelix.ble.device.impl.DorreLixBleDevice
import com.dorrelix.ble.model.DorreLixBleAuthResp
import com.dorrelix.ble.model.DorreLixBleDeviceAbility
import com.dorrelix.ble.model.DorreLixBleTimeZone
import com.dorrelix.ble.operate.bleinit.intercept.BleInitIntercept
import com.dorrelix.ble.utils.LogUtil

class BleInitRealChain (
    val localIndex: String, private val dorreLixBleTimeZone: DorreLixBleTimeZone,
    private val dorreLixBleDevice: DorreLixBleDevice,
    private val bleInitIntercepts: List<BleInitIntercept>,
    private val dorreLixBleInitCallback: DorreLixBleInitCallback
) : BleInitIntercept.Chain {
    private var dorreLixBleDeviceAbility: DorreLixBleDeviceAbility? = null
    private var dorreLixBleAuthResp: DorreLixBleAuthResp? = null

    /**
     * Starts at -1 so that the first process call moves to index 0, and it grows by one for each
     * step.
     */
    var indexInterceptor = -1

    override fun getBleDevice(): DorreLixBleDevice {
        return dorreLixBleDevice
    }

    override fun getAbility(): DorreLixBleDeviceAbility? {
        return dorreLixBleDeviceAbility
    }

    override fun getAuthInfo(): DorreLixBleAuthResp? {
        return dorreLixBleAuthResp
    }

    override fun getLocalIndexData(): String {
        return localIndex
    }

    override fun getTimeZone(): DorreLixBleTimeZone {
        return dorreLixBleTimeZone
    }

    override fun process(bleInitType: BleInitType?) {
        // A null type comes from the first call, so no progress is reported, but the next
        // interceptor still starts.
        bleInitType?.let {
            LogUtil.d(TAG, "process: indexInterceptor ${it.name}")
            dorreLixBleInitCallback.process(bleInitType)
        }
        // With eight interceptors, indices 0 to 7 run in turn. When the index is already 7, the
        // else branch reports completion instead of advancing.
        if (indexInterceptor < bleInitIntercepts.size - 1) {
            indexInterceptor++
            val nextIntercept: BleInitIntercept = bleInitIntercepts[indexInterceptor]
            nextIntercept.onIntercept(this)
        } else {
            dorreLixBleInitCallback.controlInitComplete()
            dorreLixBleInitCallback.onComplete()
        }
    }

    override fun interruptException(
        type: BleInitType,
        errorCode: Int,
        errorDesc: String?
    ) {
        // A failure in one of these four later steps still marks control init as complete, while
        // any other step reports controlInitFail. Both paths then call onError, and the chain does
        // not advance any further.
        if (type == BleInitType.BLE_INIT_SCHOOL_TIME || type == BleInitType.BLE_INIT_VERSION || type == BleInitType.BLE_INIT_BIND_STATUS|| type == BleInitType.BLE_INIT_SET_TIME_ZONE) {
            dorreLixBleInitCallback.controlInitComplete()
        } else {
            dorreLixBleInitCallback.controlInitFail(type,errorCode,errorDesc)
        }
        dorreLixBleInitCallback.onError(type, errorCode, errorDesc)
    }

    override fun saveAbility(dorreLixBleDeviceAbility: DorreLixBleDeviceAbility) {
        this.dorreLixBleDeviceAbility=dorreLixBleDeviceAbility
    }

    override fun saveAuthInfo(dorreLixBleAuthResp: DorreLixBleAuthResp) {
        this.dorreLixBleAuthResp=dorreLixBleAuthResp
    }

    override fun onConnectionStateChange(status: Int) {
        dorreLixBleInitCallback.onConnectionStateChange(status)
    }

    companion object {
        private const val TAG="DorreLix_BLE_InitRealChain"
    }
}
