/*
 * Initialization step that asks the device for its streamline OTAP data when the saved ability
 * says profile is supported, and then advances the chain. Otherwise it moves straight on to the
 * next step.
 */
package com.dorrelix.ble.operate.bleinit.intercept

import com.dorrelix.ble.device.impl.DorreLixBleDevice
import com.dorrelix.ble.http.core.callback.IEZIoTResultCallback
import com.dorrelix.ble.model.DorreLixBleDeviceAbility
import com.dorrelix.ble.operate.bleinit.BleInitType
import com.dorrelix.ble.utils.LogUtil

/**
 * 发送profile文件 到设备
 */
class BleInitProfileIntercept : BleInitIntercept {
    override fun onIntercept(chain: BleInitIntercept.Chain) {
        val dorreLixBleDeviceAbility: DorreLixBleDeviceAbility? = chain.ability
        // The ability is read from the chain as saved by an earlier step. Without it this step
        // cannot decide what to do, so the chain is interrupted with 700022.
        if (dorreLixBleDeviceAbility == null) {
            chain.interruptException(BleInitType.BLE_INIT_PROFILE, 700022, "")
            return
        }
        LogUtil.i("DorreLix_BLE_CONNECT_INIT", "开始profile传递")
        if (dorreLixBleDeviceAbility.isSupportProfile()) {
            val dorreLixBleDevice: DorreLixBleDevice = chain.getBleDevice()
            dorreLixBleDevice.getStreamLineOtap(object : IEZIoTResultCallback<Any?> {
                override fun onSuccess(result: Any?) {
                    // Reports this step as fully done at 1.0 before moving on.
                    dorreLixBleDevice.invokeInitProgressCallbackFromInitMgr(BleInitProfileIntercept::class.java, 1.0)
                    chain.process(BleInitType.BLE_INIT_PROFILE)
                }

                override fun onError(errorCode: Int, errorDesc: String?) {
                    // Any error stops initialization. BLE_INIT_PROFILE is not one of the types
                    // treated as control init complete, so the callback gets controlInitFail.
                    chain.interruptException(BleInitType.BLE_INIT_PROFILE, errorCode, "profile传递失败")
                }
            })
        } else {
            LogUtil.i("DorreLix_BLE_CONNECT_INIT", "不支持profile 下一步")
            chain.process(BleInitType.BLE_INIT_PROFILE)
        }
    }

    companion object {
        /**
         * 传递 profile
         */
        const val REQUEST_PROFILE_TYPE = 4
    }
}
